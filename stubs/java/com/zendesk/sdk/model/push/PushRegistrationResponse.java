// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.model.push;

/** Answer to ZendeskConfig.enablePushWithIdentifier. */
public class PushRegistrationResponse {
    private String identifier;
}
