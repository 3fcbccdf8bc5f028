/*
 * Receives location fixes for TrackingQueue and offers static helpers for location mode,
 * mock-location detection and sending the newest fix. Mock detection first uses the newest fix's
 * own flag, then the pre-Jelly Bean MR2 system setting, then a scan of installed non-system apps
 * that request mock-location permission, less a configured whitelist. The static checkMockEnabled
 * switch gates the final verdict and stays off on rooted devices; changes to it are posted on
 * EventBus. Replies to sent fixes set the timestamp, update availability and can open the home
 * screen.
 */
package br.com.solvovia.ilocate.app.controller.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import br.com.solvovia.ilocate.app.business.AvailabilityBO;
import br.com.solvovia.ilocate.app.controller.activity.HomeActivity;
import br.com.solvovia.ilocate.app.controller.activity.NewJobActivity;
import br.com.solvovia.ilocate.app.controller.transport.TransportFacade;
import br.com.solvovia.ilocate.app.controller.transport.TransportListener;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.TrackRequest;
import br.com.solvovia.ilocate.app.model.Tracking;
import br.com.solvovia.ilocate.app.util.FabricUtil;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.LocationAwareUtil;
import br.com.solvovia.ilocate.app.util.TimezoneUtils;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationResult;
import com.localytics.android.Localytics;
import com.stericson.rootshell.RootShell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Class singleton to manager of the tracks
 */
public final class TrackingManager extends LocationCallback implements LocationListener {

    /**
     * Returned by getLocationMode; on KitKat and later the system setting is returned unchanged,
     * so these match the platform's LOCATION_MODE values.
     */
    public static final int LOCATION_MODE_OFF = 0x00;
    public static final int LOCATION_MODE_SENSORS_ONLY = 0x01;
    public static final int LOCATION_MODE_BATTERY_SAVING = 0x02;
    public static final int LOCATION_MODE_HIGH_ACCURACY = 0x03;

    /**
     * Results of getMockLocationStatus: ENABLED when the newest fix is flagged, UNKNOWN when
     * suspect apps are installed, DISABLED otherwise.
     */
    public static final int MOCK_LOCATION_ENABLED = 0x01;
    public static final int MOCK_LOCATION_DISABLED = 0x02;
    public static final int MOCK_LOCATION_UNKNOWN = 0x03;
    private static final String TAG = "TrackingManager";
    private static TrackingManager instance;
    /**
     * Set once at class load; on a rooted device it starts false, and setCheckMockEnabled cannot
     * turn it on.
     */
    private static boolean checkMockEnabled = !RootShell.isRootAvailable();

    /**
     * Only the last fix of each delivered batch reaches the queue.
     */
    @Override
    public void onLocationResult(final LocationResult locationResult) {
        // hand the latest fix to the queue
        TrackingQueue.getInstance().onLocationChanged(locationResult.getLastLocation());
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        if (locationAvailability.isLocationAvailable()) {
        }
    }

    /**
     * Unlike the callback path, this path also passes the fix to Localytics.
     */
    @Override
    public void onLocationChanged(Location location) {
        TrackingQueue.getInstance().onLocationChanged(location);
        Localytics.setLocation(location);
    }

    /**
     * Created lazily on the first call; the second null check inside the lock stops two racing
     * threads from both building an instance.
     */
    public static TrackingManager getInstance() {
        if (instance == null) {
            // To make thread safe
            synchronized (TrackingManager.class) {
                // check again as multiple threads
                // can reach above step
                if (instance == null)
                    instance = new TrackingManager();
            }
        }

        return instance;
    }

