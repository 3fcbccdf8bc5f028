package br.com.solvovia.ilocate.app.controller.activity;

import android.view.View;

class WebViewActivity$1 implements View.OnClickListener {
    final WebViewActivity activity;

    WebViewActivity$1(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    @Override
    public void onClick(View v) {
        // Closes this screen through the activity's animated finish when the view is clicked.
        this.activity.animatedFinish();
    }
}
