package be.solrirel.villobrussels.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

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
public class FloatingActionMenu extends ViewGroup {
    private static final int ANIMATION_DURATION = 300;
    private static final float MAIN_ICON_ROTATION = 90f;

    private FloatingActionButton mainButton;
    private RotatingLayerDrawable mainIcon;
    private ValueAnimatorCompat animator;
    private boolean expanded = false;
    // 0 when collapsed, 1 when expanded.
    private float progress = 0f;
    private int spacing;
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
        spacing = getResources().getDimensionPixelSize(R.dimen.fab_menu_spacing);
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

        mainButton = (FloatingActionButton) findViewById(R.id.main_distance_fab);
        if (mainButton != null) {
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
            if (icon != null) {
                mainButton.setImageDrawable(null);
                mainIcon = new RotatingLayerDrawable(icon, null);
                mainIcon.setMaxRotation(MAIN_ICON_ROTATION);
                mainButton.setImageDrawable(mainIcon);
            }
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mainButton) {
                hideButton(child);
            }
        }
    }

    /**
     * Adds a button as the last child, so just above the main button, in the menu's current state.
     */
    public void addButton(FloatingActionButton button) {
        addView(button, generateDefaultLayoutParams());
        if (expanded) {
            button.setAlpha(1f);
            button.setVisibility(VISIBLE);
        } else {
            hideButton(button);
        }
    }

    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mainButton) {
                child.setVisibility(VISIBLE);
            }
        }
        animateTo(1f, Animations.interpolatorTwo);
        if (mainIcon != null) {
            mainIcon.animateIn(ANIMATION_DURATION);
        }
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
        animateTo(0f, Animations.interpolatorOne);
        if (mainIcon != null) {
            mainIcon.animateOut(ANIMATION_DURATION);
        }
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
        dimmingDrawable.setProgress(expanded ? 1f : 0f);
        view.setBackground(dimmingDrawable);
    }

    private void animateTo(float target, Interpolator interpolator) {
        // Starts from the current progress, so a reversal continues where the last one stopped.
        animator.cancel();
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            count++;
        }
        if (count > 1) {
            height += spacing * (count - 1);
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * The main button sits at the bottom; the others are stacked above it, the last child nearest
     * to it, all centred on one vertical axis.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = getPaddingLeft() + (r - l - getPaddingLeft() - getPaddingRight()) / 2;
        int bottom = b - t - getPaddingBottom();
        if (mainButton != null && mainButton.getVisibility() != GONE) {
            bottom = layoutChild(mainButton, centerX, bottom) - spacing;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == mainButton || child.getVisibility() == GONE) {
                continue;
            }
            bottom = layoutChild(child, centerX, bottom) - spacing;
        }
    }

    /**
     * Places the child with its bottom margin at bottom and returns the top of its top margin.
     */
    private static int layoutChild(View child, int centerX, int bottom) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int left = centerX - width / 2;
        int childBottom = bottom - lp.bottomMargin;
        child.layout(left, childBottom - height, left + width, childBottom);
        return childBottom - height - lp.topMargin;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
