package br.com.solvovia.ilocate.app.model;

import br.com.normemex.module.model.OAuthTokenModel;

/**
 * The worker's OAuth token, as the token route answers it.
 */
public class OauthRequest extends OAuthTokenModel {
}
