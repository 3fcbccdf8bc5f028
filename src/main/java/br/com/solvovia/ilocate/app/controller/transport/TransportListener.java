/*
 * Outcome of one send: the MQTT token or HTTP response, or the error.
 */
package br.com.solvovia.ilocate.app.controller.transport;

public interface TransportListener {

    void onSuccess(Object response);

    void onError(Throwable error);
}
