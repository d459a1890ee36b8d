// Stand-in for Play services' ConnectionResult (no Play services app here): the outcome of a
// GoogleApiClient connection.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public int getErrorCode() {
        return statusCode;
    }

    // No connection fails here, so there is never a resolution to start.
    public boolean hasResolution() {
        return false;
    }

    /**
     * This does nothing here, while Play services starts the resolution's intent for the result.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
    }
}
