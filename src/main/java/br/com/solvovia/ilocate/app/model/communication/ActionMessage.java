package br.com.solvovia.ilocate.app.model.communication;

import java.io.Serializable;
import java.util.List;

/**
 * The answer a button of a pushed message sends back: its id, a code and its parameters.
 */
public class ActionMessage implements Serializable {

    private Long id;
    private Integer code;
    private List<ActionParam> params;

    public Long getId() {
        return id;
    }

    public Integer getCode() {
        return code;
    }

    public List<ActionParam> getParams() {
        return params;
    }
}
