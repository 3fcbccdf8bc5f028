/*
 * Acts as the process-wide Application: MultiDex is installed when the base context is attached,
 * then onCreate fetches remote config, broadcasts a location-listen intent, starts the S3 upload
 * service, registers activity lifecycle tracking, installs the EventBus, initializes helper
 * singletons and starts two config updaters. A static instance gives the rest of the app access to
 * it. It also serves as the S3Listener queue of pending uploads, keeping an in-memory list and
 * database rows in step; its queue methods are synchronized on this object. Tracking-service start
 * and stop and foreground checks also go through it.
 */
package br.com.solvovia.ilocate.app.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.application.updater.AppConfigUpdater;
import br.com.solvovia.ilocate.app.application.updater.IConfigUpdater;
import br.com.solvovia.ilocate.app.application.updater.ProfileUpdater;
import br.com.solvovia.ilocate.app.business.AvailabilityBO;
import br.com.solvovia.ilocate.app.controller.activity.HomeActivity;
import br.com.solvovia.ilocate.app.controller.service.S3Listener;
import br.com.solvovia.ilocate.app.controller.service.S3UploadService;
import br.com.solvovia.ilocate.app.controller.service.TrackingDeliveryService;
import br.com.solvovia.ilocate.app.util.FabricUtil;
import br.com.solvovia.ilocate.app.util.Firebase.RemoteConfigUtil;
import br.com.solvovia.ilocate.app.util.GoogleAnalyticsUtils;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.chat.ChatHelper;
import br.com.solvovia.ilocate.app.util.event.EventBusIndex;
import br.com.normemex.module.storage.database.DatabaseManager;
import br.com.normemex.module.storage.database.model.S3;
import br.com.normemex.module.util.LogUtils;

