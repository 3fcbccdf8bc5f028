/*
 * Receives Paho client events for the connection held by the MqttManager singleton. A lost
 * connection is logged, reported and recorded on the shared monitor as TERMINATED, then followed
 * by a reconnect, unless the manager reports that it has been terminated. Each incoming message
 * goes to its own thread, which decodes the payload and passes it to MqttManager.parseMessage.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2;

import android.util.Log;

import br.com.solvovia.ilocate.app.util.FabricUtil;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MainCallback implements MqttCallbackExtended {
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        if(MqttManager.getInstance().getMonitor()!= null && MqttManager.getInstance().getMonitor().getPolicy().isAnalyticsEnabled()) {
        }
    }

    @Override
    public void connectionLost(Throwable throwable) {

        Log.e("SRMQTT", "Connection LOST", throwable);

        if(MqttManager.getInstance().getMonitor()!=null) {
            if(!MqttManager.isTerminated()) {
                Log.w("SRMQTT", "MainCallback attempt to reconnect");

                FabricUtil.logException(throwable);
                // Marking TERMINATED before reconnecting closes and sends the current tracker. It
                // also lets the monitor's RECONNECTING transition start a fresh tracker, which it
                // does only when the previous status is TERMINATED.
                MqttManager.getInstance().getMonitor().setStatus(MqttConnectionMonitor.TERMINATED, throwable);
                MqttManager.getInstance().reconnect();
            }
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
         // Parsing runs off the client's callback thread, and because each message gets a separate
         // thread, parse order can differ from arrival order.
         Thread t = new Thread(new MessageArrivalListener(topic,mqttMessage));
         t.start();
    }

    private static class MessageArrivalListener implements Runnable {
        private MqttMessage message;
        private String topic;

        public MessageArrivalListener(String topic, MqttMessage message) {
            this.message = message;
            this.topic = topic;
        }

        @Override
        public void run() {
            // Messages with a null message or a blank topic are dropped, and the payload bytes are
            // decoded with the platform default charset.
            if(message!= null && topic!=null && !topic.trim().equals("")) {
                String msg = new String(message.getPayload());
                MqttManager.parseMessage(topic,msg);
            }

        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

    }
}
