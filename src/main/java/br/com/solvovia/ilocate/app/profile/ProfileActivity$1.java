package br.com.solvovia.ilocate.app.profile;

import android.view.View;

/**
 * Makes a view click act like the Back button for ProfileActivity.
 */
class ProfileActivity$1 implements View.OnClickListener {
    final /* synthetic */ ProfileActivity this$0;

    ProfileActivity$1(ProfileActivity activity) {
        this.this$0 = activity;
    }

    public void onClick(View v) {
        this.this$0.onBackPressed();
    }
}
