package br.com.solvovia.ilocate.app.controller.activity;

import android.view.View;

class MapActivity$2 implements View.OnClickListener {
    final MapActivity activity;

    MapActivity$2(MapActivity mapActivity) {
        this.activity = mapActivity;
    }

    @Override
    public void onClick(View v) {
        // Closes this screen through the activity's animated finish when the view is clicked.
        this.activity.animatedFinish();
    }
}
