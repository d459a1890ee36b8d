/*
 * Backs ValueAnimatorCompat with a framework ValueAnimator: each abstract operation of
 * ValueAnimatorImpl forwards straight to the one animator this object owns, and framework update
 * events are relayed to the compat layer's ImplUpdateListener.
 */
package be.solrirel.villobrussels.animation;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
class HoneycombValueAnimatorImpl extends ValueAnimatorCompat.ValueAnimatorImpl {

    /**
     * Created once per instance and never replaced, so all settings and listeners accumulate on
     * the same animator.
     */
    private final ValueAnimator animator;

    HoneycombValueAnimatorImpl() {
        animator = new ValueAnimator();
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void setFloatValues(final float from, final float to) {
        animator.setFloatValues(from, to);
    }

    @Override
    public void setDuration(final int duration) {
        animator.setDuration(duration);
    }

    @Override
    public void setInterpolator(final Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    @Override
    public void addUpdateListener(final ImplUpdateListener updateListener) {
        // The framework callback's ValueAnimator argument is dropped; each call adds another
        // listener rather than replacing one.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                updateListener.onUpdate();
            }
        });
    }

    @Override
    public float getValue() {
        // After setFloatValues the animated value is a Float, which this cast unboxes.
        return (Float) animator.getAnimatedValue();
    }

    @Override
    public void cancel() {
        animator.cancel();
    }
}
