// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.model.request;

import java.util.ArrayList;
import java.util.List;

/** The comments of one request, oldest first, and the users who wrote them. */
public class CommentsResponse {
    private List<User> users;
    private List<CommentResponse> comments;

    public List<User> getUsers() { return users != null ? users : new ArrayList<User>(); }
    public List<CommentResponse> getComments() {
        return comments != null ? comments : new ArrayList<CommentResponse>();
    }
}
