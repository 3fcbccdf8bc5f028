package br.com.solvovia.ilocate.app.model.mqtt;

import java.io.Serializable;

import br.com.solvovia.ilocate.app.util.GsonHelper;

/**
 * A command pushed to the app: a code and its parameter, which may itself be JSON.
 */
public class Cmd implements ParameterizedPojo, Serializable {

    private int code;
    private String param;

    public int getCode() {
        return code;
    }

    public String getParam() {
        return param;
    }

    @Override
    public <T> T getParameterized(Class<T> classe) {
        return GsonHelper.getInstance().parseString(param, classe);
    }
}
