/*
 * Turns ViewPager pages around the Y axis as they scroll, fades them with distance from the
 * centre, and hides pages that have left the visible range.
 */
package be.solrirel.villobrussels.animation;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class RotatePageTransformer implements ViewPager.PageTransformer {

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View view, float position) {

        // Alpha is 1 at position 0 and 0 at ±1; position 0.25 gives |0.25 - 1| = 0.75.
        view.setAlpha(Math.abs(Math.abs(position) - 1));
        // Each unit of position turns the page 30 degrees the opposite way; position 0.5 gives -15
        // degrees.
        view.setRotationY(position * -30);

        if (position <= -1) { // [-Infinity,-1]
            view.setVisibility(View.GONE);
        } else if (position <= 0) { // (-1,0]
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else if (position <= 1) { // (0,1]
            if (position != 1) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                // A page exactly one width to the right is fully off-screen, so it is hidden.
                view.setVisibility(View.GONE);
            }
        } else { // (1,+Infinity]
            view.setAlpha(0);
            view.setVisibility(View.GONE);
        }
    }
}
