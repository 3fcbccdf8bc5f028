// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.model.request;

/** An attached file; the content URL is where the server serves it. */
public class Attachment {
    private String contentUrl;

    public String getContentUrl() { return contentUrl; }
}
