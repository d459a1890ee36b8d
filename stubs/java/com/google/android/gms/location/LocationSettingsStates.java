// Stand-in for Play services' LocationSettingsStates (no Play services app here): read from the
// platform LocationManager.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    private final boolean locationPresent;

    LocationSettingsStates(boolean locationPresent) {
        this.locationPresent = locationPresent;
    }

    /** True when the device has a GPS or network location provider. */
    public boolean isLocationPresent() {
        return locationPresent;
    }
}
