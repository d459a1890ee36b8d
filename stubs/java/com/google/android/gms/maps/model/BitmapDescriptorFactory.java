// Stand-in for Play services' BitmapDescriptorFactory (no map renderer here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // Ignores resourceId and loads no image.
        return new BitmapDescriptor();
    }
}
