/*
 * Sends one tracking record for the logged-in worker and reacts to the server's reply. run builds
 * a Tracking from the worker id and, when a Location is given, its position, accuracy, speed and
 * provider, then hands it to TransportFacade. TrackListener parses a successful reply to set the
 * timestamp, update availability, and bring HomeActivity forward when a job allocation arrives.
 * Errors are only logged.
 */
package br.com.solvovia.ilocate.app.controller.task;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import br.com.solvovia.ilocate.app.business.AvailabilityBO;
import br.com.solvovia.ilocate.app.controller.activity.HomeActivity;
import br.com.solvovia.ilocate.app.controller.activity.NewJobActivity;
import br.com.solvovia.ilocate.app.controller.transport.TransportFacade;
import br.com.solvovia.ilocate.app.controller.transport.TransportListener;
import br.com.solvovia.ilocate.app.model.TrackRequest;
import br.com.solvovia.ilocate.app.model.Tracking;
import br.com.solvovia.ilocate.app.util.FabricUtil;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.TimezoneUtils;

import java.io.Serializable;

/**
 * This class is responsible to interact with server
 *
 * @deprecated
 */
@Deprecated
public class TrackTask implements Runnable {

    private final Context mContext;
    private final Location location;

    public TrackTask(Context context, Location location) {
        mContext = context;
        this.location = location;
    }

    @Override
    public void run() {
        // Without a login bean there is no worker id to report, so nothing is sent.
        if (mContext == null || SharedPreferencesManager.shared().getLoginBean() == null)
            return;

        String workerId = SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString();
        if (workerId != null && !workerId.equals("")) {

            Tracking track = new Tracking();
            track.setWorkerId(workerId);
            // A null location still sends a record that carries only the worker id.
            if (location != null) {
                track.setLat(location.getLatitude());
                track.setLon(location.getLongitude());
                track.setAccuracy((double) location.getAccuracy());
                track.setSpeed((double) location.getSpeed());
                track.setProvider(location.getProvider());
            }

            TransportFacade.sendTracking(track, new TrackListener(), mContext);
        }

    }

    /**
     * It is an inner class, so it uses the enclosing task's context for broadcasts and for
     * starting activities.
     */
    private class TrackListener implements TransportListener, Serializable {
        @Override
        public void onSuccess(Object responseString) {
            if (responseString instanceof String) {
                TrackRequest track = GsonHelper.getInstance().parseString((String) responseString, TrackRequest.class);
                if (track != null) {
                    if (track.getTimestamp() != null) {
                        TimezoneUtils.setTimestamp(track.getTimestamp());
                    }
                    if (track.getData() != null) {

                        if (track.getData().getAvailability() != null) {
                            AvailabilityBO.shared(mContext).setAvailabilityAndBroadcast(track.getData().getAvailability(), mContext);
                        }

                        // A pending allocation opens the home screen unless NewJobActivity is
                        // already visible, so that screen is not replaced while it is shown.
                        if (track.getData().getJobAllocationMessage() != null &&
                                !NewJobActivity.visible) {
                            Intent intent = new Intent(mContext, HomeActivity.class);
                            // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK
                            // removes the existing back stack so HomeActivity is left as the only
                            // screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);
                        }

                    }
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            FabricUtil.logException(error);
        }
    }
}
