package br.com.solvovia.ilocate.app.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts only when a login bean is stored. With none saved, the broadcast is ignored.
        if(SharedPreferencesManager.shared().getLoginBean() != null) {
            SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString();
            context.getString(R.string.google_project_id);
        }
    }
}
