// Stand-in for Play services location's GeofencingRequest (the Play services app cannot run here).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The geofences to add in one call. The present code never sets an initial trigger, so the
 * default applies: ENTER (and DWELL) fire at once for a position already inside.
 */
public final class GeofencingRequest {
    private final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = Collections.unmodifiableList(new ArrayList<>(geofences));
    }

    List<Geofence> getGeofences() {
        return geofences;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        public Builder addGeofence(Geofence geofence) {
            geofences.add(geofence);
            return this;
        }

        public GeofencingRequest build() {
            return new GeofencingRequest(geofences);
        }
    }
}
