// Stand-in for Play services location's LocationRequest (the Play services app cannot run here).
package com.google.android.gms.location;

/** Only used as a field type by the present code (TrackService), so it has no members yet. */
public final class LocationRequest {
    private LocationRequest() {
    }
}
