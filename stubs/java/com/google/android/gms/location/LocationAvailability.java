// Stand-in for Play services location's LocationAvailability (the Play services app cannot run here).
package com.google.android.gms.location;

/** Whether positions can currently be had. */
public final class LocationAvailability {
    private final boolean available;

    /** Made by the client that delivers positions (FusedLocationProviderClient). */
    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
