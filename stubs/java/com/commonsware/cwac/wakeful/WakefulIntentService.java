// Stand-in for cwac-wakeful's WakefulIntentService (not served by any registry): an IntentService, no wake lock.
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class WakefulIntentService extends IntentService {

    public WakefulIntentService(String name) {
        super(name);
    }

    public static void sendWakefulWork(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    protected abstract void doWakefulWork(Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        doWakefulWork(intent);
    }
}
