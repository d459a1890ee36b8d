// Stand-in for Play services' LocationResult (no Play services app here).
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    public Location getLastLocation() {
        // An empty list throws here, while Play services returns null.
        return locations.get(locations.size() - 1);
    }
}
