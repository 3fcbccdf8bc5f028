/*
 * Broadcast receiver that, on any broadcast it gets, sets up the shared preferences manager with
 * the application context and then reads the stored login.
 */
package br.com.solvovia.ilocate.app.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used because the receiver's own context lasts only as long as
        // this call.
        SharedPreferencesManager.initialize(context.getApplicationContext());

        if(SharedPreferencesManager.shared().getLoginBean() != null) {
        }
    }
}
