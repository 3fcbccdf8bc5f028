/*
 * Uploads queued files to S3 one at a time from a service that runs in the foreground on newer
 * Android versions. The Application object must implement S3Listener and acts as the queue.
 * onStartCommand starts a polling loop that spawns a worker thread every 15 seconds, and that
 * thread uploads the head of the queue unless the queue is empty or an upload is under way. The
 * volatile uploading flag is set before an upload and cleared by its callbacks. A static started
 * flag keeps repeated start commands from creating a second polling loop.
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
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import br.com.solvovia.ilocate.app.R;
import br.com.normemex.module.s3.S3Manager;
import br.com.normemex.module.s3.listener.OnS3UploadListener;
import br.com.normemex.module.storage.database.model.S3;

import java.io.File;

public class S3UploadService extends Service implements Runnable {
    /**
     * Set from the Application on each start command, then read by worker threads and by upload
     * callbacks.
     */
    private S3Listener s3Listener;

    private Thread worker;

    private final int DELAY_5SEG = 5000;
    private final int DELAY_10SEG = 10000;
    private final int DELAY_15SEG = 15000;
    private final int DELAY_1MIN = 60000;

    /**
     * Static, so it holds across service instances in the process. onDestroy clears it so a later
     * instance starts polling again.
     */
    private static boolean started = false;
    /** Set while an upload is under way, so a poll does not send the same head again. */
    private volatile boolean uploading = false;
    /**
     * Created with the service on the main thread, so the polling re-posts run on the main looper.
     */
    private final Handler handler = new Handler();

    public S3UploadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From API 26 (one above N_MR1) the service goes to the foreground, reusing
        // TrackingDeliveryService's notification id and notification.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            startForeground(TrackingDeliveryService.NOTIFICATION_ID, TrackingDeliveryService.foregroundify(getApplicationContext()).build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping all pending callbacks ends the 15-second re-post chain. Resetting started lets
        // the next instance start polling.
        handler.removeCallbacksAndMessages(null);
        started = false;

        // Only the most recent worker is interrupted. The interrupt just sets its flag, which the
        // worker checks once before it uploads.
        if (worker != null && worker.isAlive()) {
            try {
                worker.interrupt();
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command fails with ClassCastException unless the Application implements
        // S3Listener.
        if (!(getApplication() instanceof S3Listener)) {
            throw new ClassCastException("Application must implement S3Listener interface");
        } else {
            s3Listener = (S3Listener) getApplication();
            if (! started) {
                startPooling();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, and that runs
        // this method and the poll again.
        return START_STICKY;
    }

    @Override
    public void run() {
        // Fires the S3_ALARM broadcast through a PendingIntent. If sending throws, this same
        // runnable is posted again after 15 seconds.
        Intent intentOnAlarm = new Intent("br.com.normemex.broadcast.S3_ALARM");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intentOnAlarm, 0);
        try {
            alarmIntent.send();
        } catch (Exception e) {
            // Retry the broadcast later
            new Handler().postDelayed(this, DELAY_15SEG);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Each call sets started, starts one short-lived worker and posts itself again 15 seconds
     * later. Polling therefore goes on until onDestroy clears the handler.
     */
    private void startPooling() {
        started = true;

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty queue, or an upload still under way, makes this pass do nothing.
                if (! uploading && ! s3Listener.isEmpty()) {
                    // Thread.interrupted reads and clears the worker's interrupt flag, and an
                    // interrupted worker skips the upload.
                    if (Thread.interrupted()) {

                    } else {
                        startUpload();
                    }
                }
            }
        });
        worker.start();

        // The Handler uses the looper of the thread that created the service: the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPooling();
            }
        }, DELAY_15SEG);
    }

    /**
     * Runs on the worker thread. The result arrives later through the listener callbacks, which is
     * why uploading stays set after this method returns.
     */
    private void startUpload() {
        try {
            S3Manager s3 = new S3Manager();
            // Only position zero is read, so later jobs wait until the head has left the queue.
            final S3 job = s3Listener.get(0);
            // Set before the transfer starts, so a poll arriving during it sees the flag.
            // onFailed, onSuccess and the catch below clear it, but onStarted does not.
            uploading = true;

            s3.upload(this,
                    job.getToken(),
                    job.getSecret(),
                    job.getBucket(),
                    job.getPath(),
                    new File(job.getFilepath()), new OnS3UploadListener() {
                        @Override
                        public void onStarted() {

                        }

                        @Override
                        public void onFailed() {
                            // Clearing the flag lets the next 15-second poll try the same job
                            // again.
                            Log.e("S3UPLOAD", "Erro no envio da assinatura / foto");
                            uploading = false;
                        }

                        @Override
                        public void onSuccess() {
                            // A failure to remove the job is swallowed, so the flag is still
                            // cleared below.
                            try {
                                // The item sent is removed only on success. A failed item stays
                                // first and is tried again on the next poll.
                                s3Listener.remove(job);
                            } catch (Exception ex) {}
                            uploading = false;

                            if (! s3Listener.isEmpty()) {
                            }
                        }
                    });

        } catch (Exception e) {
            // Any exception while reading the job or starting the upload clears the flag so later
            // polls can try again.
            Log.e("S3UPLOAD", "Erro no envio da assinatura / foto", e);
            uploading = false;
        }
    }

    /**
     * Creates a notification channel with the given id, the app name and a touch-to-open
     * description, but only if no channel with that id exists. Channels need API 26.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void prepareChannel(Context context, String id, int importance) {
        final String appName = getString(R.string.app_name);
        String description = getString(R.string.touch_to_open_app);
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(nm != null) {
            NotificationChannel nChannel = nm.getNotificationChannel(id);

            if (nChannel == null) {
                nChannel = new NotificationChannel(id, appName, importance);
                nChannel.setDescription(description);

                nm.createNotificationChannel(nChannel);
            }
        }
    }
}
