package br.com.solvovia.ilocate.app.controller.activity;

import android.view.View;

class ScheduleViewActivity$1 implements View.OnClickListener {
    final ScheduleViewActivity activity;

    ScheduleViewActivity$1(ScheduleViewActivity scheduleViewActivity) {
        this.activity = scheduleViewActivity;
    }

    @Override
    public void onClick(View v) {
        // Uses the activity's back handling, so any override there also applies to this click.
        this.activity.onBackPressed();
    }
}
