// Stand-in for Play services' BitmapDescriptor (no map renderer here): a marker image, which
// nothing draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
