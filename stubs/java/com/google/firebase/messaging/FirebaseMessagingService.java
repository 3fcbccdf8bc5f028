// Stand-in for Firebase Messaging's service (needs Play services here): the host delivers data messages to it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Nothing here calls onMessageReceived: the host calls it with a RemoteMessage, as Play services would. */
public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
        super();
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