    public static int getLocationMode(Context context) {
        // -1 is returned only before KitKat, when the provider list is non-empty but names neither
        // GPS nor network.
        int locationMode = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                // phone doesn't support? let's check one by one
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Both providers on gives high accuracy, GPS alone gives sensors only, network
                // alone gives battery saving, and neither gives off.
                boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (gps_enabled && network_enabled) {
                    locationMode = TrackingManager.LOCATION_MODE_HIGH_ACCURACY;
                } else {
                    if (gps_enabled) {
                        locationMode = TrackingManager.LOCATION_MODE_SENSORS_ONLY;
                    } else {
                        if (network_enabled) {
                            locationMode = TrackingManager.LOCATION_MODE_BATTERY_SAVING;
                        } else {
                            locationMode = TrackingManager.LOCATION_MODE_OFF;
                        }
                    }
                }
            }
        } else {
            // Before KitKat the setting is a provider list; for example "gps,network" maps to
            // HIGH_ACCURACY because contains matches substrings.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            if (TextUtils.isEmpty(locationProviders)) {
                locationMode = TrackingManager.LOCATION_MODE_OFF;
            } else if (locationProviders.contains(LocationManager.GPS_PROVIDER) && locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                locationMode = TrackingManager.LOCATION_MODE_HIGH_ACCURACY;
            } else if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
                locationMode = TrackingManager.LOCATION_MODE_SENSORS_ONLY;
            } else if (locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                locationMode = TrackingManager.LOCATION_MODE_BATTERY_SAVING;
            }
        }
        return locationMode;
    }

    /**
     * Lists installed apps that request ACCESS_MOCK_LOCATION, leaving out system apps, this app
     * and, when whitelist is true, the packages in the cached app config. A failure while listing
     * is logged and returns what was collected so far.
     */
    public static ArrayList<ApplicationInfo> getMockApplicationsList(Context context, boolean whitelist) {
        ArrayList<ApplicationInfo> packageNames = new ArrayList<>();

        try {
            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            // Stays empty when whitelist is false or the config lacks a whitelist, and then no
            // package is exempt.
            List<String> allowedPackages = new ArrayList<>();

            AppConfigsRequest config = (AppConfigsRequest) LocalCache.get().peekField(PreferenceKey.APP_CONFIG, AppConfigsRequest.class);
            if (whitelist && config != null && config.getData() != null &&
                    config.getData().getServiceConfigs() != null &&
                    config.getData().getServiceConfigs().getWhitelist() != null) {
                allowedPackages = config.getData().getServiceConfigs().getWhitelist();
            }

            // The flag test catches both preinstalled and updated system apps, and skipped
            // packages avoid the per-package permission lookup.
            for (ApplicationInfo applicationInfo : packages) {
                //skip system and updated system apps
                if ((applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0 ||
                        allowedPackages.contains(applicationInfo.packageName))
                    continue;
                // A package that can no longer be found during lookup is skipped without stopping
                // the scan.
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                    // Get Permissions
                    String[] requestedPermissions = packageInfo.requestedPermissions;
                    if (requestedPermissions != null) {
                        for (int i = 0; i < requestedPermissions.length; i++) {
                            // break stops at the first match, so each app is added at most once.
                            if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION")
                                    && !applicationInfo.packageName.equals(context.getPackageName())) {
                                packageNames.add(applicationInfo);
                                break;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Ignore.
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro listagem app", e);
        }
        return packageNames;
    }

    /**
     * A fix that carries its own mock flag decides the answer. Without one, only devices below
     * Jelly Bean MR2 check the global allow-mock setting, where any value other than "0" counts as
     * on; newer devices return false.
     */
    public static boolean isMockLocationEngaged(Context context, TrackingProxy trackingProxy) {
        if (trackingProxy != null && trackingProxy.isMock() != null)
            return trackingProxy.isMock();
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
        return false;
    }

    /**
     * With an empty queue neither check runs and the result is DISABLED. The whitelist is applied
     * only on unrooted devices.
     */
    public static int getMockLocationStatus(Context context) {
        if (TrackingQueue.getInstance().getNewest() != null) {
            if (isMockLocationEngaged(context, TrackingQueue.getInstance().getNewest())) {
                Log.w("FRAUDE", "Mock 1");
                return MOCK_LOCATION_ENABLED;
            } else {
                // the whitelist is ignored on rooted devices
                boolean exclude = true;
                if (RootShell.isRootAvailable())
                    exclude = false;
                List<ApplicationInfo> mockAppsList = getMockApplicationsList(context, exclude);
                // One suspect app is enough for UNKNOWN, even when the newest fix was not flagged.
                if (mockAppsList != null && mockAppsList.size() > 0) {
                    Log.w("FRAUDE", "Mock 2");
                    return MOCK_LOCATION_UNKNOWN;
                }
            }
        }
        Log.w("FRAUDE", "No Mock");
        return MOCK_LOCATION_DISABLED;
    }

    public static boolean isMockLocationEnabled(Context context) {
        int status = getMockLocationStatus(context);
        // ENABLED and UNKNOWN both count as mocked, but only while checking is on; for example, a
        // suspect app with checking off gives false.
        return checkMockEnabled && (status == MOCK_LOCATION_ENABLED || status == MOCK_LOCATION_UNKNOWN);
    }

    /**
     * Sends only when the newest queued fix has a location and LocationAwareUtil reports a
     * connection; otherwise location updates are reinitialised and nothing is sent.
     */
    public static void sendNewestTracking(Context context) {
        Log.i("SEND", "SEND");
        final TrackingProxy newest = TrackingQueue.getInstance().getNewest();
        if (newest != null && newest.getLocation() != null && LocationAwareUtil.getInstance().isConnected()) {
            TrackingProxy older = TrackingQueue.getInstance().getOldest();
            // evaluate receives the oldest fix before translate builds the payload, so the
            // comparison always runs first.
            if (older != null)
                newest.evaluate(older);
            Tracking tracking = newest.translate(context);
            TransportFacade.sendTracking(tracking, new TrackListener(context), context);

            // check settings again
            LocationAwareUtil.getInstance().checkLocationSettings();

        } else {
            // no usable location yet, restart location updates
            LocationAwareUtil.getInstance().init(context);
        }
    }

    public static boolean isCheckMockEnabled() {
        return checkMockEnabled;
    }

    public static void setCheckMockEnabled(boolean checkMockEnabled, Context context) {
        // Root forces the flag off whatever is requested, and the recomputed verdict is posted so
        // subscribers see the change at once.
        TrackingManager.checkMockEnabled = checkMockEnabled && !RootShell.isRootAvailable();
        EventBus.getDefault().post(new MockLocationEvent(isMockLocationEnabled(context)));
    }

    /**
     * It is static, so it keeps its own context for broadcasts and activity starts. Its reply
     * handling matches TrackTask's.
     */
    private static class TrackListener implements TransportListener, Serializable {

        private Context mContext;

        TrackListener(Context context) {
            mContext = context;
        }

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

                        // A job allocation in the reply restarts HomeActivity in a cleared task
                        // unless NewJobActivity reports itself visible.
                        if (track.getData().getJobAllocationMessage() != null &&
                                !NewJobActivity.visible) {
                            Intent intent = new Intent(mContext, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);
                        }

                    }
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            // Send failures are only logged, and nothing is resent from here.
            FabricUtil.logException(error);
        }
    }
}
