// Stand-in for Play services location's GeofencingEvent (the Play services app cannot run here).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Reads back what GeofencingClient put into the PendingIntent it sent. */
public final class GeofencingEvent {
    static final String EXTRA_TRANSITION = "stub.geofence.transition";
    static final String EXTRA_GEOFENCE_IDS = "stub.geofence.ids";
    static final String EXTRA_ERROR_CODE = "stub.geofence.error";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggering;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggering) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggering = triggering;
    }

    /** Null for a null intent. An intent without geofence data gives no error and no geofences (null). */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int error = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS);
        List<Geofence> triggering = null;
        if (ids != null) {
            triggering = new ArrayList<>();
            for (String id : ids) {
                triggering.add(new KeptGeofence(id, 0, 0, 0, 0, 0, KeptGeofence.NEVER_EXPIRE));
            }
        }
        return new GeofencingEvent(error, transition, triggering);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** ENTER 1, EXIT 2 or DWELL 4; -1 when the intent has none. */
    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggering;
    }
}
