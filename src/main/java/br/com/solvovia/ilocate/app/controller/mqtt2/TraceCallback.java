/*
 * Routes the Paho Android service's trace callbacks to the Android log under one tag, SRMQTT:
 * debug traces at debug level, errors and exceptions at error level, each prefixed by its source
 * and a colon.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2;

import android.util.Log;

import org.eclipse.paho.android.service.MqttTraceHandler;

/**
 * Writes the Paho client's trace to the log.
 */
public class TraceCallback implements MqttTraceHandler {

    private static final String TAG = "SRMQTT";

    @Override
    public void traceDebug(String source, String message) {
        Log.d(TAG, source + ": " + message);
    }

    @Override
    public void traceError(String source, String message) {
        Log.e(TAG, source + ": " + message);
    }

    @Override
    public void traceException(String source, String message, Exception e) {
        Log.e(TAG, source + ": " + message, e);
    }
}
