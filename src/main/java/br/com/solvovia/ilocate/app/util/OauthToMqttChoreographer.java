/*
 * Starts the connection sequence only when a stored login with data exists; otherwise nothing
 * happens, not even the heartbeat alarms. The heartbeat alarms are scheduled before the token
 * request, so they run whatever the token answer is. TokenListener keeps the application context,
 * stores a decoded token when the body is valid JSON and starts MQTT on every outcome.
 */
package br.com.solvovia.ilocate.app.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.solvovia.ilocate.app.controller.mqtt2.MqttManager;
import br.com.solvovia.ilocate.app.controller.receiver.PollSendHeartBeatReceiver;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.model.OauthRequest;

/**
 * After a login or a boot: arms the heartbeat, fetches the worker's OAuth token, then connects
 * MQTT. The MQTT login does not need the token, so MQTT starts whether or not the token came.
 */
public class OauthToMqttChoreographer {

    private static final String TAG = "OAUTH";

    public static void startSequence(Context context) {
        LoginRequest login = SharedPreferencesManager.shared().getLoginBean();
        if (login == null || login.getData() == null) {
            return;
        }
        // Scheduled before the request, so the heartbeat starts even when the token call fails.
        PollSendHeartBeatReceiver.scheduleAlarms(context);
        String url = RequestHelper.buildOauthTokenUrl(login.getData().getWorkerId());
        // The application context is handed over because the callback runs later, possibly after
        // the calling screen is gone.
        RequestHelper.shared().defaultStringGetRequest(url, new TokenListener(context.getApplicationContext()));
    }

    private static class TokenListener implements Response.Listener<String>, Response.ErrorListener {

        private final Context context;

        TokenListener(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(String response) {
            try {
                OauthRequest token = new OauthRequest();
                token.decode(new JSONObject(response));
                // Saved only when decode returned; on a JSONException this line is skipped and the
                // previously stored token stays.
                SharedPreferencesManager.shared().setOauthBean(token);
            } catch (JSONException e) {
                Log.e(TAG, "Invalid token answer", e);
            }
            // Runs after both the success and the malformed-answer paths, so MQTT starts once per
            // answer.
            MqttManager.start(context);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "No token", error);
            // The error path also starts MQTT, so every finished request leads to exactly one
            // start call.
            MqttManager.start(context);
        }
    }
}
