/*
 * Fetches a ticket's comments by request id asynchronously, reporting either the built message
 * list or a bare error through the callback.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.details.interactor;

import br.com.solvovia.ilocate.app.attendance.ticket.list.model.TicketMessage;

import java.util.List;

public interface ITicketDetailsInteractor {

    interface TicketCommentsCallback {
        void onSuccess(List<TicketMessage> messageList);
        void onError();
    }

    void getTicketComments(String requestId, TicketCommentsCallback callback);
}
