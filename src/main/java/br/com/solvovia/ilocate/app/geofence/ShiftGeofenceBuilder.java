package br.com.solvovia.ilocate.app.geofence;

import android.content.Context;

import br.com.solvovia.ilocate.app.model.mqtt.ShiftMessage;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe responsável por manipular objetos da classe {@link SouNormemexGeofence} relacionados ao ShiftHub.
 */

public class ShiftGeofenceBuilder {

    /**
     * Através dos parâmetros passados como {@link ShiftMessage}, criar um objeto {@link SouNormemexGeofence} e sua {@link GeofenceEventParam} correspondente.
     * @param context
     * @param shiftMessage
     * @param received
     * @return
     */
    public static SouNormemexGeofence createGeofence(Context context, ShiftMessage shiftMessage, Long received) {
        // Looked up by the shift's external id, not by the stored id.
        SouNormemexGeofence geo = SharedPreferencesManager.shared().findGeofence(null, shiftMessage.getId());

        List<GeofenceEventParam> eventParams = null;
        // Only a geofence already registered with the system is reused as found. Otherwise a new
        // object with id 0 is built, so createGeofence saves it along with fresh event params.
        if (geo == null || !geo.isCreated()) {
            geo = new SouNormemexGeofence();
            geo.setExternalId(shiftMessage.getId());
            geo.setLatitude(shiftMessage.getLat());
            geo.setLongitude(shiftMessage.getLon());
            geo.setRadius(shiftMessage.getRadius());
            geo.setReceived(received);
            geo.setExpiration(shiftMessage.getTimeTo());
            //All shift events : EXIT & ENTER
            geo.setEventTypes(SouNormemexGeofence.Event.ENTER, SouNormemexGeofence.Event.EXIT);
            eventParams = createEventParams(shiftMessage);
        }
        // For a reused, created geofence eventParams is still null, so createGeofence only
        // re-registers it.
        GeofenceUtils.getInstance().createGeofence(context, geo, eventParams);
        return geo;
    }

    /**
     * Através dos parâmetros passados como {@link ShiftMessage}, criar um objeto {@link GeofenceEventParam} de entrada na Geofence.
     * @param shiftMessage
     * @return
     */
    public static GeofenceEventParam createEnterEventParams(ShiftMessage shiftMessage) {
        GeofenceEventParam enter = new GeofenceEventParam(
                SouNormemexGeofence.Event.ENTER, GeofenceStrategyFactory.SHIFT_EVENT);
        Map<String, String> params = new HashMap<>();
        // The strategy posts to this URL. Enter and exit differ only in this value and in the
        // event type.
        params.put("callback", Constants.URL_SHIFT_CHECKIN);
        // getHubId() and getId() must be non-null; calling toString() on null throws.
        params.put("hub_id", shiftMessage.getHubId().toString());
        params.put("shift_id", shiftMessage.getId().toString());
        enter.setParams(params);
        return enter;
    }

    /**
     * Através dos parâmetros passados como {@link ShiftMessage}, criar um objeto {@link GeofenceEventParam} de saída na Geofence.
     * @param shiftMessage
     * @return
     */
    public static GeofenceEventParam createExitEventParams(ShiftMessage shiftMessage) {
        GeofenceEventParam exit = new GeofenceEventParam(
                SouNormemexGeofence.Event.EXIT, GeofenceStrategyFactory.SHIFT_EVENT);
        Map<String, String> params = new HashMap<>();
        params.put("callback", Constants.URL_SHIFT_CHECKOUT);
        params.put("hub_id", shiftMessage.getHubId().toString());
        params.put("shift_id", shiftMessage.getId().toString());
        exit.setParams(params);

        return exit;
    }

    /**
     * Builds one enter param followed by one exit param, matching the ENTER and EXIT event types
     * set on the geofence.
     */
    private static List<GeofenceEventParam> createEventParams(ShiftMessage shiftMessage) {
        List<GeofenceEventParam> params = new ArrayList<>();
        GeofenceEventParam enter = createEnterEventParams(shiftMessage);
        params.add(enter);

        GeofenceEventParam exit = createExitEventParams(shiftMessage);
        params.add(exit);
        return params;
    }

}
