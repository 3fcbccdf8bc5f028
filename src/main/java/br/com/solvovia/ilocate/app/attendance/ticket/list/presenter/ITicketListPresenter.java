/*
 * Contract for the ticket list presenter: refresh and selection come in, and fetch results or
 * failure are delivered back.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.list.presenter;

import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;

import java.util.List;

public interface ITicketListPresenter {
    void refreshTickets();
    void ticketSelected(Ticket ticket);

    void handleTicketListResponse(List<Ticket> ticketList);

    /**
     * The request for the tickets failed.
     */
    void handleTicketListError();
}
