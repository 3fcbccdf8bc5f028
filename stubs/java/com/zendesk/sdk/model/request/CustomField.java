// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.model.request;

public class CustomField {
    private Long id;
    private String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }
}
