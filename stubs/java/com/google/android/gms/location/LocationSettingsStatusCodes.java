// Stand-in for Play services' LocationSettingsStatusCodes (no Play services app here): the status
// code of a settings check that a dialog to the user can resolve.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    public static final int RESOLUTION_REQUIRED = 6;

    private LocationSettingsStatusCodes() {
    }
}
