/*
 * Runs a server-provided SOS questionary as a chain of single-choice dialogs. presentOver
 * remembers the activity and fetches the tree for the worker and job, and QuestionaryListener
 * shows its root. Each choice then opens the option's next step or, for the chat action, starts a
 * chat with generated notes. current holds the step on screen so that a selected index can be
 * mapped back to its option, and each dialog builder gets this presenter to report selections and
 * dismissal.
 */
package br.com.solvovia.ilocate.app.sos.presenter;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.QuestionaryRequest;
import br.com.solvovia.ilocate.app.sos.model.Questionary;
import br.com.solvovia.ilocate.app.sos.model.SingleSelectionAlertModel;
import br.com.solvovia.ilocate.app.sos.view.SingleSelectionAlertDialogBuilder;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;

/**
 * Walks the worker through the SOS questionary of a job: each step is a dialog; an option opens
 * the next step or runs its action.
 */
public class SOSPresenter implements ISingleSelectionPresenter {

    /**
     * The one action handled: an option with no next step and any other action does nothing when
     * chosen.
     */
    static final String ACTION_CHAT = "chat";

    private Long workerId;
    private Long jobId;
    private Activity activity;
    private Questionary current;

    public SOSPresenter(Long workerId, Long jobId) {
        this.workerId = workerId;
        this.jobId = jobId;
    }

    /**
     * The activity stored here is what show and the error toasts use, so it must stay usable until
     * the answer arrives.
     */
    public void presentOver(final Activity activity) {
        this.activity = activity;
        RequestHelper.shared().defaultStringGetRequest(RequestHelper.buildSosQuestionaryUrl(workerId, jobId), new QuestionaryListener());
    }

    private void show(Questionary questionary) {
        // Set before the dialog appears so that didSelectOptionWithIndex resolves the index
        // against this step.
        current = questionary;
        List<String> items = new ArrayList<>();
        // A step without options becomes a message dialog with only the dismiss button, like a
        // closing message.
        if (questionary.getOptions() != null) {
            for (Questionary.Option option : questionary.getOptions()) {
                items.add(option.getText());
            }
        }
        // The step's own dismiss label wins; otherwise the app's close string is used.
        String dismiss = questionary.getDismissButtonTitle() != null ? questionary.getDismissButtonTitle() : activity.getString(R.string.close);
        SingleSelectionAlertModel model = new SingleSelectionAlertModel()
                .setTitle(questionary.getTitle())
                .setMessage(questionary.getMessage())
                .setDismissButtonTitle(dismiss)
                .setItems(items);
        SingleSelectionAlertDialogBuilder builder = new SingleSelectionAlertDialogBuilder(model);
        builder.setPresenter(this);
        builder.build(activity).show();
    }

    @Override
    public void didSelectOptionWithIndex(Integer optionIndex) {
        // The index is the position in the items list built by show, which follows the options one
        // to one. The method needs current to still be set.
        Questionary.Option option = current.getOptions().get(optionIndex);
        if (option.getNext() != null) {
            show(option.getNext());
        } else if (ACTION_CHAT.equals(option.getAction())) {
            // A next step takes precedence: an option that has both next and the chat action only
            // opens the next step.
            new ChatActionHandler(chatNotes(option)).perform(activity);
        }
    }

    /** What support reads first: the worker, the job and the problem chosen. */
    private String chatNotes(Questionary.Option option) {
        // For example, worker 12, job 34, step title Accident and option Hurt give "SOS -
        // entregador 12, entrega 34: Accident - Hurt".
        return "SOS - entregador " + workerId + ", entrega " + jobId + ": " + current.getTitle() + " - " + option.getText();
    }

    @Override
    public void dialogDidDismiss() {
        // After dismissal no step is current, so a late selection has nothing to resolve against.
        current = null;
    }

    private class QuestionaryListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            QuestionaryRequest request = GsonHelper.getInstance().parseString(response, QuestionaryRequest.class);
            if (request != null && Constants.CODE_SUCCESS.equals(request.getCode()) && request.getData() != null
                    && request.getData().getQuestionary() != null) {
                show(request.getData().getQuestionary());
            } else {
                // The toast shows the server's message when a body parsed and carried one,
                // otherwise the generic connection error text.
                Toast.makeText(activity, request != null && request.getMessage() != null ? request.getMessage()
                        : activity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Transport failures never show a dialog, only a long toast.
            Toast.makeText(activity, R.string.connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
