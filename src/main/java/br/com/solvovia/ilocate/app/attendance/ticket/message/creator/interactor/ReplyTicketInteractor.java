/*
 * Posts a reply to an existing Zendesk request as an end-user comment carrying the message text
 * and attachment tokens, then reports success or failure to the callback. Attachment upload and
 * removal are inherited from TicketMessageInteractor.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.interactor;

import com.zendesk.sdk.model.request.Comment;
import com.zendesk.sdk.model.request.EndUserComment;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

public class ReplyTicketInteractor extends TicketMessageInteractor implements IReplyTicketMessageInteractor {

    @Override
    public void replyTicket(String requestId, String message, List<String> attachmentsTokens, final ReplyTicketCallback callback) {
        RequestProvider requestProvider = ZendeskConfig.INSTANCE.provider().requestProvider();
        EndUserComment endUserComment = new EndUserComment();
        endUserComment.setValue(message);
        endUserComment.setAttachments(attachmentsTokens);
        // The request id picks which ticket receives the comment; the returned Comment and any
        // error details are not passed on.
        requestProvider.addComment(requestId, endUserComment, new ZendeskCallback<Comment>() {
            @Override
            public void onSuccess(Comment comment) {
                callback.onSuccess();
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                callback.onError();

            }
        });
    }
}
