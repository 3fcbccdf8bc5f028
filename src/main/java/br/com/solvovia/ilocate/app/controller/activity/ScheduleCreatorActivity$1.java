package br.com.solvovia.ilocate.app.controller.activity;

import android.view.View;

class ScheduleCreatorActivity$1 implements View.OnClickListener {
    final ScheduleCreatorActivity activity;

    ScheduleCreatorActivity$1(ScheduleCreatorActivity scheduleCreatorActivity) {
        this.activity = scheduleCreatorActivity;
    }

    @Override
    public void onClick(View v) {
        // Uses the activity's back handling, so any override there also applies to this click.
        this.activity.onBackPressed();
    }
}
