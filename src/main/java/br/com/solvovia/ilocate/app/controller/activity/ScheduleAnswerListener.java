/*
 * Shows the outcome of a schedule change request in a dialog and hides the spinner it was given. A
 * parsed success code shows the server's message, with the start-over action on OK. A failed
 * parse, any other code or a network error shows an error whose OK only closes the dialog.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.BaseRequest;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;

/**
 * The answer to a change of the weekly schedule (a booking or a cancellation): the server's message,
 * whose OK starts the schedule over, or the error.
 */
class ScheduleAnswerListener implements Response.Listener<String>, Response.ErrorListener {

    private final Activity activity;
    private final View loading;
    private final DialogInterface.OnClickListener startOver;

    ScheduleAnswerListener(Activity activity, View loading, DialogInterface.OnClickListener startOver) {
        this.activity = activity;
        this.loading = loading;
        this.startOver = startOver;
    }

    @Override
    public void onResponse(String response) {
        BaseRequest answer = GsonHelper.getInstance().parseString(response, BaseRequest.class);
        // A null answer means the body did not parse; in that case the error falls back to the
        // generic load message.
        if (answer != null && Constants.CODE_SUCCESS.equals(answer.getCode())) {
            showMessage(R.string.attention, answer.getMessage(), startOver);
        } else {
            showMessage(R.string.error, answer != null ? answer.getMessage() : activity.getString(R.string.shift_load_error), null);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showMessage(R.string.error, activity.getString(R.string.shift_load_error), null);
    }

    private void showMessage(int title, String message, DialogInterface.OnClickListener ok) {
        loading.setVisibility(View.GONE);
        // No dialog is shown for a finishing screen. With a start-over action the dialog cannot be
        // cancelled, so OK and its restart is the only way out; error dialogs stay cancellable.
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, ok)
                    .setCancelable(ok == null)
                    .show();
        }
    }
}
