// Stand-in for the old GCM client library (gcm.jar, not served by any registry): registration is made locally.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * register() makes a new id, keeps it in SharedPreferences and starts the app's GCMBaseIntentService
 * subclass with a REGISTRATION intent, as GCM would. That service is the one the manifest declares
 * with an intent-filter for the REGISTRATION action (found through the PackageManager).
 */
public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private static final String TAG = "GCMRegistrar";
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device can register here: there is no Google service to check for. */
    public static void checkDevice(Context context) {
    }

    /** Throws when the manifest has no service for the REGISTRATION action in this package. */
    public static void checkManifest(Context context) {
        if (findService(context) == null) {
            throw new IllegalStateException("No service of package " + context.getPackageName()
                    + " has an intent-filter for " + ACTION_REGISTRATION);
        }
    }

    /** The stored id, or "" when this app is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id given");
        }
        String id = "local-" + UUID.randomUUID().toString();
        prefs(context).edit().putString(KEY_REG_ID, id).commit();

        ComponentName service = findService(context);
        if (service == null) {
            Log.w(TAG, "No service to deliver the registration to");
            return;
        }
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setComponent(service);
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.startService(intent);
    }

    private static ComponentName findService(Context context) {
        Intent probe = new Intent(ACTION_REGISTRATION);
        probe.setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(probe, 0);
        if (found == null || found.isEmpty() || found.get(0).serviceInfo == null) {
            return null;
        }
        ServiceInfo info = found.get(0).serviceInfo;
        return new ComponentName(info.packageName, info.name);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
