/*
 * Chooses between an MQTT publish and an HTTP GET for one TransportConfig and reports the result
 * through a TransportListener. send tries MQTT first whenever a topic and message are present.
 * sendMqtt throws IllegalStateException when the client is not connected, and send catches it to
 * retry over HTTP if a non-blank URL exists. Both paths wrap the listener in
 * TransportListenerAdapter, which also forwards each outcome to the current TransportLog.
 */
package br.com.solvovia.ilocate.app.controller.transport;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.solvovia.ilocate.app.controller.mqtt2.MqttManager;
import br.com.solvovia.ilocate.app.util.RequestHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * TransportStrategy sends a message over MQTT when a topic is set,
 * falling back to HTTP when MQTT is not connected
 */
public class TransportStrategy {

    private static final String TRANSPORT_MQTT = "MQTT";
    private static final String TRANSPORT_HTTP = "HTTP";

    public static final String TAG = "TRANSPORT";

    private TransportLog log;

    public TransportStrategy() {}

    public void setLog(TransportLog log) {
        this.log = log;
    }

    /**
     * Overwrites any log set through setLog, so passing null disables statistics. A config with
     * neither topic-plus-message nor a non-blank URL sends nothing. Example: topic set and MQTT
     * down with a URL goes over HTTP; with an empty URL nothing is sent.
     */
    public void send(TransportConfig config, TransportListener listener, Context ctx, TransportLog log) {
        this.log = log;

        try {
            if (config.getTopic() != null && config.getMessage() != null) {

                MqttMessage msg = new MqttMessage();
                msg.setPayload(config.getMessage().getBytes());
                msg.setQos(config.getQos());

                sendMqtt(config.getTopic(), msg, listener, ctx);
            } else if (config.getUrl() != null && !config.getUrl().trim().equals("")) {
                sendHttp(config.getUrl(), listener, ctx);
            }
        } catch (IllegalStateException e) {
            if (config.getUrl() != null && !config.getUrl().trim().equals("")) {
                sendHttp(config.getUrl(), listener, ctx);
            }
        }
    }

    protected void sendMqtt(String topic, MqttMessage message, TransportListener listener, Context ctx) {
        TransportListenerAdapter adapter = new TransportListenerAdapter(listener, ctx);

        if (MqttManager.isConnected()) {
            MqttManager.getInstance().publish(topic, message, adapter);
        } else {
            // The MQTT_IS_DOWN broadcast is skipped once the manager is terminated. The exception
            // is still thrown so send can fall back.
            if (!MqttManager.isTerminated()) {
                Log.w(TAG, "Everybody must know MQTT_IS_DOWN");

                Intent intent = new Intent();
                intent.setAction("br.com.solvovia.ilocate.app.MQTT_IS_DOWN");

                ctx.sendBroadcast(intent);
            }

            throw new IllegalStateException("MQTT not connected");
        }
    }

    protected void sendHttp(String url, TransportListener listener, Context ctx) {
        TransportListenerAdapter adapter = new TransportListenerAdapter(listener, ctx);
        // The URL alone carries the data, and any non-null response counts as success.
        RequestHelper.shared().defaultStringGetRequest(url, adapter);
    }

    /**
     * One adapter per send turns paho and Volley callbacks into TransportListener calls. It reads
     * the strategy's log field when a callback fires, not when the adapter was created.
     */
    private class TransportListenerAdapter implements IMqttActionListener,
            Response.ErrorListener, Response.Listener {

        private TransportListener listener;
        private Context ctx;

        TransportListenerAdapter(TransportListener listener, Context ctx) {
            this.listener = listener;
            this.ctx = ctx;
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Log.e(TAG, "NOT sent by means of MQTT", exception);
            this.listener.onError(exception);

            logStatistics(TRANSPORT_MQTT, exception);
        }

        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.d(TAG, "sent by means of MQTT");
            this.listener.onSuccess(asyncActionToken);

            logStatistics(TRANSPORT_MQTT, null);
        }

        @Override
        public void onResponse(Object response) {
            // A null HTTP response triggers neither a listener call nor a log event.
            if (response != null) {
                this.listener.onSuccess(response);

                logStatistics(TRANSPORT_HTTP, null);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The listener receives the VolleyError itself, while both logs get its cause, which
            // may be null.
            Log.e(TAG, "NOT sent by means of HTTP", error.getCause());
            this.listener.onError(error);

            logStatistics(TRANSPORT_HTTP, error.getCause());
        }

        private void logStatistics(String transport, Throwable throwable) {
            if (log != null) {
                log.logEvent(transport, throwable, ctx);
            }
        }
    }
}
