// Stand-in for Play services location's LocationServices (the Play services app cannot run here).
package com.google.android.gms.location;

import android.content.Context;

/** Entry point for the location clients. */
public final class LocationServices {
    private LocationServices() {
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
