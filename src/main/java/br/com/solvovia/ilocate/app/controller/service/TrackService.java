/*
 * Deprecated started service that, on each start command, sends the last stored location when the
 * worker is available and schedules one pulse broadcast. A simulated location switches
 * availability off and sends an availability-changed broadcast instead of the location. The delay
 * before the ACTION_PULSE_SERVER_ALARM broadcast depends on state: 10 seconds with an active job,
 * otherwise 60 seconds when MQTT is connected and 30 seconds when it is not. The running flag
 * keeps a second pulse from being scheduled while one is pending.
 */
package br.com.solvovia.ilocate.app.controller.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import br.com.solvovia.ilocate.app.business.AvailabilityBO;
import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.controller.mqtt2.MqttManager;
import br.com.solvovia.ilocate.app.model.JobListRequest;
import br.com.solvovia.ilocate.app.model.Tracking;
import br.com.solvovia.ilocate.app.util.LocationHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

@Deprecated
public class TrackService extends Service implements Runnable {
    private static final String TAG = "LocationLoggerService";

    public static final long MILLISECONDS_IN_A_DAY = 86400000;
    private static final long MIN_TIME_BW_UPDATES = 10000;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private static final long DELAY_WITHOUT_JOB = 60000;
    private static final long DELAY_WITHOUT_JOB_AND_MQTT = 30000;
    private static final long DELAY_WITH_JOB = 10000;

    private final IBinder mBinder = new LocalBinder();

    private boolean running = false;
    private PendingIntent alarmIntent;
    private Handler mHandler;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation = null;
    private Boolean isConnected = false;

    @Override
    public void onCreate() {
        // Built once and fired by each run.
        Intent intentOnAlarm = new Intent("br.com.solvovia.ilocate.app.ACTION_PULSE_SERVER_ALARM");
        alarmIntent = PendingIntent.getBroadcast(this, 0, intentOnAlarm, 0);
        // Sets up the preferences manager that executeLogger reads for the last location and the
        // job list.
        SharedPreferencesManager.initialize(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executeLogger();

        return START_STICKY;
    }

    private void executeLogger() {
        mHandler = new Handler();
        Boolean isAvailable = AvailabilityBO.shared().isAvailable();
        if (isAvailable) {
            // Only a location that is not simulated is sent.
            if (! LocationHelper.isLocationSimulated(this)) {
                Tracking tracking = SharedPreferencesManager.shared().getLastLocation();
                LocationHelper.sendSingleTracking(this, tracking);
            } else {
                // Availability is turned off and announced by broadcast so other components can
                // react.
                AvailabilityBO.shared().setAvailable(false);
                Intent availabilityRecord = new Intent();
                availabilityRecord.setAction("br.com.normemex.broadcast.availabilityChanged");
                sendBroadcast(availabilityRecord);
            }
        }

        // While a pulse is pending, later start commands still send the location but schedule no
        // second pulse.
        if (! running) {
            running = true;

            // Starts from the no-MQTT, no-job value, and each check below can only replace it. For
            // example, with MQTT connected and two active jobs, 30000 becomes 60000 and then
            // 10000.
            Long delay = DELAY_WITHOUT_JOB_AND_MQTT;
            if (MqttManager.isConnected()) {
                delay = DELAY_WITHOUT_JOB;
            }

            JobListRequest jobListRequest = SharedPreferencesManager.shared().getJobListRequest();
            if (jobListRequest != null && jobListRequest.getData() != null) {
                Integer activeJobs = JobsBO.countActiveJobs(jobListRequest.getData().getJobList());
                if (activeJobs.compareTo(0) > 0) {
                    delay = DELAY_WITH_JOB;
                }
            }

            // mHandler was created on the thread running onStartCommand, the main thread, so run
            // executes there.
            mHandler.postDelayed(this, delay);
        }

    }

    @Override
    public void run() {
        try {
            alarmIntent.send();
            // Clearing the flag after the broadcast lets the next start command schedule another
            // pulse.
            running = false;
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Binder handed out by onBind that has no methods of its own.
     */
    private class LocalBinder extends Binder {

    }
}
