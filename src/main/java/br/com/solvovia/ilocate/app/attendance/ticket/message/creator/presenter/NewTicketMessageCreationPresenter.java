/*
 * Opens a new ticket. The constructor turns the navigator's topics into names for the view, and
 * isComplete and showRequiredFieldsHint add topic and subject rules to the base checks.
 * sendButtonTapped joins topic and subject into one subject line and sends it, with the message
 * and uploaded attachment tokens, through the new-ticket interactor. The navigator must return a
 * non-null topic list whenever these methods read it.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.presenter;

import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.interactor.INewTicketMessageInteractor;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.interactor.NewTicketMessageInteractor;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator.INewTicketMessageCreationNavigator;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.view.ITicketMessageCreationView;
import br.com.solvovia.ilocate.app.model.TicketTopic;

import java.util.ArrayList;
import java.util.List;

public class NewTicketMessageCreationPresenter extends TicketMessageCreationPresenter {

    public NewTicketMessageCreationPresenter(ITicketMessageCreationView view, INewTicketMessageCreationNavigator navigator) {
        super(view, navigator);
        // The base class leaves the interactor unset, and sendButtonTapped casts it to
        // NewTicketMessageInteractor, which only this assignment guarantees.
        this.interactor = new NewTicketMessageInteractor();

        view.setTopics(topicsAsStringList());
    }

    /**
     * Names keep the topics' order, so a position in the view's list lines up with the index that
     * userSelectedTopicAtIndex looks up.
     */
    private List<String> topicsAsStringList() {
        List<TicketTopic> ticketTopics = ((INewTicketMessageCreationNavigator) navigator).getTopics();
        List<String> topics = new ArrayList<>();

        for (TicketTopic ticketTopic : ticketTopics) {
            topics.add(ticketTopic.getName());
        }

        return topics;
    }

    @Override
    public void sendButtonTapped() {
        // Nothing is sent while fields are missing, and the hints point the user at what is
        // lacking.
        if (!isComplete()) {
            showRequiredFieldsHint();
            return;
        }

        String subject = buildSubject();
        String message = view.getComposedMessage();

        ((NewTicketMessageInteractor) interactor).sendTicket(subject, message, getAttachmentsTokens(), new INewTicketMessageInteractor.NewTicketCallback() {
            @Override
            public void onSuccess() {
                view.setLoading(false);
                navigator.showSuccessDialog();
            }

            @Override
            public void onError() {
                // The ticket is not sent: loading stops and the view tells of the failure, so the
                // user may send again.
                view.setLoading(false);
                view.showConnectionError();
            }
        });

        // Loading is switched on after the request is issued, and onSuccess or onError switches it
        // off.
        view.setLoading(true);
    }

    /**
     * The subject line is the topic, plus a slash and the subject when the subject is non-blank:
     * topic Billing with subject Invoice gives Billing/Invoice, and with a blank subject it gives
     * just Billing.
     */
    private String buildSubject() {
        String subject = view.getSelectedTopic();

        if (view.getSelectedSubject() != null && view.getSelectedSubject().trim().length() > 0)
            subject = subject + "/" + view.getSelectedSubject();
        return subject;
    }

    @Override
    boolean isComplete() {
        // The base rules come first: a non-blank message and a token for every attachment.
        if (!super.isComplete()) return false;

        String topic = view.getSelectedTopic();
        String subject = view.getSelectedSubject();

        if (topic == null || topic.trim().length() == 0)
            return false;

        // Topics are matched by name, and only a matching topic with at least one subject demands
        // a non-blank subject, so a name that matches no topic still counts as complete.
        List<TicketTopic> ticketTopics = ((INewTicketMessageCreationNavigator) navigator).getTopics();
        for (TicketTopic ticketTopic : ticketTopics) {
            if (ticketTopic.getName().equals(topic)) {
                if (ticketTopic.getSubjects().size() > 0 && (subject == null || subject.trim().length() == 0)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    void showRequiredFieldsHint() {
        String topic = view.getSelectedTopic();
        String subject = view.getSelectedSubject();

        if (topic == null || topic.trim().length() == 0) {
            view.showRequiredTopicHint();
        } else if (subject == null || subject.trim().length() == 0) {
            List<TicketTopic> ticketTopics = ((INewTicketMessageCreationNavigator) navigator).getTopics();
            for (TicketTopic ticketTopic : ticketTopics) {
                if (ticketTopic.getName().equals(topic)) {
                    if (ticketTopic.getSubjects().size() > 0 && (subject == null || subject.trim().length() == 0)) {
                        view.showRequiredSubjectHint();
                        break;
                    }
                }
            }
        }
        // Runs after the topic and subject hints, so a missing topic and an empty message can both
        // be hinted at once.
        super.showRequiredFieldsHint();
    }

    @Override
    public void userSelectedTopicAtIndex(int index) {
        List<TicketTopic> topics = ((INewTicketMessageCreationNavigator) navigator).getTopics();
        // The index reads the navigator's list directly, so it must lie within that list; the
        // subject field shows only for topics that have subjects.
        view.setSubjectVisibility(topics.get(index).getSubjects().size() > 0);
        view.resetSubjects();
        view.setSubjects(topics.get(index).getSubjects());
    }
}
