/*
 * Binds the form views in onCreateView and forwards the send, attach, topic-pick and
 * remove-attachment actions to a presenter that setPresenter supplies later. The view methods let
 * the presenter fill the spinners, show or hide sections, read what was entered and show hints as
 * short toasts. The listeners read presenter only when clicked, so it must be set before any tap
 * but may arrive after the view is made.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.model.AttachmentViewModel;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.presenter.ITicketMessageCreationPresenter;
import br.com.solvovia.ilocate.app.view.attachment.AttachmentListView;
import br.com.solvovia.ilocate.app.view.spinners.PlaceholderSpinner;

/**
 * The ticket form: topic and subject (new tickets) or the ticket's subject (replies), the message,
 * the attachments drawer and the send button.
 */
public class TicketMessageCreationFragment extends Fragment implements ITicketMessageCreationView {

    /**
     * Null until setPresenter is called.
     */
    ITicketMessageCreationPresenter presenter;

    private TextView subjectTextView;
    private PlaceholderSpinner topicSpinner;
    private View subjectContainer;
    private PlaceholderSpinner subjectSpinner;
    private EditText messageEditText;
    private View sendButton;
    private View loader;
    private AttachmentsBottomDrawer attachmentsDrawer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_message_creation, container, false);
        subjectTextView = (TextView) view.findViewById(R.id.subject_text_view);
        topicSpinner = (PlaceholderSpinner) view.findViewById(R.id.topic_spinner);
        subjectContainer = view.findViewById(R.id.subject_container);
        subjectSpinner = (PlaceholderSpinner) view.findViewById(R.id.subject_spinner);
        messageEditText = (EditText) view.findViewById(R.id.message_edit_text);
        sendButton = view.findViewById(R.id.send_button);
        loader = view.findViewById(R.id.loader);
        attachmentsDrawer = (AttachmentsBottomDrawer) view.findViewById(R.id.attachments_drawer);

        // TopicItemClickListener gets this fragment; what happens on a pick is defined there.
        topicSpinner.setOnItemClickListener(new TopicItemClickListener(this));
        // Removals carry the list position, which the presenter must match to its own attachment
        // list.
        attachmentsDrawer.setAttachmentListViewDelegate(new AttachmentListView.Delegate() {
            @Override
            public void removeAttachmentAtPosition(int position) {
                presenter.removeAttachmentAtPosition(position);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendButtonTapped();
            }
        });
        view.findViewById(R.id.attach_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.addAttachmentButtonTapped();
            }
        });
        return view;
    }

    public void setPresenter(ITicketMessageCreationPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Takes a string resource id and shows it in a short toast.
     */
    private void showHint(int textRes) {
        Toast.makeText(getContext(), textRes, Toast.LENGTH_SHORT).show();
    }

    //region Subject and topic
    @Override
    public void showRequiredSubjectHint() {
        showHint(R.string.ticket_subject_required);
    }

    @Override
    public void resetSubjects() {
        // Puts the placeholder back to the subject hint and clears the values by passing null.
        subjectSpinner.setPlaceholder(getString(R.string.ticket_subject_hint));
        subjectSpinner.setSpinnerValues(null);
    }

    @Override
    public void setSubjects(List<String> subjectList) {
        subjectSpinner.setSpinnerValues(subjectList);
    }

    @Override
    public String getSelectedSubject() {
        // Returns the spinner's placeholder text, not an item index.
        return subjectSpinner.getPlaceholder();
    }

    @Override
    public void showRequiredTopicHint() {
        showHint(R.string.ticket_topic_required);
    }

    @Override
    public void resetTopics() {
        topicSpinner.setPlaceholder(getString(R.string.ticket_topic_hint));
        topicSpinner.setSpinnerValues(null);
    }

    @Override
    public void setTopics(List<String> topicList) {
        // Unlike resetTopics, this also makes the spinner visible.
        topicSpinner.setVisibility(View.VISIBLE);
        topicSpinner.setPlaceholder(getString(R.string.ticket_topic_hint));
        topicSpinner.setSpinnerValues(topicList);
    }

    @Override
    public String getSelectedTopic() {
        return topicSpinner.getPlaceholder();
    }

    @Override
    public void setSubject(String subjectCategory) {
        // The fixed subject line is shown only once a subject is set.
        subjectTextView.setVisibility(View.VISIBLE);
        subjectTextView.setText(subjectCategory);
    }

    @Override
    public void setSubjectVisibility(boolean visible) {
        // Hides the whole subject block, not only subjectTextView.
        subjectContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    //endregion

    //region Message
    @Override
    public void showRequiredMessageHint() {
        showHint(R.string.ticket_message_required);
    }

    @Override
    public String getComposedMessage() {
        // Returns the raw text with no trimming, so the empty check is up to the caller.
        return messageEditText.getText().toString();
    }

    @Override
    public void setLoading(boolean loading) {
        loader.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Send is disabled while loading, so a second tap cannot send the message twice.
        sendButton.setEnabled(!loading);
    }

    @Override
    public void showConnectionError() {
        // The view's context, since the failure may arrive after the fragment has left its screen.
        Toast.makeText(loader.getContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
    }
    //endregion

    //region Attachments
    @Override
    public void setAttachmentsContainerVisibility(boolean visibility) {
        // Shows or hides the drawer itself; the list inside it is refreshed separately.
        if (visibility) {
            attachmentsDrawer.show();
        } else {
            attachmentsDrawer.hide();
        }
    }

    @Override
    public void refreshAttachmentsViewModelList(List<AttachmentViewModel> attachmentsViewModelList) {
        // Replaces the whole list the drawer shows; there are no per-item updates.
        attachmentsDrawer.setAttachmentViewModelList(attachmentsViewModelList);
    }

    @Override
    public void setAttachmentsCounter(String text) {
        // The drawer shows the counter text exactly as it is given.
        attachmentsDrawer.setAttachmentsCounter(text);
    }

    @Override
    public void showAttachmentsLoadingHint() {
        // A short toast, like the other hints.
        showHint(R.string.ticket_attachments_uploading);
    }
    //endregion
}
