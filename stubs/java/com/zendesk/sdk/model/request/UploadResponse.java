// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.model.request;

/** Answer to an upload: the token to attach to a new request or comment. */
public class UploadResponse {
    private String token;

    public String getToken() { return token; }
}
