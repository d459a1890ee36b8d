package be.solrirel.villobrussels.animation;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page entering from the right fades and shrinks in place, while the left page slides
 * normally.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position <= -1) { // [-Infinity,-1]
            // This page is way off-screen to the left.
            view.setAlpha(0);
            // Hidden as well as transparent, so off-screen pages take no touches.
            view.setVisibility(View.GONE);
        } else if (position <= 0) { // (-1,0]
            // Use the default slide transition when moving to the left page
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
            // Restores visibility that an earlier call may have set to GONE. The check skips a
            // redundant set.
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between 0.75 and 1)
            float scaleFactor = 0.75f + (1 - Math.abs(position)) * 0.25f;
            // At position 0.5: alpha 0.5, scale 0.875, translation of minus half the page width,
            // so the page stays put.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // At exactly 1 the page is fully faded, so it is hidden.
            if (position == 1) {
                view.setVisibility(View.GONE);
            } else {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
            view.setVisibility(View.GONE);
        }
    }
}
