/*
 * Sends screen views, events and non-fatal exceptions to Google Analytics through one lazily
 * created Tracker. Each sender calls getDefaultTracker. On first use it builds the tracker from
 * the global_tracker XML configuration, makes sure SharedPreferencesManager is initialized, and
 * stamps the tracker with device fields. Later calls reuse the same instance, held in a static
 * field.
 */
package br.com.solvovia.ilocate.app.util;

import android.content.Context;
import android.os.Build;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.AnalyticsEvent;
import br.com.solvovia.ilocate.app.model.AnalyticsScreen;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsUtils {

    /**
     * Null until the first getDefaultTracker call, then reused; this class never resets it.
     */
    private static Tracker mTracker;

    private static Tracker getDefaultTracker(Context context) {

        if (mTracker == null) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            mTracker = analytics.newTracker(R.xml.global_tracker);

            // Initializing the preferences manager is a side effect of the first analytics call,
            // done only if it has not already been initialized.
            if (!SharedPreferencesManager.isInitialized()) {
                SharedPreferencesManager.initialize(context);
            }

            // Fields set on the tracker go with every later hit, so the Android release, maker and
            // model, and SDK level tag every screen view, event and exception.
            mTracker.set("Android", android.os.Build.VERSION.RELEASE);
            mTracker.set("Phone", Build.MANUFACTURER + " " + Build.MODEL);
            mTracker.set("API", Integer.toString(Build.VERSION.SDK_INT));
        }

        return mTracker;
    }

    /**
     * Advertising-id collection is enabled on the shared tracker, so it also applies to hits sent
     * afterwards by the other methods.
     */
    public static void enableAdIdCollection(Context context){
        Tracker defaultTracker = getDefaultTracker(context);
        defaultTracker.enableAdvertisingIdCollection(true);
    }

    static void trackScreenView(AnalyticsScreen screen, Context context) {
        Tracker defaultTracker = getDefaultTracker(context);

        if (defaultTracker != null) {
            // The screen name is stored on the tracker, not just on this hit, so later hits carry
            // it until another screen is tracked.
            defaultTracker.setScreenName(screen.getRawValue());
            defaultTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    static void fireEvent(AnalyticsEvent event, Context context) {
        Tracker defaultTracker = getDefaultTracker(context);

        if (defaultTracker != null) {
            HitBuilders.EventBuilder eventBuilder =
                    new HitBuilders.EventBuilder().setCategory(
                            event.getCategory().getRawValue());

            // Only the category is required; action, label and value are added only when non-null,
            // so missing parts are left out of the hit instead of being sent empty.
            if (event.getAction() != null)
                eventBuilder.setAction(event.getAction());

            if (event.getLabel() != null)
                eventBuilder.setLabel(event.getLabel());

            if (event.getValue() != null)
                eventBuilder.setValue(event.getValue());

            defaultTracker.send(eventBuilder.build());
        }
    }

    static void sendException(Context context, Throwable exception) {
        Tracker defaultTracker = getDefaultTracker(context);

        // Returns without sending anything when the exception or the context is null.
        if (defaultTracker == null ||
                exception == null || context == null) {
            return;
        }

        try {
            // The parser builds a short description from the current thread name and the
            // throwable; the null argument supplies no extra package list.
            StandardExceptionParser exceptionParser = new StandardExceptionParser(context, null);

            // Every report from this method is marked non-fatal.
            HitBuilders.ExceptionBuilder exceptionBuilder =
                    new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    exceptionParser.getDescription(Thread.currentThread().getName(), exception))
                            .setFatal(false);

            defaultTracker.send(exceptionBuilder.build());

        } catch(Exception ex) {
            // A failure while building or sending the report goes to Crashlytics instead of
            // propagating to the caller.
            Crashlytics.logException(ex);
        }
    }

}
