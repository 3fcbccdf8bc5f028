/*
 * Restarts the MQTT connection when the app's MQTT_IS_DOWN broadcast arrives, unless the manager
 * reports a live or pending connection.
 */
package br.com.solvovia.ilocate.app.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.solvovia.ilocate.app.controller.mqtt2.MqttManager;

public class MqttCrashReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d("SRMQTT", "MqttCrashReceiver");

        if (action.equals("br.com.solvovia.ilocate.app.MQTT_IS_DOWN")) {
            Log.w("SRMQTT", "Broadcast caught the mqtt failure");
            // Both checks keep a second start from running while a connection is up or still being
            // set up.
            if (!MqttManager.isConnected() && !MqttManager.isConnecting()) {
                Log.w("SRMQTT", "RECEIVER attempt to restart");
                MqttManager.start(context);
            }
        }
    }
}
