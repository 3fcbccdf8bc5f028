// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.model.request;

import java.util.Date;

/** A support request (ticket) as listed by RequestProvider.getRequests. Filled from the server's answer by Gson. */
public class Request {
    private String id;
    private String subject;
    private String description;
    private String status;
    private Date createdAt;
    private Date publicUpdatedAt;
    private Integer commentCount;

    public String getId() { return id; }
    public String getSubject() { return subject; }
    public String getDescription() { return description; }
    public String getStatus() { return status; }
    public Date getCreatedAt() { return createdAt; }
    public Date getPublicUpdatedAt() { return publicUpdatedAt; }
    public Integer getCommentCount() { return commentCount; }
}
