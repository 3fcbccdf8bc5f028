/*
 * Action from the details view: the user tapped reply.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.details.presenter;

public interface ITicketDetailsPresenter {
    void replyButtonTapped();
}
