/*
 * Receives lifecycle events of a task, each tagged with the task's class.
 */
package br.com.normemex.module.network.interfaces;

public interface Callback {

    void onStart(Class<?> task);

    void onSuccess(Class<?> task, Object serializable);

    void onError(Class<?> task, String error);

    void onCancel(Class<?> task);

}
