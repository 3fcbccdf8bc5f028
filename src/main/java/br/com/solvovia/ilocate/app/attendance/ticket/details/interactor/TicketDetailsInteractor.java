/*
 * Loads a ticket's comments through the Zendesk request provider and turns them into the app's
 * message model. Users in the response are indexed by id first. Each public comment then becomes a
 * message with its body, date and attachment URLs. When its author can be matched, the message
 * also gets a user with name, agent flag and photo URL. The finished list, possibly empty, goes to
 * the callback's onSuccess, and any provider error becomes a plain onError with its details
 * dropped.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.details.interactor;

import android.util.LongSparseArray;

import br.com.solvovia.ilocate.app.attendance.ticket.list.model.TicketMessage;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.TicketUser;

import com.zendesk.sdk.model.request.Attachment;
import com.zendesk.sdk.model.request.CommentResponse;
import com.zendesk.sdk.model.request.CommentsResponse;
import com.zendesk.sdk.model.request.User;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

public class TicketDetailsInteractor implements ITicketDetailsInteractor {

    @Override
    public void getTicketComments(String ticketId, final TicketCommentsCallback callback) {
        RequestProvider provider = ZendeskConfig.INSTANCE.provider().requestProvider();
        provider.getComments(ticketId,
                new ZendeskCallback<CommentsResponse>() {
                    @Override
                    public void onSuccess(CommentsResponse commentsResponse) {
                        // Indexes users by id so each comment's author lookup is a key search.
                        // Users without an id cannot be matched and are skipped, and a repeated id
                        // keeps the later user.
                        LongSparseArray<User> usersSparseArray = new LongSparseArray<>();
                        for (User user : commentsResponse.getUsers()) {
                            if (user.getId() != null)
                                usersSparseArray.append(user.getId(), user);
                        }

                        List<TicketMessage> messageList = new ArrayList<>();
                        for (CommentResponse comment : commentsResponse.getComments()) {
                            if (comment.isPublic()) { // Only show the public comments.
                                TicketMessage message = new TicketMessage();
                                message.setBody(comment.getBody());
                                message.setCreationDate(comment.getCreatedAt());

                                // Only the content URL of each attachment is kept, in the
                                // comment's order.
                                List<String> attachmentList = new ArrayList<>();
                                for (Attachment attachment : comment.getAttachments())
                                    attachmentList.add(attachment.getContentUrl());
                                message.setAttachmentList(attachmentList);

                                // When the author id is missing or matches no user, the message
                                // keeps no user but is still listed.
                                if (comment.getAuthorId() != null && usersSparseArray.get(comment.getAuthorId()) != null)  { // Are we able to tally the comment author with its user?
                                    User zendeskUser = usersSparseArray.get(comment.getAuthorId());

                                    TicketUser user = new TicketUser();
                                    user.setName(zendeskUser.getName());
                                    user.setAgent(zendeskUser.isAgent());
                                    // A missing photo leaves the picture URL unset.
                                    if (zendeskUser.getPhoto() != null)
                                        user.setPictureUrl(zendeskUser.getPhoto().getContentUrl());
                                    message.setUser(user);
                                }
                                messageList.add(message);
                            }
                        }

                        callback.onSuccess(messageList);
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        callback.onError();
                    }
                });
    }
}
