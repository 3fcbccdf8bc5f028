/*
 * Extends User with a company and a service, both exposed only through getters.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;

public class Client extends User implements Serializable {

    private Company company;
    private Service service;

    public Company getCompany() {
        return company;
    }

    public Service getService() {
        return service;
    }

}
