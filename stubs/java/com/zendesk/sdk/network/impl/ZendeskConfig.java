// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.push.PushRegistrationResponse;
import com.zendesk.service.ZendeskCallback;

/** Entry point: init() keeps the help desk's URL (again when called again); provider() gives the request and upload providers. */
public enum ZendeskConfig {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore(new ServerStore());
    private volatile String url;

    public void init(Context context, String url, String appId, String oauthClientId) {
        this.url = url;
    }

    public ProviderStore provider() {
        return providerStore;
    }

    /** Registers the push identifier with the help desk, which answers with it. */
    public void enablePushWithIdentifier(String identifier, ZendeskCallback<PushRegistrationResponse> callback) {
        providerStore.store.registerPush(identifier, callback);
    }

    String url() {
        return url;
    }
}
