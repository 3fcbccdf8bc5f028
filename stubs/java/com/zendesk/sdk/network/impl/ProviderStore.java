// Stand-in for the Zendesk SDK (not served by any registry): keeps requests in the app's files.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;

public class ProviderStore {
    final LocalStore store;

    ProviderStore(LocalStore store) {
        this.store = store;
    }

    public RequestProvider requestProvider() {
        return store;
    }

    public UploadProvider uploadProvider() {
        return store;
    }
}
