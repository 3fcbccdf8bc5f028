/*
 * Abstraction over how help-desk ticket topics are obtained, separate from the cache.
 */
package br.com.solvovia.ilocate.app.attendance.helpdesk.interactor;

import br.com.solvovia.ilocate.app.model.TicketTopic;

import java.util.ArrayList;

public interface IHelpDeskInteractor {
    ArrayList<TicketTopic> getTopics();
}
