package be.solrirel.villobrussels.loader;

import android.content.Context;

/**
 * Caches the last result and passes released results to releaseResources, which subclasses may
 * override.
 */
public abstract class ResultLoader<T> extends android.support.v4.content.AsyncTaskLoader<T> {

    private T result;

    public ResultLoader(Context context) {
        super(context);
    }

    @Override
    public void onCanceled(T result) {
        super.onCanceled(result);
        releaseResources(result);
    }

    @Override
    public void deliverResult(T result) {
        // When isReset() is true, a non-null incoming result is released here, yet it is still cached
        // and passed on below.
        if (isReset()) {
            if (result != null) {
                releaseResources(result);
            }
        }

        T previousResult = this.result;
        this.result = result;

        if (isStarted()) {
            super.deliverResult(result);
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
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }

        // Any cached result is delivered first. A fetch starts when takeContentChanged() is true or nothing is
        // cached.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (result != null) {
            releaseResources(result);
            result = null;
        }
    }
}
