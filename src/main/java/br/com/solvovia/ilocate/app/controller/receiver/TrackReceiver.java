package br.com.solvovia.ilocate.app.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.solvovia.ilocate.app.util.OauthToMqttChoreographer;

public class TrackReceiver extends BroadcastReceiver {
    private static final String TAG = TrackReceiver.class.getSimpleName();

    public static final String ACTION_PULSE_SERVER_ALARM = "br.com.solvovia.ilocate.app.ACTION_PULSE_SERVER_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String act = intent.getAction();

        // Only boot completion starts the sequence. Any exception is caught and logged so the
        // receiver does not fail at boot.
        if(Intent.ACTION_BOOT_COMPLETED.equals(act)) {
            try {
                OauthToMqttChoreographer.startSequence(context);
            } catch (Exception e) {
                Log.e(TAG, "Tracking not started at boot", e);
            }
        }
    }
}
