/*
 * Wraps an animator backend behind a small public API: callers get instances from
 * Animations.createAnimator, set values, duration, interpolator and listeners, then start it and
 * read getValue. Every public method delegates to the ValueAnimatorImpl given to the constructor,
 * and update callbacks hand back this wrapper rather than the backing animator.
 */
package be.solrirel.villobrussels.animation;

import android.view.animation.Interpolator;

public class ValueAnimatorCompat {

    private final ValueAnimatorImpl impl;

    /**
     * Package-private; Animations.createAnimator builds instances through its Creator.
     */
    ValueAnimatorCompat(final ValueAnimatorImpl impl) {
        this.impl = impl;
    }

    public void start() {
        impl.start();
    }

    public void setFloatValues(final float from, final float to) {
        impl.setFloatValues(from, to);
    }

    public void setDuration(final int durationMilliseconds) {
        impl.setDuration(durationMilliseconds);
    }

    public void setInterpolator(final Interpolator interpolator) {
        impl.setInterpolator(interpolator);
    }

    /**
     * Adapts the caller's listener so it receives this wrapper and can call getValue on the
     * animator it was registered with; a null listener is passed to the backend unchanged.
     */
    public void addUpdateListener(final CompatUpdateListener updateListener) {
        if (updateListener != null) {
            impl.addUpdateListener(new ValueAnimatorImpl.ImplUpdateListener() {
                @Override
                public void onUpdate() {
                    updateListener.onUpdate(ValueAnimatorCompat.this);
                }
            });
        } else {
            impl.addUpdateListener(null);
        }
    }

    public float getValue() {
        return impl.getValue();
    }

    public void cancel() {
        impl.cancel();
    }

    /**
     * HoneycombValueAnimatorImpl implements this contract over the framework ValueAnimator.
     */
    static abstract class ValueAnimatorImpl {
        interface ImplUpdateListener {
            void onUpdate();
        }

        abstract void start();

        abstract void setFloatValues(final float from, final float to);

        abstract void setDuration(final int duration);

        abstract void setInterpolator(final Interpolator interpolator);

        abstract float getValue();

        abstract void cancel();

        abstract void addUpdateListener(ImplUpdateListener updateListener);
    }

    interface Creator {
        ValueAnimatorCompat create();
    }

    public interface CompatUpdateListener {
        void onUpdate(ValueAnimatorCompat animator);
    }
}
