/*
 * Request model that keeps its data payload as a raw Gson JsonElement, left unparsed.
 */
package br.com.solvovia.ilocate.app.model;

import com.google.gson.JsonElement;

public class ProblemListRequest extends BaseRequest {

    private JsonElement data;

    public JsonElement getData() {
        return data;
    }
}
