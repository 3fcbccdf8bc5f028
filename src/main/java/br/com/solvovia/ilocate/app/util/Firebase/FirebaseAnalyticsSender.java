/*
 * Sends analytics events to Firebase Analytics through static helpers. Each helper gets the
 * FirebaseAnalytics instance for the given context and logs one event built from a Bundle. Login
 * and drawer selections use Firebase's predefined event and parameter names. sendEvent turns an
 * AnalyticsEvent's category into a custom event name and adds its action and label as parameters.
 */
package br.com.solvovia.ilocate.app.util.Firebase;

import android.content.Context;
import android.os.Bundle;

import br.com.solvovia.ilocate.app.model.AnalyticsEvent;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsSender {

    public static void sendLogin(Context context) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        // The login event always carries the fixed method value "Regular", whatever way the user
        // signed in.
        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "Regular");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    public static void sendDrawerMenuAction(String menuItemName, Context context) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Drawer Action");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, menuItemName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public static void sendEvent(AnalyticsEvent event, Context context) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();

        // Action and label are optional, and a null one is left out of the bundle. Spaces are
        // stripped, so "Open Menu" is sent as "OpenMenu".
        if (event.getAction() != null) {
            bundle.putString("Action", event.getAction().replace(" ", ""));
        }

        if (event.getLabel() != null) {
            bundle.putString("Label", event.getLabel().replace(" ", ""));
        }

        // The event name is the category's raw value with spaces removed. The category must be
        // non-null because it is dereferenced here without a check.
        mFirebaseAnalytics.logEvent(event.getCategory().getRawValue().replace(" ", ""), bundle);
    }
}
