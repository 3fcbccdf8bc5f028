/*
 * Adds a message with attachment tokens to the ticket with the given request id, reporting success
 * or failure.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.interactor;

import java.util.List;

public interface IReplyTicketMessageInteractor {
    void replyTicket(String requestId, String message, List<String> attachmentsTokens, ReplyTicketCallback callback);

    interface ReplyTicketCallback {
        void onSuccess();

        void onError();
    }
}
