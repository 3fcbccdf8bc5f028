/*
 * Tracks the activity in front: it is set on resume and cleared on pause or destroy, so
 * getCurrentActivity returns null between activities. The Application must register it to receive
 * these calls, and only the resume, pause and destroy callbacks do any work.
 */
package br.com.solvovia.ilocate.app.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the resumed activity; null while the app is in the background.
 */
public class NormemexActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only if the pausing activity is the one held, so a reference to another activity
        // set in between is kept.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Same guard as on pause, for an activity destroyed without a matching pause being seen.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
