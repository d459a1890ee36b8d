/*
 * The view builds its own children in code: a DotsView sized from favorite_dots_size and a
 * FloatingActionButton on top of it, both centred. A click on the button first restarts the dots
 * animation, driving DotsView's progress from 0 to 1. Then it passes the click to the listener set
 * with setOnFavoriteClickListener. Only one burst animator exists at a time, and a new click
 * cancels the running one.
 */
package be.solrirel.villobrussels.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.animation.Animations;

/**
 * A floating favorite button over a DotsView. A click plays the dots burst around the button and
 * then calls the favorite click listener.
 */
public class FavoriteButtonView extends FrameLayout {
    /**
     * Length of one burst, in milliseconds.
     */
    private static final int BURST_DURATION = 900;

    private DotsView dotsView;
    private FloatingActionButton button;
    private ObjectAnimator burstAnimator;
    private View.OnClickListener favoriteClickListener;

    public FavoriteButtonView(Context context) {
        super(context);
        init();
    }

    public FavoriteButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FavoriteButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The dots need room around the button, so the burst view is larger than it and both are
        // centred.
        int dotsSize = getResources().getDimensionPixelSize(R.dimen.favorite_dots_size);
        dotsView = new DotsView(getContext());
        // The dots view is added first, so the button, added next, is drawn above it.
        addView(dotsView, new LayoutParams(dotsSize, dotsSize, Gravity.CENTER));

        button = new FloatingActionButton(getContext());
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The burst starts before the listener runs, so a listener that changes the icon
                // does not delay the animation.
                playBurst();
                if (favoriteClickListener != null) {
                    favoriteClickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Restarts the burst from progress 0; at progress 1 the dots are gone again.
     */
    private void playBurst() {
        if (burstAnimator != null) {
            // Cancelling first stops a running burst from writing progress at the same time as the
            // new one.
            burstAnimator.cancel();
        }
        // Animates the view's DotsView.DOTS_PROGRESS property directly, so the dots view redraws
        // on each frame.
        burstAnimator = ObjectAnimator.ofFloat(dotsView, DotsView.DOTS_PROGRESS, 0f, 1f);
        burstAnimator.setDuration(BURST_DURATION);
        burstAnimator.setInterpolator(Animations.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
        burstAnimator.start();
    }

    public void setOnFavoriteClickListener(View.OnClickListener listener) {
        favoriteClickListener = listener;
    }

    public void setImageResource(@DrawableRes int resId) {
        // The button already exists here, because every constructor calls init.
        button.setImageResource(resId);
    }
}
