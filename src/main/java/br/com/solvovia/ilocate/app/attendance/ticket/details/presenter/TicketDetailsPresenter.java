/*
 * Shows one ticket with its comment thread. Construction starts a fetch right away, and every
 * reply reported back through the navigator callback fetches the whole thread again. Each fetch
 * turns loading on, then either stores the messages on the navigator's ticket and shows it, or
 * reports a connection error.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.details.presenter;

import br.com.solvovia.ilocate.app.attendance.ticket.details.interactor.ITicketDetailsInteractor;
import br.com.solvovia.ilocate.app.attendance.ticket.details.interactor.TicketDetailsInteractor;
import br.com.solvovia.ilocate.app.attendance.ticket.details.navigator.ITicketDetailsNavigator;
import br.com.solvovia.ilocate.app.attendance.ticket.details.view.ITicketDetailsView;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.TicketMessage;

import java.util.List;

public class TicketDetailsPresenter implements ITicketDetailsPresenter, ITicketDetailsNavigator.OnTicketReplyCallback {

    private ITicketDetailsView view;
    private ITicketDetailsNavigator navigator;
    private ITicketDetailsInteractor interactor = new TicketDetailsInteractor();

    public TicketDetailsPresenter(ITicketDetailsView view, ITicketDetailsNavigator navigator) {
        this.view = view;
        this.navigator = navigator;
        // The view must already accept setLoading and showTicket calls here, since the fetch
        // begins inside the constructor.
        fetchTicketComments();
    }

    private void fetchTicketComments() {
        view.setLoading(true);
        interactor.getTicketComments(navigator.getTicket().getRequestId(), new ITicketDetailsInteractor.TicketCommentsCallback() {
            @Override
            public void onSuccess(List<TicketMessage> messageList) {
                // The ticket is read again from the navigator and its message list replaced, so a
                // refetch after a reply swaps in the full new thread.
                Ticket ticket = navigator.getTicket();
                ticket.setMessageList(messageList);
                view.showTicket(ticket);
                view.setLoading(false);
            }

            @Override
            public void onError() {
                // The fetch ends: loading stops and the view tells of the failure.
                view.setLoading(false);
                view.showConnectionError();
            }
        });
    }

    @Override
    public void replyButtonTapped() {
        navigator.showReply(this);
    }

    @Override
    public void ticketReplied() {
         fetchTicketComments();
    }
}
