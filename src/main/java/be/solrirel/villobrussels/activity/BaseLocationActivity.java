/*
 * Obtains one device location for a screen through Google Play services and gives it to subclasses
 * through onLocationAvailable and provideLocation. A refresh starts in onRefreshStarted, which
 * shows a spinning action view and calls checkLocationSettings. Once the client is connected and
 * the settings check passes, requestLocation checks the permission, asks whether a location is
 * available, and then either takes the last known fix or requests updates that are removed after
 * the first result. Failures such as a cancelled dialog, a denied permission or an unresolvable
 * settings error end in handleLocation(null), so subclasses are told even when no location exists.
 * The location and the two pending flags survive recreation through the saved instance state.
 */
package be.solrirel.villobrussels.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.fragment.BaseRecordListFragment;
import be.solrirel.villobrussels.fragment.ProximityMapFragment;
import be.solrirel.villobrussels.library.util.LocationStore;
import be.solrirel.villobrussels.library.util.Logger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public abstract class BaseLocationActivity extends AppCompatActivity implements BaseRecordListFragment.ListHost {

    /**
     * Menu item that hosts the spinning progress view; it stays null until a subclass assigns it,
     * and both refresh methods skip the animation while it is null.
     */
    protected MenuItem progressItem;
    private ImageView progressView;
    private Animation rotateAnimation;
    /**
     * Last location passed to handleLocation, null after any failure; saved in the instance state
     * and returned by provideLocation.
     */
    private Location location;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * True while a Play services connection resolution is outstanding; a further connection
     * failure then shows the error dialog instead of starting a second resolution.
     */
    private boolean resolutionPending = false;
    /**
     * True from the direct permission request until onRequestPermissionsResult, so repeated
     * refreshes do not stack permission requests.
     */
    private boolean permissionPending = false;
    /** Set when a refresh had to connect the client first; onConnected then continues it. */
    private boolean refreshOnConnect = false;


    /**
     * Receives fused location updates; it handles only the first result and then unregisters
     * itself.
     */
    private LocationCallback locationCallback = new LocationCallback() {


        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);

            Location location = locationResult.getLastLocation();
            handleLocation(location);

            // Removing the updates after the first result turns the periodic request into a single
            // fix.
            LocationServices.getFusedLocationProviderClient(BaseLocationActivity.this).removeLocationUpdates(locationCallback);
        }
    };
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnectionSuspended(int i) {
        }

        @Override
        public void onConnected(Bundle bundle) {
            // A refresh starts when no location is held yet, or when one waited for this connection.
            if (location == null || refreshOnConnect) {
                refreshOnConnect = false;
                onRefreshStarted();
            }
        }
    };
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // Request code 42 brings the resolution outcome back to onActivityResult, where OK
            // retries requestLocation and cancel reports no location.
            if (!resolutionPending && connectionResult.hasResolution()) {
                try {
                    resolutionPending = true;
                    connectionResult.startResolutionForResult(BaseLocationActivity.this, 42);

                } catch (IntentSender.SendIntentException e) {
                    // The resolution intent could not be sent, so no location is reported;
                    // resolutionPending stays true.
                    handleLocation(null);
                }
            } else {
                showPlayServicesError(connectionResult.getErrorCode());
                resolutionPending = false;
                handleLocation(null);
            }
        }
    };

    /**
     * Every outcome passes through here: the field is set, the value is persisted through
     * LocationStore and the subclass is notified, with null for failures.
     */
    private void handleLocation(Location location) {
        this.location = location;
        LocationStore.saveLocation(this, this.location);
        onLocationAvailable();
    }

    /**
     * When the provider says a location is available, it reads the last known fix and falls back
     * to requesting updates if that fix is null. When availability is false or null, it requests
     * updates at once. The updates reach locationCallback.
     */
    @SuppressLint("MissingPermission")
    private void handleAvailability(LocationAvailability locationAvailability) {
        Logger.logError("isLastLocationAvailable " + (locationAvailability != null ? locationAvailability.isLocationAvailable() : null));
        if (locationAvailability != null && locationAvailability.isLocationAvailable()) {
            Task<Location> locationTask = LocationServices.getFusedLocationProviderClient(this).getLastLocation();
            locationTask.addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    Location location = task.getResult();
                    Logger.logDebug("lastLocation exist " + (location != null));
                    if (location != null) {
                        handleLocation(location);
                    } else {
                        LocationServices.getFusedLocationProviderClient(BaseLocationActivity.this).requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                }
            });
        } else {
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    /**
     * Shows the Play services error dialog with request code 42; cancelling it clears the pending
     * flag and reports no location.
     */
    private void showPlayServicesError(int errorCode) {
        Dialog alert = GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, 42, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resolutionPending = false;
                handleLocation(null);
            }
        });
        alert.show();
    }

    // Build a new GoogleApiClient to use the LocationServices API.
    private void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();

        // Balanced power accuracy, an interval of 60000 ms (DateUtils.MINUTE_IN_MILLIS) and a
        // fastest interval of 30000 ms; the same request also drives the settings check.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(DateUtils.MINUTE_IN_MILLIS)
                .setFastestInterval(DateUtils.MINUTE_IN_MILLIS / 2);
    }


    /**
     * If the client is not connected, it is rebuilt and connected, and onConnected continues the
     * refresh.
     */
    private void requestLocation() {
        Logger.logDebug("need ask Permission: " + (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED));
        // The fused provider calls below need fine location, so without it the permission flow
        // runs instead.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            // A client that is not connected is rebuilt, which also creates a new locationRequest.
            if (apiClient == null || !apiClient.isConnected()) {
                buildApiClient();
                refreshOnConnect = true;
                apiClient.connect();
            } else {
                Task<LocationAvailability> availabilityTask = LocationServices.getFusedLocationProviderClient(this).getLocationAvailability();
                availabilityTask.addOnCompleteListener(new OnCompleteListener<LocationAvailability>() {
                    @Override
                    public void onComplete(Task<LocationAvailability> task) {
                        LocationAvailability locationAvailability = task.getResult();
                        handleAvailability(locationAvailability);
                    }
                });

            }
        }
    }

    /**
     * Requests the {@link Manifest.permission#ACCESS_FINE_LOCATION}
     * permission. If an additional rationale should be displayed, the user has to launch the
     * request from a SnackBar that includes additional information.
     */
    private void requestLocationPermission() {
        // Permission has not been granted and must be requested.
        Logger.logDebug("shouldShowRequestPermissionRationale " + ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION));
        // Rationale case: the Snackbar's OK button repeats the request, and null is reported right
        // away so the refresh finishes without waiting for the user.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Display a SnackBar with a button to request the missing permission.
            View coordinatorLayout = findViewById(R.id.coordinator);
            // Layouts without a coordinator view fall back to the map fragment's root view as the
            // Snackbar anchor.
            if (coordinatorLayout == null) {
                coordinatorLayout = getSupportFragmentManager().findFragmentByTag(ProximityMapFragment.TAG).getView();
            }
            if (coordinatorLayout != null) {
                Snackbar.make(coordinatorLayout, R.string.label_no_location, Snackbar.LENGTH_LONG)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Request code 1 routes the answer to onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(BaseLocationActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        1);
                            }
                        })
                        .show();
            }
            handleLocation(null);
        } else if (!permissionPending) {
            // Location permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            permissionPending = true;
        }
    }

    /**
     * Called after every handleLocation; provideLocation then returns the new value, which may be
     * null.
     */
    protected abstract void onLocationAvailable();

    @Override
    public void onRefreshStarted() {
        // The view is installed only when none is showing, so repeated refreshes do not restart
        // the animation; the settings check still runs each time.
        if (progressItem != null && progressItem.getActionView() == null) {
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            progressView.startAnimation(rotateAnimation);
            progressItem.setActionView(progressView);
        }
        checkLocationSettings();
    }

    @Override
    public void onRefreshFinished() {
        // The view is not removed at once: a repeat count of 0 lets the current rotation finish,
        // and then the listener clears the action view and detaches itself.
        if (progressItem != null && progressItem.getActionView() != null && rotateAnimation != null) {
            rotateAnimation.setRepeatCount(0);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    progressItem.setActionView(null);
                    animation.setAnimationListener(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public Location provideLocation() {
        return location;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("requestCode " + requestCode + " resultCode " + resultCode);
        // Request codes are 0 for the settings resolution, 1 for the permission and 42 for the
        // Play services resolution or error dialog. Each OK retries requestLocation, each cancel
        // reports no location, and other result codes are ignored.
        switch (requestCode) {
            // location settings resolution
            case 0:
                //if resultCode == -1
                // RESULT_OK = -1
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        resolutionPending = false;
                        // After the settings are fixed, the flow goes straight to requestLocation
                        // without checking the settings again.
                        requestLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        resolutionPending = false;
                        handleLocation(null);
                        break;
                }
                break;
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        resolutionPending = false;
                        requestLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        resolutionPending = false;
                        handleLocation(null);
                        break;
                }
                break;
            // Play services connection resolution
            case 42:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        resolutionPending = false;
                        requestLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        resolutionPending = false;
                        handleLocation(null);
                        break;
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.progressView = (ImageView) View.inflate(this, R.layout.action_progress, null);
        this.rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);

        // Building here keeps apiClient non-null for checkLocationSettings and onDestroy.
        buildApiClient();

        // On recreation the saved state is restored and nothing connects here; a later refresh
        // connects through checkLocationSettings. On first creation, connecting leads to
        // onConnected, which starts a refresh because no location is held yet.
        if (savedInstanceState != null) {
            location = savedInstanceState.getParcelable("ARG_LOCATION");
            resolutionPending = savedInstanceState.getBoolean("ARG_PENDING_RESOLUTION");
            permissionPending = savedInstanceState.getBoolean("ARG_PENDING_PERMISSION_RESOLUTION");
        } else if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates are removed only while connected; the client is disconnected even while connecting.
        if (apiClient.isConnected()) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        }
        apiClient.disconnect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                permissionPending = false;
                // A single granted result restarts the whole refresh. A denial or an empty result
                // array reports no location.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onRefreshStarted();
                } else {
                    handleLocation(null);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ARG_LOCATION", location);
        outState.putBoolean("ARG_PENDING_RESOLUTION", resolutionPending);
        outState.putBoolean("ARG_PENDING_PERMISSION_RESOLUTION", permissionPending);
    }

    protected void checkLocationSettings() {
        // When not connected, this only connects, and onConnected restarts the refresh.
        if (!apiClient.isConnected()) {
            refreshOnConnect = true;
            apiClient.connect();
        } else {
            final Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this)
                    .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build());

            // Passing the activity scopes the listener to it, so the listener is removed when the
            // activity stops.
            result.addOnCompleteListener(this, new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(Task<LocationSettingsResponse> task) {
                    try {
                        // getResult with the exception class rethrows ApiException itself, so the
                        // catch can read its status code.
                        LocationSettingsResponse response = task.getResult(ApiException.class);

                        Logger.logDebug(" " + response.getLocationSettingsStates().isLocationPresent());

                        requestLocation();

                    } catch (ApiException exception) {
                        // the settings can be fixed by showing the user a dialog
                        if (exception.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Request code 0 brings the user's answer back to
                                // onActivityResult.
                                resolvable.startResolutionForResult(BaseLocationActivity.this, 0);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                // resolution could not be started: no location
                                handleLocation(null);
                            }
                        } else {
                            handleLocation(null);
                        }
                    }
                }
            });
        }
    }
}
