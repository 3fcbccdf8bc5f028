/*
 * Drives the ticket list screen by asking the navigator for the status filter, fetching matching
 * tickets through an interactor it creates itself, and pushing results, the empty state, loading
 * and errors to the view. Selecting a ticket marks it read, navigates to it and re-shows the last
 * fetched list.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.list.presenter;

import br.com.solvovia.ilocate.app.attendance.ticket.list.interactor.ITicketListInteractor;
import br.com.solvovia.ilocate.app.attendance.ticket.list.interactor.TicketListInteractor;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;
import br.com.solvovia.ilocate.app.attendance.ticket.list.navigator.ITicketListNavigator;
import br.com.solvovia.ilocate.app.attendance.ticket.list.view.ITicketListView;

import java.util.List;

public class TicketListPresenter implements ITicketListPresenter {
    private ITicketListView      view;
    private ITicketListNavigator navigator;
    private ITicketListInteractor interactor;
    /**
     * Last list received in a response, reused by ticketSelected to redraw the view.
     */
    private List<Ticket> mTickets;

    public TicketListPresenter(ITicketListView view, ITicketListNavigator navigator) {
        this.view = view;
        this.navigator = navigator;
        this.interactor = new TicketListInteractor(this);
        // Fetching starts during construction, so the navigator must already return its status
        // filter at this point.
        refreshTickets();
    }

    //region ITicketListPresenter methods
    @Override
    public void refreshTickets() {
        // Loading is on only when a request is made; it is turned off when the request answers
        // or fails.
        Ticket.Status[] status = navigator.getStatus();
        view.setLoading(status != null);
        if (status != null) {
            interactor.requestTickets(status);
        }
    }

    @Override
    public void ticketSelected(Ticket ticket) {
        interactor.markTicketAsRead(ticket);
        navigator.showTicket(ticket);
        // Re-sends the cached list so the rows are drawn again after the selection.
        view.showTickets(mTickets);
    }

    @Override
    public void handleTicketListResponse(List<Ticket> ticketList) {
        mTickets = ticketList;
        view.setEmptyStateVisible(ticketList.size() == 0);
        view.showTickets(ticketList);
         view.setLoading(false);
    }

    @Override
    public void handleTicketListError() {
        view.setLoading(false);
        view.showConnectionError();
    }
    //endregion


}
