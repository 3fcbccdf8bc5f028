/*
 * Checks shift check-in and check-out against the device's last tracked location, without waiting
 * for a geofence transition. checkCurrentShiftHub takes the newest TrackingQueue location and
 * tests it against each shift's hub circle. Check-ins run at once during the scan, while
 * check-outs are gathered and run after it. Both build the same GeofenceEventParam objects that
 * ShiftGeofenceBuilder stores for real geofences, and they run the shift strategy directly with
 * event code 1 for entry or 2 for exit.
 */
package br.com.solvovia.ilocate.app.geofence;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import br.com.solvovia.ilocate.app.controller.mqtt2.parser.ShiftParser;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingProxy;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingQueue;
import br.com.solvovia.ilocate.app.model.mqtt.ShiftMessage;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public final class ShiftGeofenceUtils {

    private static final String TAG = "GEOFENCE";

    private ShiftGeofenceUtils(){}

    public static ShiftGeofenceUtils getInstance(){
        return Holder.instance;
    }

    public void checkShiftStatus(Context ctx) {
        Log.d(TAG, "checkShiftStatus");
        // This requires a logged-in worker; unlike ShiftGeofenceStrategy, there is no null check
        // here. The response is handled asynchronously by ShiftParser.
        Long workerId = SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId();
        String url = RequestHelper.buildShiftStatusUrl(workerId);
        ShiftParser parser = new ShiftParser(ctx);
        RequestHelper.shared().defaultStringGetRequest(url, parser);
    }

    public void checkCurrentShiftHub(List<ShiftMessage> shiftMessages) {
        Log.d(TAG, "checkCurrentShiftHub: " + shiftMessages.size());
        // Only the newest tracked point is used. Without one, or without its location, no shift is
        // checked in or out.
        final TrackingProxy newest = TrackingQueue.getInstance().getNewest();

        if (newest != null && newest.getLocation() != null){

            final List<ShiftMessage> shiftToCheckout = processShiftList(shiftMessages, newest.getLocation());
            performCheckOut(shiftToCheckout);

        }

    }

    private List<ShiftMessage> processShiftList(List<ShiftMessage> validShifts, Location location) {
        Log.d(TAG, "processShiftList");
        final List<ShiftMessage> shiftToCheckout = new ArrayList<>();

        for (ShiftMessage shiftMessage: validShifts ) {

            // Shifts without coordinates are skipped. The radius is read without a null check.
            if (shiftMessage.getLat() == null || shiftMessage.getLon() == null) {
                continue;
            }

            boolean isInside = isInsideHub(shiftMessage, location);

            // Check-in is tested first, so a shift gets at most one action. Status 0 or 1 inside
            // the hub checks in. Status 2 checks out wherever the device is. Status 1 outside
            // checks out. Status 0 outside, and any other status, does nothing.
            if (canPerformCheckIn(shiftMessage, isInside)) {
                performCheckIn(shiftMessage);
            } else if (canPerformCheckout(shiftMessage, isInside)) {
                shiftToCheckout.add(shiftMessage);
            }

        }
        return shiftToCheckout;
    }

    private boolean canPerformCheckout(ShiftMessage shiftMessage, boolean isInside) {
        return shiftMessage.getStatus() == 2 || (shiftMessage.getStatus() == 1 && !isInside);
    }

    private boolean canPerformCheckIn(ShiftMessage shiftMessage, boolean isInside) {
        return (shiftMessage.getStatus() == 0 || shiftMessage.getStatus() == 1) && isInside;
    }


    private boolean isInsideHub(ShiftMessage shiftMessage, Location location) {

        Log.d(TAG,"isInsideHub: " + location.getLatitude() +", " + location.getLongitude());
        final double currentDistance = distance(shiftMessage.getLat(), shiftMessage.getLon(), location.getLatitude(), location.getLongitude());

        // Distance and radius are both in meters, and a point exactly on the boundary counts as
        // inside.
        return currentDistance <= shiftMessage.getRadius().floatValue();
    }


    private double distance(double lat1, double lon1, double lat2, double lon2) {

        double theta = lon1 - lon2;
        // Spherical law of cosines. dist is the cosine of the central angle between the two
        // points; rounding can put it just above 1 at the same point, so it is capped there.
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));

        // Capping at 1.0 keeps acos from returning NaN when rounding pushes dist slightly above 1.
        dist = Math.acos(Math.min(dist, 1.0));
        // The central angle is converted back to degrees, then to meters below. One degree gives
        // 60 × 1.1515 × 1609.344 ≈ 111,190 m, so a 0.001° angle is about 111 m.
        dist = rad2deg(dist);

        // retorna distancia em metros (nao em kilometros!!!)
        return 60.0 * dist * 1.1515 * 1609.344;
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }


    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

    private void performCheckOut(List<ShiftMessage> shiftToCheckout) {

        Log.d(TAG,"performCheckOut: " + shiftToCheckout.size());

        for (ShiftMessage hubToCheckout : shiftToCheckout) {
            // The exit parameters are rebuilt from the shift message and are not loaded from
            // storage, so their id and geofenceId stay 0.
            GeofenceEventParam param = ShiftGeofenceBuilder.createExitEventParams(hubToCheckout);
            // 2 = evento de saída
            GeofenceStrategyFactory.getStrategy(GeofenceStrategyFactory.SHIFT_EVENT)
                    .execute(2, param);

        }
    }

    private void performCheckIn(ShiftMessage shiftMessage) {
        if (shiftMessage != null){
            Log.d(TAG,"performCheckIn: " + shiftMessage.getHubName());
            // The entry parameters are likewise built fresh from the message, with the check-in
            // URL as callback.
            GeofenceEventParam param = ShiftGeofenceBuilder.createEnterEventParams(shiftMessage);
            // 1 = evento de entrada
            GeofenceStrategyFactory.getStrategy(GeofenceStrategyFactory.SHIFT_EVENT)
                    .execute(1, param);
        }
    }

    public static class Holder {
        public static final ShiftGeofenceUtils instance = new ShiftGeofenceUtils();
    }

}
