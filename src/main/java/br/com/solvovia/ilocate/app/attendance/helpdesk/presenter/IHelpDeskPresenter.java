/*
 * Actions the help desk view forwards: the new-ticket button and the chosen ticket type.
 */
package br.com.solvovia.ilocate.app.attendance.helpdesk.presenter;

import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;

public interface IHelpDeskPresenter {
    void addNewTicketTapped();
    void userChoosedNewTicketOfType(Ticket.Type type);
}
