/*
 * Helpers for map screens: converting dp to pixels, formatting a distance in centimetres, metres
 * or kilometres, and fitting the camera around a set of markers.
 */
package be.solrirel.villobrussels.library.util;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;
import java.util.Locale;

public class MapUtils {

    public static float dpToPx(float dp, Context context) {
        // Scales by densityDpi / 160, with 160 dpi as the baseline; for example, 72 dp at 480 dpi
        // gives 216 px.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Example: 0.5 gives " 50cm" (padded to width 3), 250 gives "250m", 1500 gives "1.5km", and
     * exactly 1000 stays "1000m" because the kilometre branch needs more than 1000.
     */
    public static String formatDistance(double meters) {
        if (meters < 1) {
            return String.format(Locale.US, "%3.0f%s", meters * 100, "cm");
        } else if (meters > 1000) {
            return String.format(Locale.US, "%3.1f%s", (meters / 1000), "km");
        } else {
            return String.format(Locale.US, "%3.0f%s", (meters), "m");
        }
    }

    public static void zoomToMarkers(final Context context, List<? extends com.google.android.gms.maps.model.MarkerOptions> markers, final GoogleMap map) {
        if (markers != null && !markers.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (com.google.android.gms.maps.model.MarkerOptions marker : markers) {
                builder.include(marker.getPosition());
            }
            // The padding is 72 dp converted to pixels. This form of newLatLngBounds needs the map
            // view to have a size by the time the update is applied.
            final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), (int) dpToPx(72, context));
            // the camera update is applied on a later pass of the message loop
            new Handler().post(new Runnable() {
                       @Override
                       public void run() {
                           map.moveCamera(update);
                       }
            });
        }
    }
}
