/*
 * Serializable user record exposing a name and a phone number through getters only.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;

public class User implements Serializable {

    private String name;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
