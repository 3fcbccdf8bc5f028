/*
 * Base for polling updaters: subclasses supply the URL and consume the response, while this class
 * owns the scheduling and the HTTP call. start runs requestUpdate at a fixed rate with no initial
 * delay, and refresh runs the same path once, immediately. Requests go through the shared request
 * helper, with one listener object handling both success and error.
 */
package br.com.solvovia.ilocate.app.application.updater;

import android.util.Log;

import br.com.solvovia.ilocate.app.util.RequestHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

abstract class ConfigUpdater implements IConfigUpdater {
    /**
     * The period between scheduled fetches, measured in timeUnit.
     */
    private int time;
    private TimeUnit timeUnit;

    ConfigUpdater(int time, TimeUnit timeUnit) {
        this.time = time;
        this.timeUnit = timeUnit;
    }

    @Override
    public void refresh() {
        requestUpdate();
    }

    @Override
    public void start() {
        // With a single thread, scheduled runs never overlap each other. Each call to start builds
        // its own pool and schedule.
        ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                requestUpdate();
            }
        }, 0, time, timeUnit);
    }

    private void requestUpdate() {
        // A null URL, for example before any login, skips the request entirely and no listener is
        // created.
        if (getRequestUrl() != null) {
            RequestListener listener = new RequestListener();
            RequestHelper.shared().prepareDefaultGetRequest(getRequestUrl(), listener);
        }
    }

    private class RequestListener implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Errors are only logged: the message if there is one, otherwise the cause with its
            // stack trace. The next try is the next scheduled tick.
            if (error != null) {
                if (error.getLocalizedMessage() != null) {
                    Log.e("UPDATER", error.getLocalizedMessage());

                } else if (error.getCause() != null) {
                    Log.e("UPDATER", "RequestListener.onErrorResponse error", error.getCause());
                }
            }
        }
    }
}
