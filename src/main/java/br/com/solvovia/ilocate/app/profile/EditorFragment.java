/*
 * Base class for the profile editor screens. Each subclass supplies the edited ProfileUpdate and a
 * validity check. The OK and Cancel paths pass the outcome to the hosting activity, but only when
 * that activity implements OnEditListener. Its start and stop callbacks report to the New Relic
 * ApplicationStateMonitor.
 */
package br.com.solvovia.ilocate.app.profile;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.EditText;

import br.com.solvovia.ilocate.app.model.profile.ProfileUpdate;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public abstract class EditorFragment extends Fragment implements TraceFieldInterface {

    protected void onEditOk() {

        Log.d("PROFILE", "EditorFragment.onEditOk called");

        // The && chain short-circuits in order, so isValid runs only when the activity is a
        // listener and data is non-null. A null result from a subclass means nothing was sent, and
        // any validation dialog is skipped.
        ProfileUpdate data = getEditedData();
        if (getActivity() instanceof OnEditListener && data != null && isValid()) {
            Log.d("PROFILE", "EditorFragment.onEditOk OK");
            ((OnEditListener)getActivity()).onEditOk(data);
        }

    }

    public abstract ProfileUpdate getEditedData();
    public abstract boolean isValid();

    /**
     * Whether the field's text differs from the value it was filled with (null counts as empty).
     */
    static boolean changed(String before, EditText field) {
        // Example: before null and an empty field gives false, while before "a" and field "ab"
        // gives true.
        return !(before != null ? before : "").equals(field.getText().toString());
    }

    protected void onEditCancel() {
        // If the host is not a listener, cancelling does nothing.
        if (getActivity() instanceof OnEditListener) {
            ((OnEditListener)getActivity()).onEditCancel();
        }
    }

    @Override
    public void _nr_setTrace(Trace trace) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start is reported as activityStarted, and the matching onStop reports
        // activityStopped, both after the super call.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
