/*
 * Contract a ticket details screen fulfils: it takes its presenter, then shows a ticket, toggles a
 * loading state or reports a connection error.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.details.view;

import br.com.solvovia.ilocate.app.attendance.ticket.details.presenter.ITicketDetailsPresenter;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;

public interface ITicketDetailsView {

    void setPresenter(ITicketDetailsPresenter ticketDetailsPresenter);

    void showTicket(Ticket ticket);

    void setLoading(boolean loading);

    void showConnectionError();
}
