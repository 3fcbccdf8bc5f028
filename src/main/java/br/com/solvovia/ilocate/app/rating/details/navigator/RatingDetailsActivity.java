/*
 * Hosts the rating details screen and serves as the navigator for its presenter. onCreate takes
 * the fragment declared in the layout and gives it a presenter built from that fragment and this
 * activity. Through the navigator methods the presenter can read the worker id from the launch
 * intent, show error alerts, or open a page in WebViewActivity titled with the rating string.
 */
package br.com.solvovia.ilocate.app.rating.details.navigator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.activity.WebViewActivity;
import br.com.solvovia.ilocate.app.model.AnalyticsScreen;
import br.com.solvovia.ilocate.app.rating.details.presenter.RatingDetailsPresenter;
import br.com.solvovia.ilocate.app.rating.details.view.RatingDetailsFragment;
import br.com.solvovia.ilocate.app.util.AnalyticsSender;

/**
 * Shows the rating details of the worker given in EXTRA_WORKER_ID.
 */
public class RatingDetailsActivity extends AppCompatActivity implements IRatingDetailsNavigator {

    /**
     * Key of a String extra. A launch without it makes getWorkerId return null.
     */
    public static final String EXTRA_WORKER_ID = "RatingDetailsActivity.EXTRA_WORKER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_details);
        // The fragment comes from the layout set just above, so setContentView must run first. A
        // new presenter is set on every creation, including after rotation.
        RatingDetailsFragment fragment = (RatingDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.rating_details_fragment);
        fragment.setPresenter(new RatingDetailsPresenter(fragment, this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on each resume, so coming back from the web page counts as another screen view.
        AnalyticsSender.sendScreenView(AnalyticsScreen.RatingDetails, this);
    }

    @Override
    public String getWorkerId() {
        return getIntent().getStringExtra(EXTRA_WORKER_ID);
    }

    @Override
    public void showConnectionErrorAlert() {
        showErrorAlertWithMessage(getString(R.string.connection_error));
    }

    @Override
    public void showErrorAlertWithMessage(String message) {
        // OK only dismisses the alert, and nothing else runs when it closes.
        new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void showWebViewWithUrl(String url) {
        startActivity(new Intent(this, WebViewActivity.class)
                .putExtra(WebViewActivity.WEBVIEW_TITLE, getString(R.string.rating))
                .putExtra(WebViewActivity.WEBVIEW_URL, url));
    }
}
