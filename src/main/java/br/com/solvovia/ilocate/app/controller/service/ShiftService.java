/*
 * Polls the shift status endpoint for the logged-in worker every ten minutes on a single
 * background thread. onStartCommand posts a console entry and creates the scheduled executor only
 * when none exists. run builds the URL from the stored worker id and hands the response to a
 * ShiftParser through the shared request helper. It posts a console entry for each poll, or for
 * the reason the poll was skipped. onDestroy shuts the executor down and drops it, so a later
 * start command schedules a new loop.
 */
package br.com.solvovia.ilocate.app.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import br.com.solvovia.ilocate.app.console.ConsoleData;
import br.com.solvovia.ilocate.app.controller.mqtt2.parser.ShiftParser;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ShiftService extends Service implements Runnable {
    /**
     * Interval in minutes, since it is passed to scheduleAtFixedRate with TimeUnit.MINUTES.
     */
    public static final long POLLING_DELAY = 10;
    private ScheduledExecutorService executor;

    private static boolean started = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Posted on every start command, even when the polling loop already exists.
        ConsoleData data = new ConsoleData();
        data.success("ShiftService", "Shift service started");
        EventBus.getDefault().post(data);

        // The null check keeps repeated start commands from scheduling a second loop.
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
            // With an initial delay of zero the first poll runs at once, then every 10 minutes. If
            // a run throws, the executor suppresses all later runs.
            executor.scheduleAtFixedRate(this, 0, POLLING_DELAY, TimeUnit.MINUTES);
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (executor != null) {
            // shutdown lets a poll already running finish but cancels the periodic runs still to
            // come.
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public void run() {
        // Both the login bean and its data must exist, because the worker id comes from getData().
        if (SharedPreferencesManager.shared().getLoginBean() != null &&
                SharedPreferencesManager.shared().getLoginBean().getData() != null) {
            // Thread.interrupted also clears the flag on the executor thread, so the next
            // scheduled run polls normally.
            if (! Thread.interrupted()) {
                Log.d("GEOFENCE", "Shift status called");
                Long workerId = SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId();
                String urlRequest = RequestHelper.buildShiftStatusUrl(workerId);
                Log.d("GEOFENCE", "URL: " + urlRequest);

                // The parser gets this service as its context. The request helper performs the GET
                // and passes the string response to it.
                ShiftParser parser = new ShiftParser(this);
                RequestHelper.shared().defaultStringGetRequest(urlRequest, parser);

                ConsoleData data = new ConsoleData();
                data.debug("ShiftService", "Polling");
                EventBus.getDefault().post(data);
            } else {
                ConsoleData data = new ConsoleData();
                data.error("ShiftService", "Thread interrupted");
                EventBus.getDefault().post(data);
            }
        } else {
            ConsoleData data = new ConsoleData();
            data.error("ShiftService", "Login bean null");
            EventBus.getDefault().post(data);
        }
    }
}
