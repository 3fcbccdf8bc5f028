package br.com.solvovia.ilocate.app.controller.activity;

import android.content.DialogInterface;
import android.content.Intent;

class ScheduleCreatorActivity$2 implements DialogInterface.OnClickListener {
    final ScheduleCreatorActivity activity;

    ScheduleCreatorActivity$2(ScheduleCreatorActivity scheduleCreatorActivity) {
        this.activity = scheduleCreatorActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starts ScheduleActivity and then finishes this screen, so this screen is not left in
        // place behind it.
        Intent mainIntent = new Intent(this.activity, ScheduleActivity.class);
        mainIntent.setFlags(335577088);
        this.activity.startActivity(mainIntent);
        // The finish comes after startActivity so the next screen is already requested when this
        // one closes.
        this.activity.finish();
    }
}
