/*
 * Static helpers over the tracking classes: a pass-through to the mock-location check, a one-off
 * send of a single tracking point through TransportFacade, and the distance from the newest queued
 * fix to a given point.
 */
package br.com.solvovia.ilocate.app.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import br.com.solvovia.ilocate.app.controller.tracking.TrackingManager;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingProxy;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingQueue;
import br.com.solvovia.ilocate.app.controller.transport.TransportFacade;
import br.com.solvovia.ilocate.app.controller.transport.TransportListener;
import br.com.solvovia.ilocate.app.model.Tracking;

public class LocationHelper {

    public static boolean isLocationSimulated(Context context) {
        return TrackingManager.isMockLocationEnabled(context);
    }

    public static void sendSingleTracking(Context context, Tracking tracking) {
        // A null tracking sends nothing and reports nothing.
        if (tracking == null) {
            return;
        }
        // The send is fire and forget: success is ignored, and a failure is only logged, with no
        // retry here.
        TransportFacade.sendTracking(tracking, new TransportListener() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onError(Throwable error) {
                Log.e("TRACKING", "Single tracking not sent", error);
            }
        }, context);
    }

    /**
     * Metres from the newest fix to the point; null while there is no fix.
     */
    public static Float getCurrentDistanceTo(Location point, Context context) {
        // Reads the newest entry of the shared TrackingQueue, so the distance is only as fresh as
        // the last queued fix.
        TrackingProxy newest = TrackingQueue.getInstance().getNewest();
        if (newest == null || newest.getLocation() == null) {
            return null;
        }
        // Location.distanceTo gives the distance in metres as a float.
        return newest.getLocation().distanceTo(point);
    }
}
