/*
 * Contract for uploading a file as an attachment, whose callback yields a token on success, and
 * for deleting an uploaded attachment by that token.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.interactor;

import java.io.File;

public interface ITicketMessageInteractor {
    void addAttachment(File file, AddAttachmentCallback callback);
    void removeAttachmentWithToken(String token, RemoveAttachmentCallback callback);

    interface AddAttachmentCallback{
        void onSuccess(String token);
        void onError ();
    }

    interface RemoveAttachmentCallback{

         void onSuccess();
         void onError  ();
    }
}
