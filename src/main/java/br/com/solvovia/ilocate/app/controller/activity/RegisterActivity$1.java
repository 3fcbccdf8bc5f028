package br.com.solvovia.ilocate.app.controller.activity;

import android.view.View;

class RegisterActivity$1 implements View.OnClickListener {
    final RegisterActivity activity;

    RegisterActivity$1(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public void onClick(View v) {
        // Behaves like the system back key for this screen.
        this.activity.onBackPressed();
    }
}
