/*
 * Per-send hook given the transport used and its error, null on success.
 */
package br.com.solvovia.ilocate.app.controller.transport;

import android.content.Context;

public interface TransportLog {

    void logEvent(String transport, Throwable e, Context ctx);

}
