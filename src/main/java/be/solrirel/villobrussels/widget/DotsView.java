/*
 * Draws a burst of coloured dots around the view's centre, driven by one progress value from 0 to
 * 1. setCurrentProgress recomputes two rings of seven dots (distance, size, colour and alpha) and
 * requests a redraw, and onDraw paints both rings from those cached values. DOTS_PROGRESS exposes
 * progress so an animator can drive it. Sizes come from onSizeChanged, so values computed before
 * the first layout use zero sizes and stay until progress is set again.
 */
package be.solrirel.villobrussels.widget;

import android.animation.ArgbEvaluator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.ui.Interpolator;

public class DotsView extends View {

    /**
     * Lets animation code read and write progress through setCurrentProgress, so each animated
     * frame recomputes the dots.
     */
    public static final Property<DotsView, Float> DOTS_PROGRESS = new Property<DotsView, Float>(Float.class, "dotsProgress") {
        @Override
        public Float get(DotsView object) {
            return object.getCurrentProgress();
        }

        @Override
        public void set(DotsView object, Float value) {
            object.setCurrentProgress(value);
        }
    };

    private static final int DOTS_COUNT = 7;
    /**
     * The angle in degrees between neighbouring dots places the seven dots at 0, 51, 102 up to 306
     * degrees, leaving a 54-degree gap before the first.
     */
    private static final int OUTER_DOTS_POSITION_ANGLE = 51;

    private int centerX, centerY;
    private int primaryColor,primaryDarkColor, accentColor, transparentAccentColor;
    private float circleRadius, maxDotDistance, dotRadius;

    /**
     * Both rings share these four paints: outer dot i uses paint i % 4, so the seven dots repeat
     * the cycle, and the inner ring is shifted by one paint.
     */
    private final Paint[] dotPaints = new Paint[4];

    private float progress = 0;
    private float currentDotDistance = 0;
    private float currentDotRadius = 0;
    private float currentDotSize = 0;
    private float currentDotOffset = 0;

    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public DotsView(Context context) {
        super(context);
        initColors();
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public DotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DotsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initColors();
    }

    private void initColors() {

        TypedValue typedValue = new TypedValue();

        // Each theme colour is resolved only here, from the constructors, so later theme changes
        // are not picked up by an existing view.
        getContext().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;

        getContext().getTheme().resolveAttribute(R.attr.transparent_accent, typedValue, true);
        transparentAccentColor = typedValue.data;

        getContext().getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        primaryDarkColor = typedValue.data;

        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryColor = typedValue.data;


        for (int i = 0; i < dotPaints.length; i++) {
            dotPaints[i] = new Paint();
            dotPaints[i].setStyle(Paint.Style.FILL);
        }
    }

    private void drawDotsAtRest(Canvas canvas) {
        for (int i = 0; i < DOTS_COUNT; i++) {
            // For a 200-pixel-wide view at progress 1, currentDotDistance is 60, so dot 1 at 51
            // degrees sits about 37 right of and 46 below the centre, because screen y grows
            // downward.
            int cX = (int) (centerX + currentDotDistance * Math.cos(i * OUTER_DOTS_POSITION_ANGLE * Math.PI / 180));
            int cY = (int) (centerY + currentDotDistance * Math.sin(i * OUTER_DOTS_POSITION_ANGLE * Math.PI / 180));
            canvas.drawCircle(cX, cY, currentDotRadius, dotPaints[i % dotPaints.length]);
        }
    }

    private void updateDotOffsetAndSize() {
        // The inner ring reaches maxDotDistance by progress 0.3 and stays there. Its dot size
        // holds at dotRadius until 0.2, shrinks to 30 percent by 0.5, then reaches zero at 1,
        // giving 20, 6 and 0 pixels.
        currentDotOffset = progress < 0.3f ? (float) Interpolator.map(progress, 0, 0.3f, 0, maxDotDistance) : maxDotDistance;
        currentDotSize = progress < 0.2 ? dotRadius : progress < 0.5 ? (float) Interpolator.map(progress, 0.2f, 0.5f, dotRadius, 0.3 * dotRadius)
                : (float) Interpolator.map(progress, 0.5f, 1f, 0.3f * dotRadius, 0);
    }

