/*
 * Serializable vehicle holding an id and a name, with no accessors.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;

public class Vehicle implements Serializable {
    private Long id;
    private String name;
}
