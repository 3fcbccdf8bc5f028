// Stand-in for the Zendesk SDK (not served by any registry): keeps requests in the app's files.
package com.zendesk.sdk.model.request;

/** An attached file; the content URL is a file:// URL of the stored copy. */
public class Attachment {
    private String contentUrl;

    public String getContentUrl() { return contentUrl; }
}
