// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.service;

/** Why a Zendesk call failed; its toString() carries the reason. */
public interface ErrorResponse {
}
