/*
 * Shared base for the ticket message interactors, handling attachments through the Zendesk upload
 * provider. addAttachment uploads a file under its own name with a MIME type guessed from its
 * extension and returns the server token through the callback. removeAttachmentWithToken deletes
 * an upload by that token, and the subclasses take such tokens as their attachment lists.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.interactor;

import android.webkit.MimeTypeMap;

import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.File;

public abstract class TicketMessageInteractor implements ITicketMessageInteractor {



    @Override
    public void addAttachment(File image, final AddAttachmentCallback callback) {
        String fileName = image.getName();
        // The file name's extension picks the MIME type, which stays null when the extension is
        // not recognised.
        String mimeType = getMimeType(fileName);
        UploadProvider uploadProvider = ZendeskConfig.INSTANCE.provider().uploadProvider();


        uploadProvider.uploadAttachment(fileName,
                image,
                mimeType,
                new ZendeskCallback<UploadResponse>() {
                    @Override
                    public void onSuccess(UploadResponse uploadResponse) {
                        // Only the token is forwarded; it identifies the upload in later send,
                        // reply or delete calls.
                        callback.onSuccess(uploadResponse.getToken());
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {

                        callback.onError();
                    }
                });

    }

    public static String getMimeType(String url) {
        String type = null;
        // Takes the extension from the name as if it were a URL, so "photo.jpg" gives "jpg", which
        // the platform map turns into "image/jpeg".
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }


    @Override
    public void removeAttachmentWithToken(String token, final RemoveAttachmentCallback callback) {
        UploadProvider uploadProvider = ZendeskConfig.INSTANCE.provider().uploadProvider();

        uploadProvider.deleteAttachment(token, new ZendeskCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.onSuccess();
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                callback.onError();
            }
        });
    }
}
