// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;

public class ProviderStore {
    final ServerStore store;

    ProviderStore(ServerStore store) {
        this.store = store;
    }

    public RequestProvider requestProvider() {
        return store;
    }

    public UploadProvider uploadProvider() {
        return store;
    }
}
