/*
 * Keeps one high-accuracy location request registered for TrackingManager. init, or a later
 * startLocationUpdates call, replaces the registration, and isConnected reports whether the last
 * attempt got past the permission check. checkLocationSettings reads GPS and airplane-mode state
 * from the stored or application context. When either one blocks tracking, it asks the
 * BaseLocationAwareActivity in front, on the main thread, to show the matching prompt. The
 * synchronized methods share context, client and requestingUpdates.
 */
package br.com.solvovia.ilocate.app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import br.com.solvovia.ilocate.app.application.NormemexApplication;
import br.com.solvovia.ilocate.app.controller.activity.BaseLocationAwareActivity;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Singleton around the fused location client. Positions go to TrackingManager.getInstance() on the
 * main looper.
 */
public class LocationAwareUtil {

    private static final String TAG = "LocationAwareUtil";
    /**
     * The fused provider targets one fix every 10 s but may deliver them as often as every 5 s
     * when other requests produce fixes sooner.
     */
    private static final long UPDATE_INTERVAL = 10000L;
    private static final long FASTEST_UPDATE_INTERVAL = 5000L;
    /**
     * Same code BaseLocationAwareActivity uses for the settings resolution.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1001;

    private static LocationAwareUtil instance;

    private Context context;
    private FusedLocationProviderClient client;
    /**
     * True only after requestLocationUpdates returned without a SecurityException; isConnected
     * reports it.
     */
    private boolean requestingUpdates = false;

    public static synchronized LocationAwareUtil getInstance() {
        if (instance == null) {
            instance = new LocationAwareUtil();
        }
        return instance;
    }

    /**
     * Creates the client on first use and (re)starts the location updates.
     */
    public synchronized void init(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The client is created once and reused by every later restart.
        if (client == null) {
            client = LocationServices.getFusedLocationProviderClient(this.context);
        }
        startLocationUpdates();
    }

    /**
     * Before init, the application is used as context. Without the location permission nothing is
     * requested and isConnected() stays false.
     */
    public synchronized void startLocationUpdates() {
        if (client == null) {
            if (NormemexApplication.getInstance() == null) {
                Log.w(TAG, "Not initialized");
                return;
            }
            context = NormemexApplication.getInstance().getApplicationContext();
            client = LocationServices.getFusedLocationProviderClient(context);
        }
        LocationRequest request = LocationRequest.create()
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            // Removing first makes each call start from a single registration that carries the
            // current request settings.
            client.removeLocationUpdates(TrackingManager.getInstance());
            // Callbacks run on the main looper, whatever thread called this method.
            client.requestLocationUpdates(request, TrackingManager.getInstance(), Looper.getMainLooper());
            requestingUpdates = true;
        } catch (SecurityException e) {
            Log.w(TAG, "Location permission missing", e);
            // Without the permission, updates stay off until this method is called again after the
            // permission is granted.
            requestingUpdates = false;
        }
    }

    public synchronized boolean isConnected() {
        // False before any client exists and after a failed registration.
        return client != null && requestingUpdates;
    }

    /**
     * Asks the current location-aware screen to turn GPS on or airplane mode off. Does nothing
     * when no such screen is in front.
     */
    public void checkLocationSettings() {
        // Before init the stored context is null, so the application is used; without either,
        // nothing is checked.
        final Context ctx = context != null ? context : NormemexApplication.getInstance();
        if (ctx == null) {
            return;
        }
        LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // When there is no LocationManager, GPS is treated as on.
        final boolean gpsOff = manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final boolean airplaneOn = NetworkUtils.isAirPlaneModeOn(ctx);
        // With GPS on and airplane mode off, nothing is posted.
        if (!gpsOff && !airplaneOn) {
            return;
        }
        // Called from the tracking thread; the dialogs must be shown on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NormemexApplication application = NormemexApplication.getInstance();
                Activity current = application != null ? application.getCurrentActivity() : null;
                // The front activity is read when the runnable runs, not when the check ran, so a
                // screen change in between is caught here.
                if (!(current instanceof BaseLocationAwareActivity) || current.isFinishing()) {
                    return;
                }
                BaseLocationAwareActivity activity = (BaseLocationAwareActivity) current;
                // The two prompts are independent, so both can appear when GPS is off and airplane
                // mode is on.
                if (gpsOff) {
                    activity.enforceLocationSettings(buildSettingsStatus(ctx));
                }
                if (airplaneOn) {
                    activity.showLocationErrorDialog();
                }
            }
        });
    }

    /**
     * A RESOLUTION_REQUIRED status whose resolution opens the location settings screen.
     */
    private static Status buildSettingsStatus(Context ctx) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23; setting it there also meets newer releases that
        // require an explicit mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // FLAG_UPDATE_CURRENT with this fixed request code makes repeated calls reuse one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, REQUEST_CHECK_SETTINGS, intent, flags);
        // The activity's enforceLocationSettings receives this as if the settings check had asked
        // for a resolution.
        return new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location is off", pendingIntent);
    }
}
