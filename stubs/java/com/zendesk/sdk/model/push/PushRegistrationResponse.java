// Stand-in for the Zendesk SDK (not served by any registry): keeps requests in the app's files.
package com.zendesk.sdk.model.push;

/** Answer to ZendeskConfig.enablePushWithIdentifier. */
public class PushRegistrationResponse {
    private String identifier;
}
