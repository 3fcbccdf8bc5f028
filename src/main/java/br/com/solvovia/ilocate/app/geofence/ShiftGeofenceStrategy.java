/*
 * Runs the shift actions for a geofence event from the string map stored in the
 * GeofenceEventParam, whose keys are "callback", "hub_id" and "shift_id". It first posts a debug
 * line, then stops if no logged-in worker is found. For event type 1 it subscribes to the hub's
 * MQTT queue topic; for any other type it unsubscribes from that topic. In both cases it then
 * sends the HTTP callback with the hub id and the worker id. The MQTT calls are asynchronous and
 * their exceptions are caught, so the HTTP callback is sent without waiting for, or depending on,
 * the MQTT outcome. Results are reported as ConsoleData on EventBus and in the log.
 */
package br.com.solvovia.ilocate.app.geofence;

import android.util.Log;

import br.com.solvovia.ilocate.app.console.ConsoleData;
import br.com.solvovia.ilocate.app.controller.mqtt2.MqttManager;
import br.com.solvovia.ilocate.app.controller.mqtt2.Subscription;
import br.com.solvovia.ilocate.app.controller.mqtt2.parser.ShiftQueueParser;
import br.com.solvovia.ilocate.app.model.shift2.ShiftQueue;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.greenrobot.eventbus.EventBus;

public class ShiftGeofenceStrategy implements GeofenceStrategy {



    /**
     * Executa o objeto.
     * @param eventType se o evento foi de entrada na geofence, de saída ou loitering. Veja {@link SouNormemexGeofence#setEventTypes}.
     * @param param com os parâmetros salvos no banco de dados. Nota: Através do método {@link GeofenceEventParam#getMap()} você pode
     * obter um Hashmap com todos os parâmetros necessários para executar o comando.
     */
    @Override
    public void execute(int eventType, final GeofenceEventParam param) {

        // The map is parsed from the JSON stored in the parameter. ShiftGeofenceBuilder fills it
        // with the callback URL, the hub id and the shift id.
        HashMap<String, String> hash = param.getMap();

        ConsoleData data = new ConsoleData();
        data.debug("Strategy", "Sending callback");
        EventBus.getDefault().post(data);

        //Sem login não há workerId para enviar o callback
        if (SharedPreferencesManager.shared().getLoginBean() == null
                || SharedPreferencesManager.shared().getLoginBean().getData() == null){
            ConsoleData data1 = new ConsoleData();
            data1.error("Strategy", "Worker id null");
            EventBus.getDefault().post(data1);
            Log.w(GeofenceUtils.TAG, "Callback not sent. Workerid is null");
            return;
        }
        // This is reached only when the login bean and its data exist, which is what makes this
        // chained read possible.
        String workerId = SharedPreferencesManager.shared()
                .getLoginBean().getData().getWorkerId().toString();

        // Per the event codes used by ShiftGeofenceUtils, 1 means entry. Every other value,
        // loitering included, takes the unsubscribe branch.
        if (eventType == 1) {
            subscribeToShiftQueue(hash);
        }else{
            //EXIT EVENT
            unsubscribeFromShiftQueue(hash);
            
        }

        // The URL comes from the parameter itself, so entry parameters hit the check-in URL and
        // exit parameters the check-out URL. The same Listener handles both the response and the
        // error.
        RequestHelper.shared().sendGeofenceCallback(
                hash.get("callback"),
                hash.get("hub_id"),
                workerId,
                new Listener(param));
    }

    private void unsubscribeFromShiftQueue(HashMap<String, String> hash) {
        // The topic is built in the same format as in subscribeToShiftQueue, so hub_id "7" targets
        // "worker/shift/7/queue" in both methods.
        final String topicName = String.format("worker/shift/%s/queue", hash.get("hub_id"));
        final String shiftId = hash.get("shift_id");

        IMqttActionListener callback = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                ConsoleData data = new ConsoleData();
                data.success("MQTT", "desinscrito do topico da fila: " + topicName);
                EventBus.getDefault().post(data);

                // send event to get out from the Queue
                ShiftQueue shiftQueue = new ShiftQueue(shiftId, true);
                // postSticky keeps the last ShiftQueue event in EventBus, so a subscriber that
                // registers later still receives it.
                EventBus.getDefault().postSticky(shiftQueue);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                ConsoleData data = new ConsoleData();
                data.error("MQTT", "Falha na desinscrição do topico da fila: " + topicName);
                EventBus.getDefault().post(data);
            }
        };

        // Exceptions thrown at once by the unsubscribe call are turned into console errors and are
        // not rethrown, so execute still goes on to send the callback.
        try {
            MqttManager.getInstance().unsubscribe(topicName, callback);
        } catch (Exception ex) {
            ConsoleData data = new ConsoleData();
            data.error("MQTT", "[EXCEPTION] Falha na desinscrição do topico da fila: " + topicName);
            EventBus.getDefault().post(data);
        }
    }

    private void subscribeToShiftQueue(HashMap<String, String> hash) {

        Subscription shiftQueueSubscription = new Subscription();

        final String topicName = String.format("worker/shift/%s/queue", hash.get("hub_id"));

        shiftQueueSubscription.setName(topicName);

        // QoS 1 asks the MQTT broker for at-least-once delivery of messages on the queue topic.
        shiftQueueSubscription.setQos(1);

        // Incoming queue messages are parsed by a ShiftQueueParser bound to this parameter's shift
        // id.
        shiftQueueSubscription.setListener(new ShiftQueueParser(hash.get("shift_id")));

        IMqttActionListener callback = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                ConsoleData data = new ConsoleData();
                data.success("MQTT", "inscrito no topico da fila: " + topicName);
                EventBus.getDefault().post(data);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                ConsoleData data = new ConsoleData();
                data.error("MQTT", "Falha na inscrição do topico da fila: " + topicName);
                EventBus.getDefault().post(data);
            }
        };

        try {
            MqttManager.getInstance().subscribe(shiftQueueSubscription, callback);
        } catch (Exception ex) {
            ConsoleData data = new ConsoleData();
            data.error("MQTT", "[EXCEPTION] Falha na inscrição do topico da fila: " + topicName);
            EventBus.getDefault().post(data);
        }

        // This log line is written once the subscribe call returns or throws, not when the broker
        // confirms the subscription, which happens later in onSuccess.
        Log.w("SQUEUE", "Subscribed to shift queue: " + shiftQueueSubscription.getName());
    }

    private static class Listener implements Response.Listener<String>, Response.ErrorListener{

        private GeofenceEventParam param;

        Listener(GeofenceEventParam param){
            this.param = param;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            ConsoleData data = new ConsoleData();
            // The console shows the class name of the underlying cause when Volley wrapped one,
            // and otherwise the VolleyError's own class.
            Throwable cause = error.getCause() != null ? error.getCause() : error;
            data.error("Callback", "Error: "+cause.getClass().getName());
            EventBus.getDefault().post(data);
            Log.e(GeofenceUtils.TAG, "Error sending event id = " + param.getId(), error.getCause());
        }

        @Override
        public void onResponse(final String response) {
            ConsoleData data = new ConsoleData();
            // The map is parsed from the stored JSON again here, only to show the callback URL.
            data.warn("Callback", "Sent to "+param.getMap().get("callback"));
            EventBus.getDefault().post(data);
            Log.w(GeofenceUtils.TAG, "Sent event id = " + param.getId());
        }

    }
}
