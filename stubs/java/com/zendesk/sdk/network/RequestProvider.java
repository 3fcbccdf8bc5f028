// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.Comment;
import com.zendesk.sdk.model.request.CommentsResponse;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.EndUserComment;
import com.zendesk.sdk.model.request.Request;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

public interface RequestProvider {
    void getRequests(String commaSeparatedStatuses, ZendeskCallback<List<Request>> callback);

    void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback);

    void addComment(String requestId, EndUserComment comment, ZendeskCallback<Comment> callback);

    void getComments(String requestId, ZendeskCallback<CommentsResponse> callback);
}
