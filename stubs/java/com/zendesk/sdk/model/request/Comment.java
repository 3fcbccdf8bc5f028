// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.model.request;

import java.util.Date;

/** The comment stored by RequestProvider.addComment. Filled from the server's answer by Gson. */
public class Comment {
    private Long id;
    private String body;
    private Long authorId;
    private Date createdAt;
}
