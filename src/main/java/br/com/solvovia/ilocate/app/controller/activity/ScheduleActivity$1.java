package br.com.solvovia.ilocate.app.controller.activity;

import android.view.View;

class ScheduleActivity$1 implements View.OnClickListener {
    final ScheduleActivity activity;

    ScheduleActivity$1(ScheduleActivity scheduleActivity) {
        this.activity = scheduleActivity;
    }

    @Override
    public void onClick(View v) {
        // Closes this screen through the activity's animated finish when the view is clicked.
        this.activity.animatedFinish();
    }
}
