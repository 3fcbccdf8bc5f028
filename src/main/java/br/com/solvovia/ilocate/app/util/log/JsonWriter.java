/*
 * Wraps any object as one log message that holds its JSON text, indented by four spaces when the
 * text parses as a JSON object. Character sequences are used as they are, and other objects are
 * serialized through the shared Gson helper. Whatever text results is returned as the only
 * message.
 */
package br.com.solvovia.ilocate.app.util.log;

import br.com.solvovia.ilocate.app.util.GsonHelper;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

public class JsonWriter implements Writable {

    /**
     * The object given at construction; a null here makes toString return "{ null }".
     */
    private final Object wrapped;

    public JsonWriter(Object wrappedObject) {
        this.wrapped = wrappedObject;
    }

    @Override
    public String[] getMessages() {
        // There is always exactly one message, so multi-line indented JSON is handed on whole.
        return new String[]{this.toString()};
    }

    @Override
    public String toString() {
        String json = null;

        if (this.wrapped != null) {
            if (this.wrapped instanceof CharSequence) {
                json = ((CharSequence) this.wrapped).toString();
            }
            else if (this.wrapped instanceof String) {
                json = (String) this.wrapped;
            }
            else {
                try {
                    // On a Gson failure the object's own text and the failure are shown instead.
                    json = GsonHelper.getInstance().toJson(this.wrapped);
                }
                catch (Exception e) {
                    json = this.wrapped + " (" + e + ")";
                }
            }

            if (json != null) {
                //Trying to format the JSON message in a more readable way
                try {
                    // Text that is not a JSON object, such as an array or plain text, throws here
                    // and is returned unformatted.
                    JSONObject jsonObject = JSONObjectInstrumentation.init(json);

                    if (!(jsonObject instanceof JSONObject)) {
						json = jsonObject.toString(4);
					} else {
						json = JSONObjectInstrumentation.toString(jsonObject, 4);
					}
                }
                catch (Exception e1) {
                }

                return json;
            }
        }

        // Returned when the wrapped object is null.
        return "{ null }";
    }

    public Object getWrappedObject() {
        return wrapped;
    }

}
