/*
 * Keeps a foreground service alive with a partial wake lock and runs a repeating task on its own
 * HandlerThread. Each pass sends the newest tracking unless a mock location is enabled. It then
 * posts a MockLocationEvent telling subscribers which case held, and reposts itself with a delay
 * chosen from the stored job list and the MQTT state. onCreate sets up the thread, handler and
 * notification before any start command can begin the loop. The running flag keeps repeated start
 * commands from posting a second loop.
 */
package br.com.solvovia.ilocate.app.controller.service;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.controller.activity.SplashActivity;
import br.com.solvovia.ilocate.app.controller.mqtt2.MqttManager;
import br.com.solvovia.ilocate.app.controller.tracking.MockLocationEvent;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingManager;
import br.com.solvovia.ilocate.app.model.JobListRequest;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import org.greenrobot.eventbus.EventBus;

public class TrackingDeliveryService extends Service implements Runnable {

    /**
     * Delays in milliseconds: 60 s with MQTT connected and no active job, 10 s with any active
     * job, 30 s with neither.
     */
    private final static long DELAY_WITHOUT_JOB = 1000 * 60;
    private final static long DELAY_WITH_JOB = 1000 * 10;
    private final static long DELAY_WITHOUT_JOB_AND_MQTT = 1000 * 30;

    public static final int NOTIFICATION_ID = 2512;
    private static final String CHANNEL_ID = "br.com.solvovia.ilocate.notification.CHANNEL_ID_FOREGROUND";

    /**
     * Set by execute; scheduleItself reposts the task only while it is true.
     */
    private boolean running;
    private HandlerThread thread;
    private Handler handler;
    private PowerManager.WakeLock wakeLock;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        thread = new HandlerThread("TrackingDeliveryService");

        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
        wakeLock.acquire();
        // The thread must be started before getLooper, which waits until the thread's looper is
        // prepared; every pass then runs off the main thread.
        thread.start();

        Looper looper = thread.getLooper();
        handler = new Handler(looper);

        startForeground(NOTIFICATION_ID, foregroundify(getApplicationContext()).build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without this check each extra start command would post another copy of run, and the
        // passes would multiply.
        if (!running) {
            execute();
        }

        // Sticky, so the system recreates the service after killing it and delivers a start
        // command again, which restarts the loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops any pass still queued before the wake lock is let go.
        thread.quit();
        wakeLock.release();

        stopForeground(true);
        super.onDestroy();
    }

    private void execute() {
        running = true;
        handler.post(this);
    }

    private void scheduleItself() {
        if (running) {

            // Initialised with the application context on each pass before shared() is read.
            SharedPreferencesManager.initialize(getApplicationContext());
            // Delay when no job is active, for example 60000 ms while MQTT is connected and 30000
            // ms while it is not.
            Long delay = MqttManager.isConnected() ? DELAY_WITHOUT_JOB : DELAY_WITHOUT_JOB_AND_MQTT;

            JobListRequest jobListRequest = SharedPreferencesManager.shared().getJobListRequest();

            // A missing request or data keeps the MQTT-based delay; a count above zero shortens it
            // to 10000 ms whatever the MQTT state.
            if (jobListRequest != null && jobListRequest.getData() != null) {
                Integer activeJobs = JobsBO.countActiveJobs(jobListRequest.getData().getJobList());

                if (activeJobs.compareTo(0) > 0) {
                    delay = DELAY_WITH_JOB;
                }
            }

            handler.postDelayed(this, delay);
        }
    }

    @Override
    public void run() {
        if (!TrackingManager.isMockLocationEnabled(this)) {
            TrackingManager.sendNewestTracking(this);
            EventBus.getDefault().post(new MockLocationEvent(false));
        } else {
            EventBus.getDefault().post(new MockLocationEvent(true));
        }

        // Rescheduling last means the next delay is counted from the end of this pass.
        scheduleItself();
    }

    /**
     * Builds the ongoing notification from a context alone, with no service instance needed.
     * Tapping it opens SplashActivity in a fresh task. On Android O and later a channel is
     * required, so the low-importance channel is ensured first.
     */
    public static NotificationCompat.Builder foregroundify(Context context) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.touch_to_open_app));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prepareChannel(context.getApplicationContext(), CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
            mBuilder.setChannelId(CHANNEL_ID);
        }

        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent,
        // updated in place.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        return mBuilder;
    }

    /**
     * Creates the channel only when none with this id exists, so the name, description and
     * importance given here take effect only on first creation.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void prepareChannel(Context context, String id, int importance) {
        String name = context.getString(R.string.app_name);
        String description = context.getString(R.string.touch_to_open_app);

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            NotificationChannel nChannel = nm.getNotificationChannel(id);

            if (nChannel == null) {
                nChannel = new NotificationChannel(id, name, importance);

                nChannel.setDescription(description);
                nm.createNotificationChannel(nChannel);
            }
        }
    }
}
