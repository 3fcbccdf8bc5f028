// Stand-in for Play services location's FusedLocationProviderClient (the Play services app cannot run here):
// takes LocationManager's GPS positions and hands each one to the callback as a LocationResult.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Keeps one LocationManager listener per callback, shared by every client instance, as the system service would. */
public class FusedLocationProviderClient {

    /** Forwards one request's positions to its callback, dropping those sooner than the fastest interval. */
    private static final class Forwarder implements android.location.LocationListener {
        final LocationCallback callback;
        final long fastestInterval;
        long lastDelivery = -1;

        Forwarder(LocationCallback callback, long fastestInterval) {
            this.callback = callback;
            this.fastestInterval = fastestInterval;
        }

        @Override
        public void onLocationChanged(Location location) {
            long now = android.os.SystemClock.elapsedRealtime();
            if (lastDelivery >= 0 && now - lastDelivery < fastestInterval) {
                return;
            }
            lastDelivery = now;
            callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        }

        @Override
        public void onProviderEnabled(String provider) {
            callback.onLocationAvailability(new LocationAvailability(true));
        }

        @Override
        public void onProviderDisabled(String provider) {
            callback.onLocationAvailability(new LocationAvailability(false));
        }
    }

    private static final Map<LocationCallback, Forwarder> REQUESTS = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Replaces an earlier request of the same callback. Callbacks run on the looper. Throws
     * SecurityException without the location permission.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Forwarder forwarder = new Forwarder(callback, request.getFastestInterval());
        synchronized (REQUESTS) {
            removeLocationUpdates(callback);
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                    forwarder, looper);
            REQUESTS.put(callback, forwarder);
        }
        return Tasks.forResult(null);
    }

    /** Stops the callback's positions; nothing happens for an unknown callback. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (REQUESTS) {
            Forwarder forwarder = REQUESTS.remove(callback);
            if (forwarder != null) {
                locationManager().removeUpdates(forwarder);
            }
        }
        return Tasks.forResult(null);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
