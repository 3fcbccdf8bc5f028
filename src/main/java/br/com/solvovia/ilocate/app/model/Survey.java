package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;

/**
 * A question of a company's delivery protocol.
 */
public class Survey implements Serializable {
}
