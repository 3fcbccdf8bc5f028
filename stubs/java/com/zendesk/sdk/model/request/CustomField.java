// Stand-in for the Zendesk SDK (not served by any registry): keeps requests in the app's files.
package com.zendesk.sdk.model.request;

public class CustomField {
    private Long id;
    private String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }
}
