/*
 * Implemented by objects that turn a stored string into an instance of a class the caller chooses.
 */
package br.com.solvovia.ilocate.app.model.mqtt;

public interface ParameterizedPojo {
	public <T> T getParameterized(Class<T> classe);	
}
