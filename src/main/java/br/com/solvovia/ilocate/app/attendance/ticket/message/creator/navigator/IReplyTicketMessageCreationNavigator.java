/*
 * Gives a reply the request id and subject of the ticket being answered.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator;

public interface IReplyTicketMessageCreationNavigator extends ITicketMessageCreationNavigator {
    String getRequestId();
    String getSubject();
}
