// Stand-in for Play services' LocationAvailability (no Play services app here): available when the
// platform LocationManager holds a fix.
package com.google.android.gms.location;

public final class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
