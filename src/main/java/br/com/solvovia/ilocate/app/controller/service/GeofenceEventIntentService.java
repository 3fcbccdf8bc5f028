/*
 * Handles geofence transition intents on the IntentService worker thread and posts each outcome to
 * the console through EventBus. For each triggering fence it loads the parameter list saved in
 * shared preferences under the fence's request id and transition type. For each parameter it asks
 * the strategy factory for the strategy matching the parameter's action id and executes it with
 * the transition. An error event or a null intent is only reported, and no strategy runs.
 */
package br.com.solvovia.ilocate.app.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import br.com.solvovia.ilocate.app.console.ConsoleData;
import br.com.solvovia.ilocate.app.geofence.GeofenceErrorMessages;
import br.com.solvovia.ilocate.app.geofence.GeofenceEventParam;
import br.com.solvovia.ilocate.app.geofence.GeofenceStrategy;
import br.com.solvovia.ilocate.app.geofence.GeofenceStrategyFactory;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GeofenceEventIntentService extends IntentService {
    static final String TAG = "GeofenceIntentService";

    public GeofenceEventIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // One ConsoleData object serves the whole call, so every post below sends this same
        // instance.
        ConsoleData data = new ConsoleData();
        if(intent != null) {
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

            // On an error event no fence is processed: the error code is turned into readable
            // text, logged, posted, and the method returns.
            if (geofencingEvent.hasError()) {
                String errorMessage = GeofenceErrorMessages.getErrorString(this, geofencingEvent.getErrorCode());
                Log.e(TAG, errorMessage);
                data.error("Trigger", errorMessage);
                EventBus.getDefault().post(data);
                return;
            }

            for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                String requestId = geofence.getRequestId();
                // The transition type belongs to the event, so every fence in this loop gets the
                // same value.
                int event = geofencingEvent.getGeofenceTransition();

                data.success("Trigger", "event=" + event + " requestId=" + requestId);
                EventBus.getDefault().post(data);

                // A null list means no actions were saved for this fence and transition. The fence
                // is then skipped after its trigger has been posted.
                List<GeofenceEventParam> geofenceEventParams = SharedPreferencesManager.shared().getGeofenceParams(requestId, event);
                if(geofenceEventParams != null) {
                    for (GeofenceEventParam geofenceEventParam : geofenceEventParams) {
                        // The action id decides the strategy, so one fence can run several
                        // different actions, one per saved parameter.
                        GeofenceStrategy strategy = GeofenceStrategyFactory.getStrategy(geofenceEventParam.getActionId());
                        strategy.execute(event, geofenceEventParam);
                    }
                }
            }
        }
        else {
            // A null intent carries no event to read, so it is only reported to the console.
            data.error("Trigger", "Intent is null");
            EventBus.getDefault().post(data);
            return;
        }
    }
}
