/*
 * Contract for a polling updater: URL source, response handler, immediate refresh and periodic
 * start.
 */
package br.com.solvovia.ilocate.app.application.updater;

import android.support.annotation.Nullable;

public interface IConfigUpdater {
    @Nullable
    String getRequestUrl();
    void handleResponse(String response);
    void refresh();
    void start();
}
