// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.model.request;

import java.util.List;

/** A comment written by the end user, with upload tokens to attach. */
public class EndUserComment {
    private String value;
    private List<String> attachments;

    public void setValue(String value) { this.value = value; }
    public void setAttachments(List<String> attachments) { this.attachments = attachments; }
}
