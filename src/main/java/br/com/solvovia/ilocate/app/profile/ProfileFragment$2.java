package br.com.solvovia.ilocate.app.profile;

import android.view.View;

class ProfileFragment$2 implements View.OnClickListener {
    final /* synthetic */ ProfileFragment this$0;

    ProfileFragment$2(ProfileFragment fragment) {
        this.this$0 = fragment;
    }

    public void onClick(View v) {
        // get() may return null. The click is then ignored.
        if (this.this$0.listener.get() != null) {
            ((OnEditListener) this.this$0.listener.get()).onEditPersonalData();
        }
    }
}
