/*
 * Empty marker interface; it declares no methods for implementers.
 */
package br.com.solvovia.ilocate.app.util.log;

public interface Loggable {
}
