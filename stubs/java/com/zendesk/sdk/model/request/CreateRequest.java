// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.model.request;

import java.util.List;

/** A new request; its description becomes the first comment. */
public class CreateRequest {
    private String id;
    private String subject;
    private String description;
    private List<String> attachments;
    private List<CustomField> customFields;

    public String getId() { return id; }
    public void setSubject(String subject) { this.subject = subject; }
    public void setDescription(String description) { this.description = description; }
    public void setAttachments(List<String> attachments) { this.attachments = attachments; }
    public void setCustomFields(List<CustomField> customFields) { this.customFields = customFields; }
}
