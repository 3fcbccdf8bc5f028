/*
 * Shows the worker's deliveries, whose list comes from the activity_jobs layout. It sets its own
 * title and back icon, and reports a JobList screen view on every resume. Both the toolbar's back
 * icon and the system back button close it through animatedFinish, so either way the screen slides
 * out to the right.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.AnalyticsScreen;
import br.com.solvovia.ilocate.app.util.AnalyticsSender;

/**
 * "Minhas entregas": hosts JobsFragment in R.id.jobs_fragment.
 */
public class JobsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is set in code, replacing the default activity label.
        getSupportActionBar().setTitle(R.string.my_deliveries);
        // The icon is set directly rather than through setDisplayHomeAsUpEnabled, so the click is
        // handled only by JobsCloseListener.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new JobsCloseListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on each resume, so returning from another screen counts as a new view.
        AnalyticsSender.sendScreenView(AnalyticsScreen.JobList, this);
    }

    void animatedFinish() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so back also plays the slide-out animation.
        animatedFinish();
    }

    /**
     * Close button handler. It delegates to the activity's animatedFinish rather than calling
     * finish().
     */
    static class JobsCloseListener implements View.OnClickListener {

        /**
         * Holds the activity for as long as the toolbar keeps this listener.
         */
        final JobsActivity activity;

        JobsCloseListener(JobsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.animatedFinish();
        }

    }
}
