/*
 * Broadcast receiver whose onReceive takes no action for any intent it is given.
 */
package br.com.solvovia.ilocate.app.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MqttActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
