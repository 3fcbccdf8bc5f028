/*
 * Shows a terms-of-use page in a WebView behind a progress overlay and records the user's
 * acceptance with a server request. onCreate wires the views and loads the URL passed in the
 * launching intent, and ChromeClient forwards load progress to setLoaderProgress, which swaps the
 * overlay for the terms at 100. The accept button calls acceptTerms, which shows the overlay again
 * and sends a GET whose answer goes to AcceptTermsOfUseListener. That listener closes the screen
 * on the success code and otherwise hides the overlay, leaving the terms up for another try.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.AnalyticsScreen;
import br.com.solvovia.ilocate.app.model.BaseRequest;
import br.com.solvovia.ilocate.app.util.AnalyticsSender;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class TermsOfUseActivity extends SouNormemexActivity {

    /**
     * Intent extra key holding the URL of the terms page; without it onCreate loads nothing into
     * the WebView.
     */
    static final String TERMS_URL_EXTRA = "TermsOfUseActivity.TERMS_URL_EXTRA";

    private View termsContainer;
    private View progressContainer;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        termsContainer = findViewById(R.id.terms_container);
        progressContainer = findViewById(R.id.progress_container);
        // The overlay starts visible and only a reported progress above 99 hides it, so the terms
        // stay covered until the page has loaded.
        progressContainer.setVisibility(View.VISIBLE);

        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        progressBar.setMax(100);
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_IN );

        WebView webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error only shows a toast with the WebView's description; the overlay and
                // progress bar are left as they are.
                Toast.makeText(TermsOfUseActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });
        webview.setWebChromeClient(new ChromeClient());
        Button acceptButton = (Button) findViewById(R.id.accept_terms_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptTerms();
            }
        });

        if(getIntent().hasExtra(TERMS_URL_EXTRA)){
            String termsUrl = getIntent().getStringExtra(TERMS_URL_EXTRA);
            webview.loadUrl(termsUrl);
        }
    }

    private void acceptTerms(){
        progressContainer.setVisibility(View.VISIBLE);
        // Assumes a login bean with its data is already stored, since the worker id read through
        // that chain is built into the accept URL.
        String url = RequestHelper.buildTermsOfUseAcceptUrl(SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId());
        // The listener implements both Volley callbacks, and its outcome decides whether the
        // screen closes or the overlay is hidden again.
        RequestHelper.shared().shortStringGetRequest(url, new AcceptTermsOfUseListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsSender.sendScreenView(AnalyticsScreen.TermsOfUse,this);
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }

    protected void setLoaderProgress(int newProgress) {
        progressBar.setProgress(newProgress);
        // The bar runs 0 to 100 (setMax above), so only 100 passes this test; 99 keeps the overlay
        // up and 100 shows the terms.
        if (newProgress > 99){
            termsContainer.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Any error, a null body or a code other than "001" hides the overlay and shows the error, so
     * the user can accept again. Only "001" closes the screen.
     */
    private class AcceptTermsOfUseListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            acceptFailed();
        }

        @Override
        public void onResponse(String s) {
            if(s == null){
                acceptFailed();
            }else {
                BaseRequest response = GsonHelper.getInstance().parseString(s, BaseRequest.class);
                // The null checks let a body that cannot be parsed, or one with no code, fall
                // through to the error.
                if(response != null && response.getCode() != null && response.getCode().equals(Constants.CODE_SUCCESS)){
                    finish();
                }else {
                    acceptFailed();
                }
            }
        }

        private void acceptFailed() {
            progressContainer.setVisibility(View.GONE);
            Toast.makeText(TermsOfUseActivity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Each progress report from the page load drives the bar and, at 100, the reveal in
            // setLoaderProgress.
            setLoaderProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }


}
