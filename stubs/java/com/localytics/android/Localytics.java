// Stand-in for the Localytics SDK (not served by any registry): records nothing and takes no push message.
package com.localytics.android;

import android.app.Application;
import android.location.Location;

import java.util.Map;

public final class Localytics {

    public enum ProfileScope {
        APPLICATION
    }

    private Localytics() {
    }

    public static void autoIntegrate(Application application) {
    }

    public static void setPushRegistrationId(String registrationId) {
    }

    public static void setMessagingListener(MessagingListenerAdapter listener) {
    }

    /** No message is a Localytics campaign here, so the app handles every one itself. */
    public static boolean handleFirebaseMessage(Map<String, String> data) {
        return false;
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
