/*
 * Logs a debug message tagged with the source class's simple name.
 */
package br.com.normemex.module.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void debug(Class<?> source, String message) {
        Log.d(source.getSimpleName(), message);
    }
}
