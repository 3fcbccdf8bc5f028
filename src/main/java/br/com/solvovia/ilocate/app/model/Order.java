package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;

/**
 * The client's order behind a stop; inputMethod tells how its external id was entered ("CLICK").
 */
public class Order implements Serializable {

    private Long id;
    private String externalId;
    private String inputMethod;

    public Long getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getInputMethod() {
        return inputMethod;
    }
}
