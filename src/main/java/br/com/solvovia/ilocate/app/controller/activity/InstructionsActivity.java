/*
 * Shows the instruction videos screen, whose content comes entirely from the activity_instructions
 * layout. The toolbar gets an Up arrow, and its navigation click goes through
 * InstructionsCloseListener to animatedFinish, which closes the screen with a slide-out to the
 * right.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.solvovia.ilocate.app.R;

/**
 * The instruction videos: hosts InstructionsFragment (activity_instructions).
 */
public class InstructionsActivity extends SouNormemexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new InstructionsCloseListener(this));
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
    static class InstructionsCloseListener implements View.OnClickListener {

        /**
         * Holds the activity for as long as the toolbar keeps this listener.
         */
        final InstructionsActivity activity;

        InstructionsCloseListener(InstructionsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.animatedFinish();
        }

    }
}
