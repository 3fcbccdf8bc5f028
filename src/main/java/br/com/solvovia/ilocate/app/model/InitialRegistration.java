package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;

/**
 * What the pre-worker gave on the first contact; the app's form adds the rest.
 */
public class InitialRegistration implements Serializable {
    private String name;
    private String email;
    private String phoneNumber;
}
