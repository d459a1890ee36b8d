// Stand-in for Play services' LocationSettingsRequest (no Play services app here): the settings
// check succeeds whatever is asked, so the request keeps nothing.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
