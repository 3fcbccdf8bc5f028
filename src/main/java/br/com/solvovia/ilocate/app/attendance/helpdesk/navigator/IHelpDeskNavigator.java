/*
 * Contract for the screens the help desk presenter opens: appointment scheduling, the ticket type
 * choice, the ticket creator and the FAQ.
 */
package br.com.solvovia.ilocate.app.attendance.helpdesk.navigator;

import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;
import br.com.solvovia.ilocate.app.model.TicketTopic;

import java.util.ArrayList;

public interface IHelpDeskNavigator {
    void showAttendanceScheduling();
    void showNewTicketTypeDialog(Ticket.Type[] ticketTypeList);
    void showNewTicketCreator(OnTicketCreatedCallback callback, ArrayList<TicketTopic> ticketTopicList);
    void showFAQ();

    /**
     * Given to showNewTicketCreator so the caller learns when a ticket has been created.
     */
    interface OnTicketCreatedCallback {
        void ticketCreated();
    }
}
