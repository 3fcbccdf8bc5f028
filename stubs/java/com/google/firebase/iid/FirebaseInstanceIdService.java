// Stand-in for Firebase's FirebaseInstanceIdService (needs Play services here): a service the app overrides.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public FirebaseInstanceIdService() {
        super();
    }

    public void onTokenRefresh() {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
