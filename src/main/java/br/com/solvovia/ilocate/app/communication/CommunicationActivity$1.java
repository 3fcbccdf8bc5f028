package br.com.solvovia.ilocate.app.communication;

import android.view.View;

/**
 * Routes the click to onBackPressed, so it behaves like the system Back key.
 */
class CommunicationActivity$1 implements View.OnClickListener {
    final CommunicationActivity activity;

    CommunicationActivity$1(CommunicationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
