/*
 * The view inflates a layout holding a handle and a bubble, and it listens to one RecyclerView.
 * When the list scrolls, its scroll offset moves the handle. When the handle is dragged, the
 * finger's share of this view's height picks an item to scroll to, and the adapter gives its
 * section title for the bubble. The dragging flag decides which side drives the handle. The list
 * must use a StaggeredGridLayoutManager and an adapter that implements SectionTitleProvider.
 */
package be.solrirel.villobrussels.widget;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A fast scroller beside a RecyclerView: a handle that follows the list's scroll and can be
 * dragged to scroll the list, and a bubble that shows the section title of the position while
 * dragging. Its visibility is left to the caller.
 */
public class RecyclerViewFastScroller extends LinearLayout {
    private TextView bubble;
    private View handle;
    private RecyclerView recyclerView;
    /**
     * This view's own height, set in onSizeChanged. It stays 0 until the first layout.
     */
    private int height;
    private boolean dragging = false;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // While dragging, the handle follows the finger instead.
            if (dragging) {
                return;
            }
            int offset = recyclerView.computeVerticalScrollOffset();
            int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
            // When the list fits on screen the range is 0, so the handle stays at the top rather
            // than dividing by zero.
            float proportion = range > 0 ? (float) offset / range : 0f;
            // The handle's top moves from 0 to height minus its own height.
            int handleHeight = handle.getHeight();
            // With height 1000, handle 100 and half the list scrolled, y = 0.5 * 900 + 50 = 500.
            // setHandlePosition then puts the handle's top at 450. Adding half the handle height
            // is needed because setHandlePosition takes the handle's centre.
            setHandlePosition(proportion * (height - handleHeight) + handleHeight / 2f);
        }
    };

    public RecyclerViewFastScroller(Context context) {
        super(context);
        init();
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    /**
     * Inflates the layout into this view and looks up the bubble and the handle in it. The bubble
     * stays hidden until a drag starts.
     */
    public void setViews(@LayoutRes int layoutId, @IdRes int bubbleId, @IdRes int handleId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        bubble = (TextView) findViewById(bubbleId);
        handle = findViewById(handleId);
        // setViews must run before setRecyclerView's scrolling or any touch, as both use bubble
        // and handle.
        bubble.setVisibility(INVISIBLE);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The listener is added and never removed in this code, so each call adds one more
        // listener to the given list.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle's column starts a drag, not one on the bubble.
                if (event.getX() < handle.getX()) {
                    return false;
                }
                dragging = true;
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
                // Keeps the list and the refresh layout from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // A move after a down that was refused gets false here, so it is not handled.
                if (!dragging) {
                    return false;
                }
                setHandlePosition(event.getY());
                setRecyclerViewPosition(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Scrolls the list to the position at the same share of its items as y is of this view's
     * height, and shows that position's section title in the bubble.
     */
    private void setRecyclerViewPosition(float y) {
        int itemCount = recyclerView.getAdapter().getItemCount();
        float proportion;
        // A handle pinned at the top or bottom maps to the first or last item, because a finger
        // above or below the view would give a share outside 0 to 1.
        if (handle.getY() <= 0) {
            proportion = 0f;
        } else if (handle.getY() + handle.getHeight() >= height) {
            proportion = 1f;
        } else {
            proportion = y / height;
        }
        // With height 1000, y 250 and 40 items, position is (int)(0.25 * 40) = 10. The clamp keeps
        // a share of 1 from giving 40, one past the end.
        int position = clamp((int) (proportion * itemCount), 0, itemCount - 1);

        ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        bubble.setText(((SectionTitleProvider) recyclerView.getAdapter()).getSectionTitle(position));
    }

    /**
     * Centres the handle on y, kept inside this view, and puts the bubble's bottom at the
     * handle's centre.
     */
    private void setHandlePosition(float y) {
        int handleHeight = handle.getHeight();
        // With height 1000, handle 100 and y 980, the top is clamped from 930 to 900, so the
        // handle stays inside the view.
        handle.setY(clamp((int) (y - handleHeight / 2), 0, height - handleHeight));
        int bubbleHeight = bubble.getHeight();
        // The bubble's bottom sits at y, so it rides above the finger. Near the top it is clamped
        // to 0.
        bubble.setY(clamp((int) (y - bubbleHeight), 0, height - bubbleHeight));
    }

    private static int clamp(int value, int min, int max) {
        return Math.min(Math.max(min, value), max);
    }

    /**
     * Implemented by the list's adapter to give the bubble text of a position.
     */
    public interface SectionTitleProvider {
        String getSectionTitle(int position);
    }
}