import com.localytics.android.Localytics;
import com.logentries.logger.AndroidLogger;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class NormemexApplication extends MultiDexApplication implements S3Listener {
    private static final int NOTIFICATION_ID = 2512;
    /**
     * Set at the start of onCreate, so getInstance returns null for any code that runs before that
     * point.
     */
    private static NormemexApplication instance;
    private static AndroidLogger sLogger;

    /**
     * In-memory copy of queued uploads; add writes to both this list and the database, and remove
     * deletes from both.
     */
    private List<S3> uploadImages = new ArrayList<>();
    private DatabaseManager dbManager;

    /**
     * Records the current activity as activities change, which the foreground checks below read.
     */
    private NormemexActivityLifecycleCallback mActivityLifecycleCallback =
            new NormemexActivityLifecycleCallback();
    /**
     * Built with values of 1 hour and 6 hours respectively; neither runs until startUpdaters is
     * called at the end of onCreate.
     */
    private IConfigUpdater appConfigsUpdater = new AppConfigUpdater(1, TimeUnit.HOURS);
    private IConfigUpdater profileUpdater = new ProfileUpdater(6, TimeUnit.HOURS);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the code that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Prepare Firebase configurations
        RemoteConfigUtil.getInstance().fetchConfigWithListener(this);
        sendBroadcast(new Intent("br.com.solvovia.ilocate.app.LOCATION_LISTEN"));

        dbManager = new DatabaseManager(this);
        // From API 26, background service starts are restricted, so startForegroundService is used
        // there; the service must then call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, S3UploadService.class));
        } else {
            startService(new Intent(this, S3UploadService.class));
        }

        // Register callbacks for lifecycle of the app
        registerActivityLifecycleCallbacks(mActivityLifecycleCallback);

        // Installs the default bus with the generated subscriber index; this has to happen before
        // anything calls EventBus.getDefault, since installing after a default exists throws.
        EventBus.builder().addIndex(new EventBusIndex()).installDefaultEventBus();

        // Initialize the RequestHelper and Analytics
        initializeInstance();

        // Start the config updaters
        startUpdaters();
    }

    private void initializeInstance() {
        SharedPreferencesManager.initialize(this);
        RequestHelper.initialize(this);
        AvailabilityBO.initialize(this);
        ChatHelper.shared().initialize(this);
        FabricUtil.initFabric(this);
        Localytics.autoIntegrate(this);
        initializeZendesk();
        GoogleAnalyticsUtils.enableAdIdCollection(this);
    }

    private void initializeZendesk() {
        ZendeskConfig.INSTANCE.init(
                getApplicationContext(),
                getString(R.string.com_zendesk_sdk_url),
                getString(R.string.com_zendesk_sdk_identifier),
                getString(R.string.com_zendesk_sdk_clientIdentifier)
        );
    }

    private void startUpdaters() {
        appConfigsUpdater.start();
        profileUpdater.start();
    }

    public static NormemexApplication getInstance() {
        return instance;
    }

    public static boolean isDebugMode() {
        return false;
    }

    /**
     * Creates the logger lazily on the first call and reuses it afterwards; if creation throws
     * IOException the error is logged and null is returned, so the next call tries again.
     */
    public static AndroidLogger getLogger(Context applicationContext) {
        if (sLogger == null) {
            try {
                sLogger = AndroidLogger.createInstance(applicationContext, false, false, false, null, 0,
                        "YOUR_LOGENTRIES_TOKEN", true);
            } catch (IOException e) {
                Log.e(NormemexApplication.class.getSimpleName(),
                        "Erro ao instanciar LogEntries", e);
            }
        }
        return sLogger;
    }

    public void startTracking() {
        Intent intent = new Intent(this, TrackingDeliveryService.class);
        startService(intent);
    }

    public void stopTracking() {
        Intent trackingService = new Intent(this, TrackingDeliveryService.class);
        stopService(trackingService);
    }

    public boolean isHomeForeground() {
        Activity currentActivity = mActivityLifecycleCallback.getCurrentActivity();

        // A null current activity means no activity is tracked as foreground, and the method
        // returns false.
        return currentActivity != null && (currentActivity instanceof HomeActivity);
    }

    public Activity getCurrentActivity() {
        return mActivityLifecycleCallback.getCurrentActivity();
    }

    public boolean isAppForeground() {
        return mActivityLifecycleCallback.getCurrentActivity() != null;
    }

    public IConfigUpdater getAppConfigsUpdater() {
        return appConfigsUpdater;
    }

    public IConfigUpdater getProfileUpdater() {
        return profileUpdater;
    }

    @Override
    public synchronized void add(S3 s3) {
        // Every addition goes to memory and to the pending table, so the upload survives in the
        // database if the memory list is lost.
        LogUtils.debug(this.getClass(), "s3 added:" + s3.getId());
        uploadImages.add(s3);
        dbManager.addS3Pendent(s3);
    }

    @Override
    public synchronized int count() {
        int size;

        // As in get(), the pending database rows (every upload added, also before a restart) win
        // when there are any; otherwise the memory list is counted.
        List<S3> s3s = dbManager.getS3Pendents();
        if (s3s != null && !s3s.isEmpty()) {
            size = s3s.size();
        } else {
            size = uploadImages.size();
        }

        return size;
    }

    /**
     * Reads from the pending database rows whenever there are any, falling back to the memory list
     * only when the row at that position is null or the table is empty; returns null when both
     * sources are empty.
     */
    @Override
    public synchronized S3 get(int position) {
        S3 s3;

        if (!isEmpty()) {
            if (!dbManager.getS3Pendents().isEmpty()) {
                s3 = dbManager.getS3Pendents().get(position);

                if (s3 == null) {
                    s3 = uploadImages.get(position);
                }
            } else {
                s3 = uploadImages.get(position);
            }
        } else {
            s3 = null;
        }

        return s3;
    }

    @Override
    public synchronized boolean isEmpty() {
        // The queue counts as empty only when both the memory list and the database pending table
        // are empty.
        return uploadImages.isEmpty() && dbManager.getS3Pendents().isEmpty();
    }

    @Override
    public synchronized void remove(S3 s3) {
        LogUtils.debug(this.getClass(), "s3 removed:" + s3.getId());
        LogUtils.debug(this.getClass(),
                "remove:memory size:" + uploadImages.size() + "|db size:" + dbManager.getS3Pendents().size());

        // The database row is deleted whether or not the item was present in memory, so items
        // loaded from the table are also cleared.
        if (uploadImages.contains(s3)) {
            uploadImages.remove(s3);
        }

        dbManager.deleteS3Pendent(s3);
    }
}
