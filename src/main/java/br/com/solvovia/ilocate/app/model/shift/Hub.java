/*
 * Holds a hub's id and name, both read-only, and is marked deprecated for callers.
 */
package br.com.solvovia.ilocate.app.model.shift;

import java.io.Serializable;

@Deprecated
public class Hub implements Serializable {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
