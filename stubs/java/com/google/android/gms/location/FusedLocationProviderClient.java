// Stand-in for Play services' FusedLocationProviderClient (no Play services app here): locations
// come from the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    // Requests outlive the client object, as they live in the Play services app on a device.
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    private final LocationManager manager;

    public FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /** The most recent last known fix of the platform providers, or null. */
    public Task<Location> getLastLocation() {
        // Play services gives the fused provider's fix, while here it is the newest platform
        // last-known fix by time.
        return Tasks.forResult(lastKnownLocation());
    }

    public Task<LocationAvailability> getLocationAvailability() {
        // Availability here only means some provider holds a last-known fix, not that fixes are
        // coming now.
        return Tasks.forResult(new LocationAvailability(lastKnownLocation() != null));
    }

    /**
     * Each fix a platform provider reports is passed on as a LocationResult on the looper (the
     * calling thread's when null).
     */
    public Task<Void> requestLocationUpdates(LocationRequest request,
                                             final LocationCallback callback, Looper looper) {
        if (looper == null)
            looper = Looper.myLooper();
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(
                        LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        synchronized (listeners) {
            LocationListener old = listeners.remove(callback);
            if (old != null)
                manager.removeUpdates(old);
            // The passive provider hears the fixes of every provider.
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0,
                    listener, looper);
            listeners.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (listeners) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null)
                manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private Location lastKnownLocation() {
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }
}
