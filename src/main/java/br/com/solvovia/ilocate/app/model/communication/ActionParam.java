package br.com.solvovia.ilocate.app.model.communication;

import java.io.Serializable;

/**
 * One named value an answer to a message carries back.
 */
public class ActionParam implements Serializable {

    private String name;
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
