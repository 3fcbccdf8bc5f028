// Stand-in for Play services location's GeofenceStatusCodes (the Play services app cannot run here).
package com.google.android.gms.location;

/** Status codes of geofencing failures (in ApiException and GeofencingEvent). */
public final class GeofenceStatusCodes {
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    private GeofenceStatusCodes() {
    }
}
