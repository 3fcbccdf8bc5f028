// Stand-in for Play services location's LocationCallback (the Play services app cannot run here).
package com.google.android.gms.location;

/** Receives batches of positions and availability changes; both do nothing unless overridden. */
public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
