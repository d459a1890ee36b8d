/*
 * Stores the device location under two keys in a private preferences file and reads it back as a
 * Location. Saving null removes it, and loading gives null until both keys exist.
 */
package be.solrirel.villobrussels.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/**
 * Keeps the last known device location in the private preferences "LOCATION_PREF", so the widget
 * and search can read it across launches. Only the coordinates are kept, as only distances are
 * measured from it.
 */
public class LocationStore {

    /**
     * A null location clears the stored one. The coordinates are stored as raw double bits.
     */
    public static void saveLocation(Context context, Location location) {
        // SharedPreferences has no double type, and a float would lose precision, so each
        // coordinate is saved as its 64 raw bits in a long.
        SharedPreferences.Editor editor = context.getSharedPreferences("LOCATION_PREF", Context.MODE_PRIVATE).edit();
        if (location == null) {
            // Clears the whole preferences file, which in this code holds only these two keys.
            editor.clear();
        } else {
            editor.putLong("KEY_LATITUDE", Double.doubleToRawLongBits(location.getLatitude()))
                    .putLong("KEY_LONGITUDE", Double.doubleToRawLongBits(location.getLongitude()));
        }
        editor.apply();
    }

    /**
     * Returns null when no location is stored.
     */
    public static Location loadLocation(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("LOCATION_PREF", Context.MODE_PRIVATE);
        // Both keys must be present, so a half-written pair still loads as null. After that check,
        // the default 0 is never used.
        if (!preferences.contains("KEY_LATITUDE") || !preferences.contains("KEY_LONGITUDE")) {
            return null;
        }
        Location location = new Location("stored");
        location.setLatitude(Double.longBitsToDouble(preferences.getLong("KEY_LATITUDE", 0)));
        location.setLongitude(Double.longBitsToDouble(preferences.getLong("KEY_LONGITUDE", 0)));
        return location;
    }
}
