/*
 * For each intent it reads the saved login and, when worker data is present, sends a GET to that
 * worker's ping URL through the shared Volley queue, blocking the service thread on a
 * RequestFuture.
 */
package br.com.solvovia.ilocate.app.controller.service;

import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.util.concurrent.TimeUnit;

import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

/**
 * Tells the backend, on each heartbeat alarm, that the logged-in worker's app is alive.
 */
public class SendHeartBeatService extends WakefulIntentService {

    public SendHeartBeatService() {
        super("SendHeartBeatService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        LoginRequest login = SharedPreferencesManager.shared().getLoginBean();
        // Without a saved login or its data there is no worker id, so nothing is sent.
        if (login == null || login.getData() == null) {
            return;
        }
        RequestFuture<String> future = RequestFuture.newFuture();
        String url = RequestHelper.buildPingUrl(login.getData().getWorkerId());
        RequestHelper.shared().postToDefaultQueue(new StringRequest(Request.Method.GET, url, future, future));
        try {
            // Waits at most 30 seconds; a timeout, interruption or Volley error is only logged,
            // and the work ends either way.
            future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e("HEARTBEAT", "Heartbeat not sent", e);
        }
    }
}
