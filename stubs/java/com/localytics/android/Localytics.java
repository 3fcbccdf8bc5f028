// Stand-in for the Localytics SDK (not served by any registry): records nothing (logs the push token it is given);
// shows the push campaigns it is handed, through the app's messaging listener, as the SDK does.
package com.localytics.android;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class Localytics {

    public enum ProfileScope {
        APPLICATION
    }

    private static final String TAG = "Localytics";

    /**
     * What marks a push campaign: the keys the app's campaign listener reads besides "message". The app's own
     * pushes (chat messages) carry "message" alone.
     */
    private static final String[] CAMPAIGN_KEYS = {"title", "open_url", "send_to_inbox"};

    private static volatile Application application;
    private static volatile MessagingListenerAdapter messagingListener;
    private static final AtomicInteger campaigns = new AtomicInteger();

    private Localytics() {
    }

    public static void autoIntegrate(Application app) {
        application = app;
    }

    public static void setPushRegistrationId(String registrationId) {
        Log.i(TAG, "push registration id " + registrationId);
    }

    public static void setMessagingListener(MessagingListenerAdapter listener) {
        messagingListener = listener;
    }

    /**
     * A push campaign becomes a notification with the message's text, which the app's listener may change
     * before it is shown (each campaign its own). Other messages are not taken: the app handles them itself.
     */
    public static boolean handleFirebaseMessage(Map<String, String> data) {
        boolean campaign = false;
        for (String key : CAMPAIGN_KEYS) {
            campaign |= data.containsKey(key);
        }
        if (!campaign || application == null) {
            return false;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application)
                .setContentText(data.get("message")).setAutoCancel(true);
        MessagingListenerAdapter listener = messagingListener;
        if (listener != null) {
            builder = listener.localyticsWillShowPushNotification(builder, new PushCampaign());
        }
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(TAG, campaigns.incrementAndGet(), builder.build());
        return true;
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
    }

    public static void tagScreen(String screenName) {
    }

    public static void setLocation(Location location) {
    }

    public static void setProfileAttribute(String name, String value, ProfileScope scope) {
    }

    public static void deleteProfileAttribute(String name, ProfileScope scope) {
    }
}
