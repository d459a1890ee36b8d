/*
 * Holds shared animation helpers: two support-library interpolators, a creator that builds each
 * ValueAnimatorCompat on a new HoneycombValueAnimatorImpl, and a listener base whose callbacks do
 * nothing.
 */
package be.solrirel.villobrussels.animation;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

public class Animations {
    public static final Interpolator FAST_OUT_LINEAR_IN_INTERPOLATOR = new android.support.v4.view.animation.FastOutLinearInInterpolator();
    public static final Interpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR = new android.support.v4.view.animation.LinearOutSlowInInterpolator();
    /**
     * Every animator from createAnimator comes from this one creator, so each call yields a new
     * wrapper around a new framework ValueAnimator.
     */
    private static final ValueAnimatorCompat.Creator creator = new ValueAnimatorCompat.Creator() {
        @Override
        public ValueAnimatorCompat create() {
            return new ValueAnimatorCompat(new HoneycombValueAnimatorImpl());
        }
    };

    public static ValueAnimatorCompat createAnimator() {
        return creator.create();
    }

    /**
     * Subclasses override only the callbacks they need; the other callbacks stay as no-ops.
     */
    public static class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(final Animation animation) {
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
        }
    }
}
