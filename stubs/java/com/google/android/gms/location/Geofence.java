// Stand-in for Play services location's Geofence (the Play services app cannot run here).
package com.google.android.gms.location;

/** A circular region watched for transitions, known by its request id. */
public interface Geofence {
    String getRequestId();

    /** Collects one geofence's data; build() gives the geofence GeofencingClient keeps. */
    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;
        private int loiteringDelay;
        private long expirationDuration = KeptGeofence.NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** Milliseconds inside before a DWELL transition. */
        public Builder setLoiteringDelay(int loiteringDelay) {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        /** Milliseconds from registration until the geofence is dropped (negative: never). */
        public Builder setExpirationDuration(long expirationDuration) {
            this.expirationDuration = expirationDuration;
            return this;
        }

        /** Mask of ENTER 1, EXIT 2, DWELL 4. */
        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            return new KeptGeofence(requestId, latitude, longitude, radius, transitionTypes,
                    loiteringDelay, expirationDuration);
        }
    }
}
