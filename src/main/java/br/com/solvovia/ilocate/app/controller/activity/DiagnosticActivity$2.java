package br.com.solvovia.ilocate.app.controller.activity;

import android.view.View;

/**
 * Close button handler. It delegates to the activity's animatedFinish rather than calling
 * finish().
 */
class DiagnosticCloseListener implements View.OnClickListener {

	final DiagnosticActivity activity;

	DiagnosticCloseListener(DiagnosticActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.animatedFinish();
	}
}
