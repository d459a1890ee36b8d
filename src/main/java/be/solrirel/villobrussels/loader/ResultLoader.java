package be.solrirel.villobrussels.loader;

import android.content.Context;

/**
 * Caches the last result and passes released results to releaseResources, which subclasses may
 * override.
 */
public abstract class ResultLoader<T> extends android.support.v4.b.a_2<T> {

    private T result;

    public ResultLoader(Context context) {
        super(context);
    }

    @Override
    public void a(T result) {
        super.a(result);
        releaseResources(result);
    }

    @Override
    public void b(T result) {
        // When l() is true, a non-null incoming result is released here, yet it is still cached
        // and passed on below.
        if (l()) {
            if (result != null) {
                releaseResources(result);
            }
        }

        T previousResult = this.result;
        this.result = result;

        if (j()) {
            super.b(result);
        }

        // The previous result is released only after the new one is passed on, and never when the
        // same instance arrives again.
        if (previousResult != null && previousResult != result) {
            releaseResources(previousResult);
        }
    }

    // hook for subclasses to free what a result holds
    protected void releaseResources(T result) {
    }

    @Override
    protected void n() {
        if (result != null) {
            b(result);
        }

        // Any cached result is delivered first. A fetch starts when w() is true or nothing is
        // cached.
        if (w() || result == null) {
            p();
        }
    }

    @Override
    protected void r() {
        o();
    }

    @Override
    protected void v() {
        super.v();
        r();
        if (result != null) {
            releaseResources(result);
            result = null;
        }
    }
}
