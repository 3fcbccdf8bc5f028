/*
 * Turns each kind of outgoing message into a TransportConfig and hands it to a new
 * TransportStrategy. That strategy uses MQTT when a topic and message are set and HTTP by URL
 * otherwise. Every payload is Gson JSON of the model object. The methods differ in topic, whether
 * a URL fallback exists, the QoS, and how each delivery is logged.
 */
package br.com.solvovia.ilocate.app.controller.transport;

import android.content.Context;
import android.util.Log;

import br.com.solvovia.ilocate.app.model.DeviceStateInfo;
import br.com.solvovia.ilocate.app.model.Tracking;
import br.com.solvovia.ilocate.app.model.communication.ActionCallback;
import br.com.solvovia.ilocate.app.model.communication.ActionMessage;
import br.com.solvovia.ilocate.app.model.communication.DialogMessage;
import br.com.solvovia.ilocate.app.util.AnalyticsSender;
import br.com.solvovia.ilocate.app.util.FabricUtil;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

public class TransportFacade {

    /**
     * Both a topic and an info URL are set, so a disconnected broker falls back to the HTTP URL
     * from RequestHelper.buildInfoUrl. QoS 0 asks for at-most-once delivery.
     */
    public static void sendDeviceInfo(DeviceStateInfo deviceStateInfo, TransportListener listener,
                                      Context ctx) {
        String message = GsonHelper.getInstance().toJson(deviceStateInfo);
        String url = RequestHelper.buildInfoUrl(deviceStateInfo);

        TransportConfig config = new TransportConfig();
        config.setMessage(message);
        config.setQos(0);
        config.setUrl(url);
        config.setTopic(String.format("worker/%s/info", deviceStateInfo.getWorkerId()));

        TransportLog log = new TransportLog() {
            @Override
            public void logEvent(String transport, Throwable e, Context ctx) {
                Log.w("TrackDeviceService", "Sent by means of " + transport);
            }
        };

        TransportStrategy strategy = new TransportStrategy();
        strategy.send(config, listener, ctx, log);
    }

    /**
     * Needs a logged-in worker in SharedPreferencesManager, since the topic is built from its
     * worker id. No URL is set, so this goes over MQTT only. If MQTT is down, TransportStrategy
     * catches the IllegalStateException and the listener gets no callback.
     */
    public static void sendCommunicationResponse(DialogMessage message, ActionMessage actionMessage,
                                                 TransportListener listener, Context ctx) {

        String topic = String.format("api/worker/%s/inbox/response",
                SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString());

        ActionCallback actionCallback = new ActionCallback();
        actionCallback.setCode(actionMessage.getCode());
        actionCallback.setActionId(actionMessage.getId());
        actionCallback.setMsgId(message.getId());
        actionCallback.addResults(actionMessage.getParams());

        final String payload = GsonHelper.getInstance().toJson(actionCallback);

        TransportConfig config = new TransportConfig();
        config.setTopic(topic);
        // QoS 1 asks for at-least-once delivery. With a null log, no transport statistics are
        // recorded.
        config.setQos(1);
        config.setMessage(payload);

        TransportStrategy strategy = new TransportStrategy();
        strategy.send(config, listener, ctx, null);
    }

    /**
     * The tracking JSON is both the MQTT payload and part of the HTTP URL. QoS is left at
     * TransportConfig's default.
     */
    public static void sendTracking(Tracking tracking, TransportListener listener, Context ctx) {
        final String json = GsonHelper.getInstance().toJson(tracking);
        final String url = RequestHelper.buildTrackUrl(json);
        final String topic = String.format("worker/%s/track", tracking.getWorkerId());

        TransportConfig config = new TransportConfig();
        config.setUrl(url);
        config.setTopic(topic);
        config.setMessage(json);

        TransportStrategy strategy = new TransportStrategy();
        // Failures go to Log, FabricUtil and AnalyticsSender; successes produce only a
        // warning-level log line.
        strategy.send(config, listener, ctx, new TransportLog() {
            @Override
            public void logEvent(String transport, Throwable e, Context ctx) {
                if (e != null) {
                    Log.e("TRACKING", "Not sent by means of: " + transport);
                    FabricUtil.logException(e);
                    AnalyticsSender.sendException(ctx, e);
                } else {
                    Log.w("TRACKING", "Sent by means of: " + transport);
                }
            }
        });
    }
}
