// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.model.request;

public class User {
    private Long id;
    private String name;
    private boolean agent;
    private Attachment photo;

    public Long getId() { return id; }
    public String getName() { return name; }
    public boolean isAgent() { return agent; }
    public Attachment getPhoto() { return photo; }
}
