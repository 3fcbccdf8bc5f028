package br.com.solvovia.ilocate.app.controller.activity;

import android.view.View;

class ShiftScheduleActivity$1 implements View.OnClickListener {
    final ShiftScheduleActivity activity;

    ShiftScheduleActivity$1(ShiftScheduleActivity shiftScheduleActivity) {
        this.activity = shiftScheduleActivity;
    }

    @Override
    public void onClick(View v) {
        // Uses the activity's back handling, so any override there also applies to this click.
        this.activity.onBackPressed();
    }
}
