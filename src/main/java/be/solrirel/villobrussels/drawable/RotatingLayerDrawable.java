/*
 * Draws one or two layers rotated about the center of the bounds, with the angle animated toward
 * maxRotation with an overshoot or back to 0 with an anticipation. With a second layer, draw
 * cross-fades the layers by how far rotation has reached maxRotation, and it counter-rotates the
 * second layer so that it stands upright when the animation ends. maxRotation starts at 0, so
 * setMaxRotation has to be called before animateIn has any target.
 */
package be.solrirel.villobrussels.drawable;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import be.solrirel.villobrussels.animation.Animations;
import be.solrirel.villobrussels.animation.ValueAnimatorCompat;

public class RotatingLayerDrawable extends LayerDrawable{
    private ValueAnimatorCompat animator;
    private Interpolator overshootInterpolator=new OvershootInterpolator();
    private Interpolator anticipateInterpolator=new AnticipateInterpolator();
    private float rotation;
    private float maxRotation;
    private boolean hasSecondLayer;

    public RotatingLayerDrawable(Drawable firstLayer,Drawable secondLayer){
        // A null second layer is left out of the array, so getDrawable(1) exists only when
        // hasSecondLayer is true.
        super(secondLayer == null ? new Drawable[]{firstLayer} : new Drawable[]{firstLayer,secondLayer});
        hasSecondLayer=secondLayer != null;
        animator=Animations.createAnimator();
        animator.addUpdateListener(new ValueAnimatorCompat.CompatUpdateListener(){
            @Override
            public void onUpdate(ValueAnimatorCompat valueAnimator){
                setRotation(valueAnimator.getValue());
            }
        });
    }

    public void setRotation(float rotation){
        this.rotation=rotation;
        invalidateSelf();
    }

    public void animateIn(int duration){
        animator.cancel();
        // Starts from the current angle, so calling it during animateOut reverses the motion
        // without a jump.
        animator.setFloatValues(rotation,maxRotation);
        animator.setDuration(duration);
        animator.setInterpolator(overshootInterpolator);
        animator.start();
    }

    public void setMaxRotation(float rotation){
        maxRotation=rotation;
    }

    public void animateOut(int duration){
        animator.cancel();
        animator.setFloatValues(rotation,0.0F);
        animator.setDuration(duration);
        animator.setInterpolator(anticipateInterpolator);
        animator.start();
    }

    @Override
    public void draw(Canvas canvas){
        canvas.save();
        if(hasSecondLayer){
            // The alpha follows the fraction of maxRotation reached and is clamped to 0..255. With
            // maxRotation 90 and rotation 45, round(127.5) gives 128 for the second layer and 127
            // for the first. An overshoot past 90 clamps to 255.
            int secondLayerAlpha=Math.min(Math.max(0,Math.round(rotation / maxRotation * 255.0F)),255);
            canvas.rotate(rotation,getBounds().centerX(),getBounds().centerY());
            getDrawable(0).setAlpha(255 - secondLayerAlpha);
            getDrawable(0).draw(canvas);
            // The second layer ends up rotated by rotation minus maxRotation, so it is upright
            // when rotation equals maxRotation and sits at -45 degrees when rotation is 45 of 90.
            canvas.rotate(-maxRotation,getBounds().centerX(),getBounds().centerY());
            getDrawable(1).setAlpha(secondLayerAlpha);
            getDrawable(1).draw(canvas);
        }else{
            canvas.rotate(rotation,getBounds().centerX(),getBounds().centerY());
            super.draw(canvas);
        }
        // Restores the rotations pushed by the save at the start of draw, for either branch.
        canvas.restore();
    }
}
