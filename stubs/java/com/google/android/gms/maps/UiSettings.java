// Stand-in for Play services' UiSettings (no map renderer here): only the my-location button flag
// matters to the stand-in map; the other settings have nothing to act on.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
