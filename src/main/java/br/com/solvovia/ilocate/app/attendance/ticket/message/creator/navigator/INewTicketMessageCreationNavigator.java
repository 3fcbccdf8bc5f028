/*
 * Extends the shared navigator with the topic list that a new ticket is filed under.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator;

import br.com.solvovia.ilocate.app.model.TicketTopic;

import java.util.List;

public interface INewTicketMessageCreationNavigator extends ITicketMessageCreationNavigator {
    List<TicketTopic> getTopics();
}
