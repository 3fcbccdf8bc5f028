/*
 * Listener contract for three MQTT events: connection lost, message arrived and message sent.
 */
package br.com.normemex.module.mqtt.listener;

import java.io.Serializable;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface OnMqttCallback extends Serializable {
    void onConnectionLost();

    void onMessageArrived( MqttMessage message );

    void onMessageSent();
}
