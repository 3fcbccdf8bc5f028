// Stand-in for the Zendesk SDK (not served by any registry): keeps requests in the app's files.
package com.zendesk.sdk.model.request;

/** Answer to an upload: the token to attach to a new request or comment. */
public class UploadResponse {
    private String token;

    public String getToken() { return token; }
}
