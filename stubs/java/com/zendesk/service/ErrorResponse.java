// Stand-in for the Zendesk SDK (not served by any registry): keeps requests in the app's files.
package com.zendesk.service;

/** Why a Zendesk call failed; its toString() carries the reason. */
public interface ErrorResponse {
}
