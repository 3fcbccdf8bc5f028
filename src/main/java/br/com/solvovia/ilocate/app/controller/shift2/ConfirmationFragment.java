/*
 * Shows a yes/no confirmation dialog whose message comes from the "msg" argument. A yes runs the
 * action chosen by the "mode" argument on the host activity and passes it the serialized
 * "selection" argument. Delete mode goes through OnShiftDeleteListener and save mode through
 * OnPeriodSelectionListener. The dialog then dismisses itself. Lifecycle starts and stops are
 * reported to the monitoring agent.
 */
package br.com.solvovia.ilocate.app.controller.shift2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.shift2.ShiftDateSelection;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class ConfirmationFragment extends DialogFragment implements DialogInterface.OnClickListener, TraceFieldInterface {

    public static final int DELETE_MODE = 1;
    public static final int SAVE_MODE = 2;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String msg = getArguments().getString("msg");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.attention);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.yes, this);
        // A null listener means no just closes the dialog without any callback.
        builder.setNegativeButton(R.string.no, null);

        return builder.create();
    }

    /**
     * Only the yes button is wired to this listener, so which is not checked. A missing "mode"
     * reads as 0, which matches neither case; that, any other unknown mode, or a host without the
     * listener does nothing but dismiss.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        Bundle bundle = getArguments();
        int mode = bundle.getInt("mode");

        switch (mode) {

            case DELETE_MODE:
                if (getActivity() instanceof OnShiftDeleteListener) {
                    ShiftDateSelection selection = (ShiftDateSelection) bundle.getSerializable("selection");
                    ((OnShiftDeleteListener) getActivity()).deleteShift(selection);
                }
                break;
            case SAVE_MODE:
                if (getActivity() instanceof OnPeriodSelectionListener) {
                    ShiftDateSelection selection = (ShiftDateSelection) bundle.getSerializable("selection");
                    ((OnPeriodSelectionListener) getActivity()).savePeriod(selection);
                }
                break;
        }

        dismiss();
    }

    // Required by the monitoring agent's trace interface; no trace is kept here
    @Override
    public void _nr_setTrace(Trace trace) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the dialog's start and stop to the agent's state monitor as if an activity had
        // started or stopped.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
