// Stand-in for the Zendesk SDK (not served by any registry): keeps requests in the app's files.
package com.zendesk.sdk.model.request;

import java.util.Date;

/** The comment stored by RequestProvider.addComment. Filled from the store by Gson. */
public class Comment {
    private Long id;
    private String body;
    private Long authorId;
    private Date createdAt;
}
