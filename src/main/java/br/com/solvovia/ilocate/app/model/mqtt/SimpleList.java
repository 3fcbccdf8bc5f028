package br.com.solvovia.ilocate.app.model.mqtt;

import com.google.gson.JsonElement;

import br.com.solvovia.ilocate.app.util.GsonHelper;

/**
 * A pushed list stamped with the server's time; the items are read as the type the caller asks
 * for.
 */
public class SimpleList<T> implements ParameterizedPojo {

    private Long timestamp;
    private JsonElement list;

    public Long getTimestamp() {
        return timestamp;
    }

    public boolean isEmpty() {
        return list == null || list.isJsonNull() || (list.isJsonArray() && list.getAsJsonArray().size() == 0);
    }

    @Override
    public <X> X getParameterized(Class<X> classe) {
        return list == null ? null : GsonHelper.getInstance().parseString(list.toString(), classe);
    }
}
