/*
 * Lets the list presenter open a ticket and read or replace the status filter used for fetching.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.list.navigator;

import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;

public interface ITicketListNavigator {
    void showTicket(Ticket ticket);

    Ticket.Status[] getStatus();
    void setStatus(Ticket.Status[] value);
}
