// Stand-in for the Zendesk SDK (not served by any registry): keeps requests in the app's files.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.push.PushRegistrationResponse;
import com.zendesk.service.ZendeskCallback;

/** Entry point: init() keeps the context; provider() gives the local request and upload store. */
public enum ZendeskConfig {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore(new LocalStore());
    private volatile Context context;

    public void init(Context context, String url, String appId, String oauthClientId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public ProviderStore provider() {
        return providerStore;
    }

    /** Nothing is sent anywhere; the identifier is accepted and echoed back. */
    public void enablePushWithIdentifier(String identifier, ZendeskCallback<PushRegistrationResponse> callback) {
        providerStore.store.registerPush(identifier, callback);
    }

    Context context() {
        return context;
    }
}
