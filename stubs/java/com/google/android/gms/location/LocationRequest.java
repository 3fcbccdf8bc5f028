// Stand-in for Play services location's LocationRequest (the Play services app cannot run here).
package com.google.android.gms.location;

/** How often positions are wanted; read by FusedLocationProviderClient. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 60 * 60 * 1000L;
    private long fastestInterval = -1;
    private int priority = PRIORITY_HIGH_ACCURACY;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Wanted milliseconds between positions. */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Positions closer together than this many milliseconds are dropped. */
    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Kept only; every request is served by the GPS provider. */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    long getInterval() {
        return interval;
    }

    /** The interval itself when no fastest interval was set. */
    long getFastestInterval() {
        return fastestInterval < 0 ? interval : fastestInterval;
    }
}
