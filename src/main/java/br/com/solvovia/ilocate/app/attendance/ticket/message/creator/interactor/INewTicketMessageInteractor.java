/*
 * Contract for creating a ticket from a subject, message and attachment tokens, reporting only
 * success or failure.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.interactor;

import java.util.List;

public interface INewTicketMessageInteractor {


    void sendTicket (String subject, String message, List<String> attachmentsToken, NewTicketCallback callback);

    interface NewTicketCallback{

        void onSuccess();
        void onError  ();
    }

}
