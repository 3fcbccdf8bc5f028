/*
 * Shows the earnings screen, whose content comes entirely from the activity_financial_report
 * layout. The toolbar gets an Up arrow, and its navigation click goes through
 * FinancialReportCloseListener to animatedFinish, which closes the screen with a slide-out to the
 * right.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.solvovia.ilocate.app.R;

/**
 * The worker's earnings: hosts FinancialReportFragment (activity_financial_report).
 */
public class FinancialReportActivity extends SouNormemexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new FinancialReportCloseListener(this));
    }

    void animatedFinish() {
        // finish comes first, then overridePendingTransition: no enter animation (0) for the
        // screen below, and slide_out_right for this one.
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Close button handler. It delegates to the activity's animatedFinish rather than calling
     * finish().
     */
    static class FinancialReportCloseListener implements View.OnClickListener {

        /**
         * Holds the activity for as long as the toolbar keeps this listener.
         */
        final FinancialReportActivity activity;

        FinancialReportCloseListener(FinancialReportActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.animatedFinish();
        }

    }
}
