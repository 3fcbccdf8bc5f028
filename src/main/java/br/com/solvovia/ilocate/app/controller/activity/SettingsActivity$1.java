package br.com.solvovia.ilocate.app.controller.activity;

import android.view.View;

class SettingsActivity$1 implements View.OnClickListener {

    final SettingsActivity activity;

    SettingsActivity$1(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        // Closes this screen through the activity's animated finish when the view is clicked.
        activity.animatedFinish();
    }
}
