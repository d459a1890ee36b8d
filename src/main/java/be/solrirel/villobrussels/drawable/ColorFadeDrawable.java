/*
 * Fills its canvas with a color blended between a start and an end color by a progress from 0 to
 * 1. fadeIn and fadeOut animate that progress from its current value toward 1 or 0, and each
 * animator update calls setProgress, which clamps, blends and invalidates. Because every fade
 * begins at the current progress, reversing a fade midway continues from where it stopped instead
 * of jumping.
 */
package be.solrirel.villobrussels.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import be.solrirel.villobrussels.animation.Animations;
import be.solrirel.villobrussels.animation.ValueAnimatorCompat;

public class ColorFadeDrawable extends Drawable{
    private ValueAnimatorCompat animator;
    private Interpolator showInterpolator=new LinearInterpolator();
    /**
     * Refers to the same linear interpolator as showInterpolator, so both directions ease
     * identically.
     */
    private Interpolator hideInterpolator=showInterpolator;
    private int color;
    private int startColor;
    private int endColor;
    private float progress=0.0F;

    public ColorFadeDrawable(int startColor,int endColor){
        color=startColor;
        this.startColor=startColor;
        this.endColor=endColor;

        animator=Animations.createAnimator();
        animator.addUpdateListener(new ValueAnimatorCompat.CompatUpdateListener(){
            @Override
            public void onUpdate(ValueAnimatorCompat valueAnimator){
                setProgress(valueAnimator.getValue());
            }
        });
    }

    public void setProgress(float progress){
        // Out-of-range input is clamped: 1.3 becomes 1 and draws endColor exactly, while 0.5 gives
        // an even blend of each ARGB channel.
        this.progress=Math.max(0.0F,Math.min(progress,1.0F));
        color=ColorUtils.blendARGB(startColor,endColor,this.progress);
        invalidateSelf();
    }

    public void fadeIn(int duration){
        // Cancelling first stops a running fade in either direction before its start and end
        // values are replaced.
        animator.cancel();
        animator.setFloatValues(progress,1.0F);
        animator.setDuration(duration);
        animator.setInterpolator(showInterpolator);
        animator.start();
    }

    public void fadeOut(int duration){
        animator.cancel();
        animator.setFloatValues(progress,0.0F);
        animator.setDuration(duration);
        animator.setInterpolator(hideInterpolator);
        animator.start();
    }

    @Override
    public void draw(Canvas canvas){
        // drawColor fills the canvas's whole clip area, not only getBounds().
        canvas.drawColor(color);
    }

    @Override
    public void setAlpha(int alpha){

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter){
    }

    @Override
    public int getOpacity(){
        // Translucent because the blended colors may carry alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
