/*
 * Contract for fetching tickets filtered by a set of statuses and recording that a ticket was
 * read.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.list.interactor;

import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;

public interface ITicketListInteractor {
    void requestTickets(Ticket.Status[] statusArray);

    void markTicketAsRead(Ticket ticket);
}