    private void drawDotsWithOffset(Canvas canvas) {
        for (int i = 0; i < DOTS_COUNT; i++) {
            // Each inner dot is turned 10 degrees back from its outer neighbour, giving angles of
            // -10, 41, 92 and so on.
            int cX = (int) (centerX + currentDotOffset * Math.cos((i * OUTER_DOTS_POSITION_ANGLE - 10) * Math.PI / 180));
            int cY = (int) (centerY + currentDotOffset * Math.sin((i * OUTER_DOTS_POSITION_ANGLE - 10) * Math.PI / 180));
            canvas.drawCircle(cX, cY, currentDotSize, dotPaints[(1 + i) % dotPaints.length]);
        }
    }

    private void updateDotDistanceAndRadius() {
        // The outer ring moves out quickly to 80 percent of circleRadius by progress 0.3, then
        // slowly to the full radius at 1; its dots keep full size until 0.7 and then shrink to
        // nothing.
        currentDotDistance = progress < 0.3f ? (float) Interpolator.map(progress, 0, 0.3f, 0, circleRadius * 0.8f)
                : (float) Interpolator.map(progress, 0.3f, 1f, circleRadius * 0.8f, circleRadius);
        currentDotRadius = progress < 0.7 ? dotRadius : (float) Interpolator.map(progress, 0.7f, 1f, dotRadius, 0);
    }

    private void updateDotColors() {
        float colorProgress;
        // Each half moves every paint one step along the cycle accent, transparent accent, primary
        // dark, primary. At progress 0.5 both branches give the same colours, so there is no jump.
        if (progress < 0.5f) {
            colorProgress = (float) Interpolator.map(progress, 0, 0.5f, 0, 1);
            dotPaints[0].setColor((Integer) argbEvaluator.evaluate(colorProgress, accentColor, transparentAccentColor));
            dotPaints[1].setColor((Integer) argbEvaluator.evaluate(colorProgress, transparentAccentColor, primaryDarkColor));
            dotPaints[2].setColor((Integer) argbEvaluator.evaluate(colorProgress, primaryDarkColor, primaryColor));
            dotPaints[3].setColor((Integer) argbEvaluator.evaluate(colorProgress, primaryColor, accentColor));
        } else {
            colorProgress = (float) Interpolator.map(progress, 0.5f, 1f, 0, 1);
            dotPaints[0].setColor((Integer) argbEvaluator.evaluate(colorProgress, transparentAccentColor, primaryDarkColor));
            dotPaints[1].setColor((Integer) argbEvaluator.evaluate(colorProgress, primaryDarkColor, primaryColor));
            dotPaints[2].setColor((Integer) argbEvaluator.evaluate(colorProgress, primaryColor, accentColor));
            dotPaints[3].setColor((Integer) argbEvaluator.evaluate(colorProgress, accentColor, transparentAccentColor));
        }
    }

    private void updateDotAlpha() {
        // Alpha stays 255 through progress 0.6 and fades to 0 at 1.
        float alphaProgress = (float) Interpolator.clamp(progress, 0.6f, 1f);
        int alpha = (int) Interpolator.map(alphaProgress, 0.6f, 1f, 255, 0);
        dotPaints[0].setAlpha(alpha);
        dotPaints[1].setAlpha(alpha);
        dotPaints[2].setAlpha(alpha);
        dotPaints[3].setAlpha(alpha);
    }

    public float getCurrentProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawDotsAtRest(canvas);
        drawDotsWithOffset(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // The dot radius is fixed at 20 pixels and circleRadius uses only the width, so a 200-wide
        // view gives centre x 100, circleRadius 60 and maxDotDistance 48.
        dotRadius = 20f;
        circleRadius = centerX - dotRadius * 2;
        maxDotDistance = circleRadius * 0.8f;
    }

    public void setCurrentProgress(float progress) {
        this.progress = progress;
        updateDotOffsetAndSize();
        updateDotDistanceAndRadius();
        updateDotColors();
        // This must run after updateDotColors, because setColor also replaces the paint's alpha
        // and would undo the fade.
        updateDotAlpha();
        // Using postInvalidate rather than invalidate lets progress be set from a thread other
        // than the UI thread.
        postInvalidate();
    }
}
