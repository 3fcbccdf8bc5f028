/*
 * Answers an open ticket. The constructor shows the ticket's subject, completeness uses only the
 * shared message and upload rules, and sendButtonTapped sends the message and uploaded attachment
 * tokens, with the navigator's request id, through the reply interactor. Topics play no part here.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.presenter;

import android.util.Log;

import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.interactor.IReplyTicketMessageInteractor;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.interactor.ReplyTicketInteractor;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator.IReplyTicketMessageCreationNavigator;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.view.ITicketMessageCreationView;

import java.util.List;

public class ReplyTicketMessageCreationPresenter extends TicketMessageCreationPresenter {

    public ReplyTicketMessageCreationPresenter(ITicketMessageCreationView view, IReplyTicketMessageCreationNavigator navigator) {
        super(view, navigator);
        // sendButtonTapped casts the interactor to ReplyTicketInteractor, which only this
        // assignment guarantees.
        this.interactor = new ReplyTicketInteractor();

        // The subject is null when the navigator holds no ticket.
        view.setSubject(navigator.getSubject());
    }

    @Override
    public void sendButtonTapped() {
        if (!isComplete()) {
            showRequiredFieldsHint();
            return;
        }

        // The request id may likewise be null and is passed on as it is.
        String requestId = ((IReplyTicketMessageCreationNavigator) navigator).getRequestId();
        String message = view.getComposedMessage();
        List<String> attachmentsTokens = getAttachmentsTokens();

        ((ReplyTicketInteractor) interactor).replyTicket(requestId, message, attachmentsTokens, new IReplyTicketMessageInteractor.ReplyTicketCallback() {
            @Override
            public void onSuccess() {
                navigator.showSuccessDialog();
                view.setLoading(false);
            }

            @Override
            public void onError() {
                // The reply is not sent: loading stops and the view tells of the failure.
                view.setLoading(false);
                view.showConnectionError();
            }
        });

        view.setLoading(true);
    }

    /**
     * A reply needs no further fields: a non-blank message with every attachment uploaded is
     * enough.
     */
    @Override
    boolean isComplete() {
        return super.isComplete();
    }

    @Override
    public void userSelectedTopicAtIndex(int index) {
        // Replies have no topic list, so this call only logs a warning.
        Log.w("ZENDESK", "This method shouldn't be called in a reply context");
    }
}
