// Stand-in for Localytics' MessagingListenerAdapter (SDK not served by any registry): hooks the app may override.
package com.localytics.android;

import android.support.v4.app.NotificationCompat;

public class MessagingListenerAdapter {

    public NotificationCompat.Builder localyticsWillShowPushNotification(NotificationCompat.Builder builder,
                                                                        PushCampaign campaign) {
        return builder;
    }
}
