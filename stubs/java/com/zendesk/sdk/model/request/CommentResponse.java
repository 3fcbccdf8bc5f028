// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.model.request;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentResponse {
    private Long id;
    private String body;
    private Long authorId;
    private Date createdAt;
    private boolean isPublic;
    private List<Attachment> attachments;

    public boolean isPublic() { return isPublic; }
    public String getBody() { return body; }
    public Date getCreatedAt() { return createdAt; }
    public List<Attachment> getAttachments() {
        return attachments != null ? attachments : new ArrayList<Attachment>();
    }

    public Long getAuthorId() { return authorId; }
}
