/*
 * Opens a page inside the app, with the URL and title taken from the two intent extras declared
 * here. JavaScript is turned on and a plain WebViewClient is set. The toolbar's up arrow closes
 * the screen with a slide-out animation. Both extras are read only once, in onCreate.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.solvovia.ilocate.app.R;

/**
 * Shows the page WEBVIEW_URL inside the app, under the title WEBVIEW_TITLE.
 */
public class WebViewActivity extends SouNormemexActivity {

    /**
     * Intent extra keys the caller fills in; the title can be missing, but the URL is loaded as
     * given.
     */
    public static final String WEBVIEW_TITLE = "WebViewActivity.WEBVIEW_TITLE";
    public static final String WEBVIEW_URL = "WebViewActivity.WEBVIEW_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(WEBVIEW_TITLE));
        toolbar.setNavigationOnClickListener(new WebViewCloseListener(this));

        WebView webview = (WebView) findViewById(R.id.webview);
        // Pages that need scripts work only with JavaScript turned on.
        webview.getSettings().setJavaScriptEnabled(true);
        // links open here too, not in the browser
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra(WEBVIEW_URL));
    }

    /**
     * overridePendingTransition must follow finish to apply to this close: no enter animation, and
     * this screen slides out to the right.
     */
    void animatedFinish() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * A static class that holds the activity in a field, used as the toolbar's navigation
     * listener.
     */
    static class WebViewCloseListener implements View.OnClickListener {
        final WebViewActivity activity;

        WebViewCloseListener(WebViewActivity webViewActivity) {
            this.activity = webViewActivity;
        }

        @Override
        public void onClick(View v) {
            // Closes this screen through the activity's animated finish when the view is clicked.
            this.activity.animatedFinish();
        }
    }
}
