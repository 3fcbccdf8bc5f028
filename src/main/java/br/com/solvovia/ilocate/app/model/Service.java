/*
 * Serializable model pairing a service id with the Protocol that holds its requirements.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;

public class Service extends BaseModel implements Serializable {
    private Long id;
    private Protocol protocol;

    public Long getId() {
        return id;
    }

    public Protocol getProtocol() {
        return protocol;
    }
}
