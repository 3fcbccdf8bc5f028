// Stand-in for Firebase's FirebaseInstanceIdService (needs Play services here): a service the app overrides; the
// token event Play services send it (the host, at the app's first start) runs onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    private static final String TOKEN_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public FirebaseInstanceIdService() {
        super();
    }

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && TOKEN_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
