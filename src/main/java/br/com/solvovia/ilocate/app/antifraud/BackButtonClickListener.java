/*
 * Returns to the previous screen by delegating a click to the activity's own back handling.
 */
package br.com.solvovia.ilocate.app.antifraud;

import android.view.View;

class BackButtonClickListener implements View.OnClickListener {
    final AntiFraudActivity activity;

    BackButtonClickListener(AntiFraudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
