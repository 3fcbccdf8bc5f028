/*
 * Gives the details screen its ticket and opens the reply screen, calling back once a reply is
 * made.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.details.navigator;

import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;

public interface ITicketDetailsNavigator {
    void showReply(OnTicketReplyCallback callback);
    Ticket getTicket();

    interface OnTicketReplyCallback {
        void ticketReplied();
    }
}
