// Stand-in for Play services location's geofence data (the Play services app cannot run here).
package com.google.android.gms.location;

import android.location.Location;

/** The data of one built geofence. */
final class KeptGeofence implements Geofence {
    static final int ENTER = 1;
    static final int EXIT = 2;
    static final int DWELL = 4;
    static final long NEVER_EXPIRE = -1;

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final int transitionTypes;
    final int loiteringDelay;
    final long expirationDuration;

    KeptGeofence(String requestId, double latitude, double longitude, float radius,
                 int transitionTypes, int loiteringDelay, long expirationDuration) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.loiteringDelay = loiteringDelay;
        this.expirationDuration = expirationDuration;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    /** Whether the position lies within the circle. */
    boolean contains(Location position) {
        Location center = new Location(position.getProvider());
        center.setLatitude(latitude);
        center.setLongitude(longitude);
        return position.distanceTo(center) <= radius;
    }
}
