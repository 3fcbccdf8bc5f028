/*
 * On a broadcast, registers the push client again with the project id from resources and the
 * logged-in worker's id, but only when a login is stored.
 */
package br.com.solvovia.ilocate.app.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.puxxa.Puxxa;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(SharedPreferencesManager.shared().getLoginBean() != null) {
            // The worker id is turned into a string to be the identifier passed to the
            // registration.
            String workerId = SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString();
            String senderId = context.getString(R.string.google_project_id);
            // the updated app registers its push client again
            Puxxa.registrar(context, senderId, workerId);
        }
    }
}
