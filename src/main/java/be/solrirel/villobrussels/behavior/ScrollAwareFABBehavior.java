/*
 * Hides a floating action button while the user scrolls down through nested content and brings it
 * back when they scroll up, as a CoordinatorLayout behavior. onStartNestedScroll accepts vertical
 * nested scrolls, and onNestedScroll uses the sign of the consumed vertical distance to call hide
 * or show. Both animate scale and alpha with one shared interpolator, using ViewCompat property
 * animation from API 14 and XML view animations below it. The hiding flag is set when a hide
 * animation starts and cleared when it ends or is cancelled, so repeated scroll events don't
 * restart a hide that is already running.
 */
package be.solrirel.villobrussels.behavior;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import be.solrirel.villobrussels.R;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior{
    /**
     * Static, so the static show and each instance's hide use the same easing curve on both API
     * paths.
     */
    private static final Interpolator interpolator=new FastOutSlowInInterpolator();
    /**
     * Checked by onNestedScroll before calling hide; both animation listeners in hide set and
     * clear it.
     */
    private boolean hiding=false;

    public ScrollAwareFABBehavior(){
        super();
    }

    public ScrollAwareFABBehavior(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    /**
     * Static, so it can be called without a behavior instance; it does nothing when the button is
     * already VISIBLE, and sets VISIBLE before animating so the scale-up is seen from its start.
     */
    public static void show(final FloatingActionButton fab){
        if(fab.getVisibility() != View.VISIBLE){
            fab.setVisibility(View.VISIBLE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                // The listener is cleared so the one set by hide, which ends by setting INVISIBLE,
                // does not act on this show.
                ViewCompat.animate(fab).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setInterpolator(interpolator)
                        .withLayer()
                        .setListener(null)
                        .start();
            }else{
                // On older platforms the fab_in view animation runs instead, forced to 200 ms with
                // the same interpolator.
                final Animation animation=AnimationUtils.loadAnimation(fab.getContext(),R.anim.fab_in);
                animation.setDuration(200);
                animation.setInterpolator(interpolator);
                fab.startAnimation(animation);
            }
        }
    }

    /**
     * The button stays VISIBLE while it shrinks and becomes INVISIBLE only when the animation
     * ends; INVISIBLE keeps its layout space, unlike GONE.
     */
    private void hide(final FloatingActionButton fab){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            ViewCompat.animate(fab).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setInterpolator(interpolator)
                    .withLayer()
                    .setListener(new ViewPropertyAnimatorListener(){
                        @Override
                        public void onAnimationStart(View view){
                            hiding=true;
                        }

                        @Override
                        public void onAnimationEnd(View view){
                            hiding=false;
                            view.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(View view){
                            // A cancelled hide clears the flag but leaves visibility as it is, so
                            // a later downward scroll can start a new hide.
                            hiding=false;
                        }
                    })
                    .start();
        }else{
            final Animation animation=AnimationUtils.loadAnimation(fab.getContext(),R.anim.fab_out);
            animation.setInterpolator(interpolator);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){
                    hiding=true;
                }

                @Override
                public void onAnimationEnd(Animation animation){
                    hiding=false;
                    fab.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation){

                }
            });
            fab.startAnimation(animation);
        }
    }

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout,final FloatingActionButton child,final View directTargetChild,final View target,final int nestedScrollAxes,int type){
        // Accepts a nested scroll only when its axes are exactly vertical; any other axes are
        // passed to the base behavior.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout,child,directTargetChild,target,nestedScrollAxes,type);
    }

    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout,final FloatingActionButton child,final View target,int dxConsumed,int dyConsumed,int dxUnconsumed,int dyUnconsumed,int type){
        super.onNestedScroll(coordinatorLayout,child,target,dxConsumed,dyConsumed,dxUnconsumed,dyUnconsumed,type);
        // A positive dyConsumed (scrolling toward later content) hides unless a hide is running or
        // the button is already not VISIBLE; a negative value shows it only if it is not VISIBLE;
        // zero does nothing.
        if(dyConsumed > 0 && !hiding && child.getVisibility() == View.VISIBLE){
            hide(child);
        }else if(dyConsumed < 0 && child.getVisibility() != View.VISIBLE){
            show(child);
        }
    }
}
