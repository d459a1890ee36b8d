/*
 * The layout must contain a FloatingActionButton with id main_distance_fab, which onFinishInflate
 * finds and wires as the toggle. Expanding and collapsing drive one animator, whose value is
 * stored in progress and applied as the alpha of every other child. The main icon is wrapped in a
 * RotatingLayerDrawable, which turns by up to 90 degrees. An optional dimming view fades in behind
 * the menu and sends taps to the main button. The expanded flag makes repeated expand or collapse
 * calls do nothing.
 */
package be.solrirel.villobrussels.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.animation.Animations;
import be.solrirel.villobrussels.animation.ValueAnimatorCompat;
import be.solrirel.villobrussels.drawable.ColorFadeDrawable;
import be.solrirel.villobrussels.drawable.RotatingLayerDrawable;
import be.solrirel.villobrussels.listener.ForwardingTouchListener;

/**
 * A main floating button (R.id.main_distance_fab) with the other buttons in a column above it. The
 * main button toggles the menu; collapsed, the other buttons are hidden. The buttons stay at their
 * laid-out place and only fade, so their position is right as soon as the menu expands.
 */
public class FloatingActionMenu extends LinearLayout {
    /**
     * Shared length, in milliseconds, of the fade, the icon rotation and the dimming.
     */
    private static final int ANIMATION_DURATION = 300;
    private static final float MAIN_ICON_ROTATION = 90f;

    private FloatingActionButton mainButton;
    private RotatingLayerDrawable mainIcon;
    /**
     * One animator serves both directions, so starting one direction cancels the other.
     */
    private ValueAnimatorCompat animator;
    private boolean expanded = false;
    // 0 when collapsed, 1 when expanded.
    private float progress = 0f;
    private View dimmingView;
    private ColorFadeDrawable dimmingDrawable;

    public FloatingActionMenu(Context context) {
        super(context);
        init();
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The listener is added once here and stays for the view's life; each frame calls
        // setProgress.
        animator = Animations.createAnimator();
        animator.addUpdateListener(new ValueAnimatorCompat.CompatUpdateListener() {
            @Override
            public void onUpdate(ValueAnimatorCompat valueAnimator) {
                setProgress(valueAnimator.getValue());
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A layout without this id leaves mainButton null, and the next line would then throw.
        mainButton = (FloatingActionButton) findViewById(R.id.main_distance_fab);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });

        // The layout's icon becomes the rotating layer. It is detached from the button first,
        // so the button does not clear the callback the layer drawable sets on it.
        Drawable icon = mainButton.getDrawable();
        mainButton.setImageDrawable(null);
        mainIcon = new RotatingLayerDrawable(icon, null);
        mainIcon.setMaxRotation(MAIN_ICON_ROTATION);
        mainButton.setImageDrawable(mainIcon);

        // Buttons declared in the layout start hidden, just like those added later through
        // addButton.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mainButton) {
                hideButton(child);
            }
        }
    }

    /**
     * Adds a hidden button just above the main button. It is called before the menu first expands.
     */
    public void addButton(FloatingActionButton button) {
        // Inserts one index before the end, which places it just above the main button only while
        // the main button is the last child.
        addView(button, getChildCount() - 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hideButton(button);
    }

    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mainButton) {
                // Buttons become visible before the fade starts, because they are still at alpha
                // 0. On collapse they go back to invisible in setProgress.
                child.setVisibility(VISIBLE);
            }
        }
        // The fade-in uses a linear-out-slow-in curve and the fade-out a fast-out-linear-in curve.
        animateTo(1f, Animations.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
        mainIcon.animateIn(ANIMATION_DURATION);
        if (dimmingView != null) {
            dimmingView.setVisibility(VISIBLE);
            dimmingDrawable.fadeIn(ANIMATION_DURATION);
            // A tap on the dimmed area reaches the main button, which collapses the menu.
            dimmingView.setOnTouchListener(new ForwardingTouchListener(mainButton));
        }
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        // Buttons stay visible during the fade-out and become invisible only when progress reaches
        // 0 in setProgress.
        animateTo(0f, Animations.FAST_OUT_LINEAR_IN_INTERPOLATOR);
        mainIcon.animateOut(ANIMATION_DURATION);
        if (dimmingView != null) {
            dimmingDrawable.fadeOut(ANIMATION_DURATION);
            // Collapsed, touches go through to the views below again.
            dimmingView.setOnTouchListener(null);
        }
    }

    /**
     * The view is filled with a colour that fades from transparent to the given colour while the
     * menu is expanded. It should lie below the menu.
     */
    public void setDimmingView(View view, int color) {
        dimmingView = view;
        if (view == null) {
            return;
        }
        dimmingDrawable = new ColorFadeDrawable(Color.TRANSPARENT, color);
        // A dimming view set while the menu is open starts fully dimmed, so it matches the current
        // state.
        dimmingDrawable.setProgress(expanded ? 1f : 0f);
        view.setBackground(dimmingDrawable);
    }

    private void animateTo(float target, Interpolator interpolator) {
        // Starts from the current progress, so a reversal continues where the last one stopped.
        animator.cancel();
        // A collapse started at progress 0.6 animates from 0.6 to 0 over the full duration.
        animator.setFloatValues(progress, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(interpolator);
        animator.start();
    }

    private void setProgress(float progress) {
        this.progress = progress;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mainButton) {
                // The same progress value is the alpha of every non-main child, from 0 when
                // collapsed to 1 when expanded.
                child.setAlpha(progress);
                // Hidden buttons take no touches.
                if (!expanded && progress <= 0f) {
                    child.setVisibility(INVISIBLE);
                }
            }
        }
    }

    private static void hideButton(View button) {
        button.setAlpha(0f);
        button.setVisibility(INVISIBLE);
    }
}
