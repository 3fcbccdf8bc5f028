/*
 * Bound and started service that sends device state to the server again and again, with a
 * five-minute gap. The first start command calls run on the main thread. When a login is stored,
 * run sends a DeviceStateInfo through TransportFacade with this service as the listener. Both
 * onSuccess and onError call repeat, which posts run again five minutes later until onDestroy sets
 * stopped. Without a login, run schedules the retry itself. A NetworkReceiver registered in
 * onCreate starts and pauses two counters, offline time and airplane-mode time, that go into each
 * DeviceStateInfo.
 */
package br.com.solvovia.ilocate.app.controller.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.controller.transport.TransportFacade;
import br.com.solvovia.ilocate.app.controller.transport.TransportListener;
import br.com.solvovia.ilocate.app.model.DeviceStateInfo;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobListRequest;
import br.com.solvovia.ilocate.app.util.NetworkUtils;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.SimpleCounter;

public class TrackDeviceService extends Service implements Runnable, TransportListener {
    /**
     * 300000 ms, the wait between one send's result and the next run.
     */
    private static final int FIVE_MINUTES = (1000 * 60) * 5;        // 5 minutos
    private final IBinder mBinder = new LocalBinder();

    /**
     * Created in onCreate, driven by NetworkReceiver and passed into every DeviceStateInfo that
     * sendInfo builds.
     */
    private SimpleCounter offlineCounter;
    private SimpleCounter airplaneModeCounter;

    private NetworkReceiver receiver;

    /**
     * Read by repeat, so the chain ends at the first repeat call after onDestroy.
     */
    private boolean stopped = false;
    /** Set by the first start command, which begins the five-minute chain; later ones find it running. */
    private boolean started = false;

    public TrackDeviceService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w("TrackDeviceService", "Service onStartCommand");

        // Runs on the main thread, and the first start command triggers one immediate send attempt.
        if (!started) {
            started = true;
            run();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Set before unregistering, so a run or callback still pending schedules nothing further.
        stopped = true;

        // A single call removes the receiver from both filters it was registered with in onCreate.
        unregisterReceiver(receiver);

        Log.w("TrackDeviceService", "Service Destroyed");

        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        offlineCounter = new SimpleCounter("OFFCOUNTER");
        airplaneModeCounter = new SimpleCounter("AIRCOUNTER");

        // One receiver instance is registered for both connectivity and airplane-mode changes.
        receiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);

        IntentFilter planeFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        registerReceiver(receiver, planeFilter);

        Log.d(TrackDeviceService.class.getSimpleName(), "Service Created");
    }

    @Override
    public void run() {
        // Locks on the class object, so runs from any instance never overlap.
        synchronized (TrackDeviceService.class) {
            if(SharedPreferencesManager.shared() != null &&
                    SharedPreferencesManager.shared().getLoginBean() != null) {
                // The listener is this service, so the transport result comes back to onSuccess or
                // onError, and those schedule the next run.
                sendInfo(this);
            } else {
                // No transport callback will fire without a send, so the next attempt is scheduled
                // here.
                repeat();
            }
        }
    }

    private void repeat() {
        Log.w("TrackDeviceService", "Repeat called");

        // Once stopped, no further run is posted and the chain ends.
        if (stopped) {
            Log.e("TrackDeviceService", "Repeat returned");

            return;
        }

        // new Handler() binds to the calling thread's Looper, so the thread that calls repeat must
        // have one.
        new Handler().postDelayed(this, FIVE_MINUTES);      // 5 minutos

        Log.w("TrackDeviceService", "Schedule to repeat");
    }

    /**
     * Public so a client bound through LocalBinder can trigger a send with its own listener. It
     * returns the info that was sent, or null when no login is stored and nothing went out.
     */
    public DeviceStateInfo sendInfo(TransportListener listener) {
        DeviceStateInfo info = new DeviceStateInfo(TrackDeviceService.this,
                offlineCounter, airplaneModeCounter);
        if (SharedPreferencesManager.shared() != null &&
                SharedPreferencesManager.shared().getLoginBean() != null) {
            TransportFacade.sendDeviceInfo(info, listener, TrackDeviceService.this);
        } else {
            info = null;
        }

        return info;
    }

    /**
     * Each outcome of a send schedules the next attempt five minutes later.
     */
    @Override
    public void onSuccess(Object param) {
        Log.w("TrackDeviceService", "Delivered");

        repeat();
    }

    @Override
    public void onError(Throwable error) {
        // Errors are only logged. No retry comes sooner than the regular five-minute delay.
        Log.e("TrackDeviceService", "Error");

        repeat();
    }

    /**
     * Returned from onBind, so a client in the same process can reach this service instance and
     * call sendInfo.
     */
    public class LocalBinder extends Binder {
        public TrackDeviceService getService() {
            return TrackDeviceService.this;
        }
    }

    /**
     * The counters change only while the stored job list has an ongoing job. Broadcasts at other
     * times are ignored.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Count offline and airplane mode time only while a job is ongoing
            JobListRequest jobsData = SharedPreferencesManager.shared().getJobListRequest();
            if (jobsData != null && jobsData.getData() != null) {
                Job jobReceived = JobsBO.getFirstOngoingJob(jobsData.getData().getJobList());
                if (jobReceived != null) {
                    // The current state picks the action: no network starts the offline counter
                    // and a restored network pauses it. Airplane mode does the same with its own
                    // counter below.
                    if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        Log.w("OFFCOUNTER", "Received intent");

                        if (!NetworkUtils.isOnline(context)) {
                            offlineCounter.start();
                        } else {
                            offlineCounter.pause();
                        }
                    }
                    if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                        Log.w("AIRCOUNTER", "Received intent");

                        if (NetworkUtils.isAirPlaneModeOn(context)) {
                            airplaneModeCounter.start();
                        } else {
                            airplaneModeCounter.pause();
                        }
                    }
                }
            }
        }
    }
}
