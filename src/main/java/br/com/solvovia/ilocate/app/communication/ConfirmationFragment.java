/*
 * Confirmation dialog with a title, the "msg" argument text and yes/no buttons. Only the yes
 * button calls back. It reads the serialized dialog, selectable, action and inbox objects from the
 * fragment arguments and hands them to the host activity's onConfirm. The host must implement
 * OnDispatchActionListener and is held weakly. Start and stop also report to the New Relic
 * application state monitor.
 */
package br.com.solvovia.ilocate.app.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.communication.ActionMessage;
import br.com.solvovia.ilocate.app.model.communication.DialogMessage;
import br.com.solvovia.ilocate.app.model.communication.InboxMessage;
import br.com.solvovia.ilocate.app.model.communication.Selectable;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import java.lang.ref.WeakReference;

@Instrumented
public class ConfirmationFragment extends DialogFragment implements DialogInterface.OnClickListener, TraceFieldInterface {

    public static final int DELETE_MODE = 1;
    public static final int SAVE_MODE = 2;

    private WeakReference<OnDispatchActionListener> listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the attaching activity does not implement
        // OnDispatchActionListener. The weak reference keeps the fragment from holding the
        // activity alive.
        listener = new WeakReference<>((OnDispatchActionListener) context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String msg = getArguments().getString("msg");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.attention);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.yes, this);
        // The no button has no listener, so it only dismisses and onConfirm is never called.
        builder.setNegativeButton(R.string.no, null);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        // If the activity has been collected, a click only dismisses. An argument key that is
        // absent yields null for that object, which is passed on as is.
        if (listener != null && listener.get() != null) {
            Bundle bundle = getArguments();
            DialogMessage dialog = (DialogMessage) bundle.getSerializable("dialog");
            Selectable selectable = (Selectable) bundle.getSerializable("selectable");
            ActionMessage action = (ActionMessage) bundle.getSerializable("action");
            InboxMessage inboxMessage = (InboxMessage) bundle.getSerializable("inbox");
            listener.get().onConfirm(inboxMessage, dialog, selectable, action);
        }
        // Dismissed after the callback, whether or not a listener was present.
        dismiss();
    }

    @Override
    public void _nr_setTrace(Trace trace) {
    }

    @Override
    public void onStart() {
        super.onStart();
        /* New Relic */
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        /* New Relic */
        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
