/*
 * Serializable company record holding an id, a name and its Protocol, readable through getters
 * only.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;

public class Company implements Serializable {

    private Long id;
    private String name;
    private Protocol protocol;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Protocol getProtocol() {
        return protocol;
    }
}
