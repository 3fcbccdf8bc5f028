/*
 * Static helpers for the app's runtime state and package data. Foreground detection relies on the
 * application object tracking a current activity. isRunning scans the running processes, and the
 * last two helpers read the app label and manifest meta-data through the PackageManager.
 */
package br.com.solvovia.ilocate.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import br.com.solvovia.ilocate.app.application.NormemexApplication;

import java.util.List;

public class ApplicationState {
    private static final String TAG = ApplicationState.class.getSimpleName();

    /**
     * Returns null when ctx or its application context is null. The cast requires the application
     * class to be NormemexApplication, otherwise it throws ClassCastException.
     */
    public static Activity getCurrentActivity(Context ctx)
    {
        Activity currentActivity = null;
        if (ctx != null && ctx.getApplicationContext() != null)
        {
            NormemexApplication application = (NormemexApplication) ctx.getApplicationContext();
            currentActivity = application.getCurrentActivity();
        }
        return currentActivity;
    }

    /**
     * Foreground here means the application reports a current activity. It is false when ctx is
     * null or no activity is recorded.
     */
    public static boolean isForeground(Context ctx)
    {
        Activity activity = getCurrentActivity(ctx);
        return activity != null;
    }


    /**
     * Compares packageName with each running process name and with every package hosted in that
     * process, returning true on the first match.
     */
    public static boolean isRunning(Context context, String packageName)
    {
        boolean result = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if(procInfos != null)
        {
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos)
            {
                if (processInfo.processName.equals(packageName))
                {
                    return true;
                }
                for(String pkg : processInfo.pkgList)
                {
                    if(pkg.equals(packageName))
                    {
                        return true;
                    }
                }
            }
            // Reached only after the whole list has been scanned without a match.
            result = false;
        }
        return result;
    }

    /**
     * Returns null when context or info is null; otherwise returns the label, or a shortened
     * package name.
     */
    public static String getAppName(Context context, ApplicationInfo info)
    {
        String appName = null;
        if (context != null && info != null)
        {
            final PackageManager packageManager = context.getPackageManager();
            appName = (String) packageManager.getApplicationLabel(info);
            // Without a label the package manager gives the package name itself.
            if (appName == null || appName.equals(info.packageName))
            {
                // Keeps the text after the last dot; for example, "a.b.tools" gives "tools". A
                // name with no dot is kept whole, because lastIndexOf returns -1 and the substring
                // starts at 0.
                appName = info.packageName.substring(info.packageName.lastIndexOf('.') + 1, info.packageName.length());
            }
        }
        return appName;
    }

    /**
     * Reads one entry from the application's manifest meta-data. Returns "" when context is null,
     * the key is empty, there is no meta-data bundle, or the package lookup fails. Any stored
     * value, numbers and booleans included, is turned into text.
     */
    public static String getKeyMetaData(Context context, String key)
    {
        String resultData = "";
        if (context != null && !TextUtils.isEmpty(key))
        {
            try
            {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null)
                {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null && applicationInfo.metaData != null)
                    {
                        Bundle bundle = applicationInfo.metaData;
                        // A key missing from the bundle gives null, which String.valueOf turns
                        // into the text "null" rather than "".
                        resultData = String.valueOf(bundle.get(key));
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // Logged and swallowed, so the method still returns "".
                Log.e(TAG, "Error while loading metadata from PackageManager - NameNotFoundException", e);
            }
        }
        return resultData;
    }

}
