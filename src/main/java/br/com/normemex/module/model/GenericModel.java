/*
 * Base contract for models that convert themselves to and from a JSONObject.
 */
package br.com.normemex.module.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GenericModel {

    public abstract JSONObject encode() throws JSONException;

    public abstract void decode( JSONObject json ) throws JSONException;

}
