// Stand-in for Play services location's LocationResult (the Play services app cannot run here).
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/** The positions of one delivery, oldest first. */
public final class LocationResult {
    private final List<Location> locations;

    /** Made by the client that delivers positions (FusedLocationProviderClient). */
    LocationResult(List<Location> locations) {
        this.locations = new ArrayList<>(locations);
    }

    /** The newest position, or null when there is none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
