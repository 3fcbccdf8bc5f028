// Stand-in for Play services location's GeofencingClient (the Play services app cannot run here):
// watches LocationManager's GPS positions and sends the PendingIntent on enter/exit/dwell.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Keeps geofences in one static map shared by every client instance, as the system service would. */
public class GeofencingClient {
    private static final String TAG = "GeofencingClient";
    private static final int MAX_GEOFENCES = 100;
    private static final int MAX_PENDING_INTENTS = 5;

    /** One kept geofence: its data, where to report, and what is known of the device's position. */
    private static final class Entry {
        final KeptGeofence geofence;
        final PendingIntent intent;
        final long expiresAt;
        Boolean inside;
        long insideSince;
        boolean dwellSent;

        Entry(KeptGeofence geofence, PendingIntent intent, long now) {
            this.geofence = geofence;
            this.intent = intent;
            this.expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE : now + geofence.expirationDuration;
        }
    }

    private static final Map<String, Entry> KEPT = new LinkedHashMap<>();
    private static Context appContext;
    private static boolean listening;

    private static final android.location.LocationListener POSITIONS = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            evaluate(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            dropAll(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
        }
    };

    GeofencingClient(Context context) {
        synchronized (KEPT) {
            if (appContext == null) {
                appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            }
        }
    }

    /** Keeps the request's geofences (replacing same ids) and checks them against the last known position. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager lm = locationManager();
        // Only the GPS provider being off gives GEOFENCE_NOT_AVAILABLE here, since this stub
        // watches no other location source.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)));
        }
        synchronized (KEPT) {
            Set<String> ids = new HashSet<>(KEPT.keySet());
            Set<PendingIntent> intents = new HashSet<>();
            for (Entry e : KEPT.values()) {
                intents.add(e.intent);
            }
            intents.add(pendingIntent);
            for (Geofence g : request.getGeofences()) {
                ids.add(g.getRequestId());
            }
            if (ids.size() > MAX_GEOFENCES) {
                return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES)));
            }
            if (intents.size() > MAX_PENDING_INTENTS) {
                return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS)));
            }
            long now = System.currentTimeMillis();
            for (Geofence g : request.getGeofences()) {
                KEPT.put(g.getRequestId(), new Entry((KeptGeofence) g, pendingIntent, now));
                Log.i(TAG, "added " + g.getRequestId());
            }
            if (!listening) {
                // Positions come from the GPS provider alone, every fix with no time or distance
                // filter; Play services geofencing also draws on network location.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, POSITIONS, Looper.getMainLooper());
                listening = true;
            }
        }
        Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            evaluate(last);
        }
        return Tasks.forResult(null);
    }

    private static LocationManager locationManager() {
        return (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Works out each geofence's transitions for the position; one intent per PendingIntent and transition. */
    private static void evaluate(Location position) {
        long now = System.currentTimeMillis();
        int[] transitions = {KeptGeofence.ENTER, KeptGeofence.EXIT, KeptGeofence.DWELL};
        List<Map<PendingIntent, ArrayList<String>>> toSend = new ArrayList<>();
        for (int t : transitions) {
            toSend.add(new LinkedHashMap<PendingIntent, ArrayList<String>>());
        }
        synchronized (KEPT) {
            for (Iterator<Entry> it = KEPT.values().iterator(); it.hasNext(); ) {
                Entry e = it.next();
                // Expiry is checked only when a position arrives, so an expired geofence stays
                // kept until the next fix, whereas Play services removes it once the duration has
                // passed.
                if (now >= e.expiresAt) {
                    it.remove();
                    continue;
                }
                boolean in = e.geofence.contains(position);
                int fired = 0;
                if (in && !Boolean.TRUE.equals(e.inside)) {
                    // Entering; a new geofence with the position already inside fires ENTER at once.
                    fired |= KeptGeofence.ENTER;
                    e.insideSince = now;
                    e.dwellSent = false;
                } else if (!in && Boolean.TRUE.equals(e.inside)) {
                    fired |= KeptGeofence.EXIT;
                }
                e.inside = in;
                if (in && !e.dwellSent && now - e.insideSince >= e.geofence.loiteringDelay) {
                    fired |= KeptGeofence.DWELL;
                    e.dwellSent = true;
                }
                fired &= e.geofence.transitionTypes;
                for (int i = 0; i < transitions.length; i++) {
                    if ((fired & transitions[i]) != 0) {
                        if (!toSend.get(i).containsKey(e.intent)) {
                            toSend.get(i).put(e.intent, new ArrayList<String>());
                        }
                        toSend.get(i).get(e.intent).add(e.geofence.requestId);
                    }
                }
            }
            stopIfEmpty();
        }
        for (int i = 0; i < toSend.size(); i++) {
            for (Map.Entry<PendingIntent, ArrayList<String>> pi : toSend.get(i).entrySet()) {
                Intent fill = new Intent();
                fill.putExtra(GeofencingEvent.EXTRA_TRANSITION, transitions[i]);
                fill.putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, pi.getValue());
                Log.i(TAG, "transition " + transitions[i] + " " + pi.getValue());
                send(pi.getKey(), fill);
            }
        }
    }

    /** Location was switched off: every geofence is dropped and each PendingIntent gets the error. */
    private static void dropAll(int errorCode) {
        Set<PendingIntent> intents = new HashSet<>();
        synchronized (KEPT) {
            for (Entry e : KEPT.values()) {
                intents.add(e.intent);
            }
            KEPT.clear();
            stopIfEmpty();
        }
        for (PendingIntent pi : intents) {
            Intent fill = new Intent();
            fill.putExtra(GeofencingEvent.EXTRA_ERROR_CODE, errorCode);
            send(pi, fill);
        }
    }

    private static void stopIfEmpty() {
        if (KEPT.isEmpty() && listening) {
            locationManager().removeUpdates(POSITIONS);
            listening = false;
        }
    }

    private static void send(PendingIntent pi, Intent fill) {
        try {
            pi.send(appContext, 0, fill);
        } catch (PendingIntent.CanceledException ex) {
            Log.w(TAG, "PendingIntent canceled", ex);
        }
    }
}
