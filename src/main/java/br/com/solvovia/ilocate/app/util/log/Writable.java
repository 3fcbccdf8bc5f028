/*
 * Lets any object supply one or more text lines for logging.
 */
package br.com.solvovia.ilocate.app.util.log;

public interface Writable {
    public String[] getMessages();
}
