/*
 * Hook that returns an integer result for each succeeded or failed MQTT token.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2;

import org.eclipse.paho.client.mqttv3.IMqttToken;

public interface MqttInterceptor {

    public int proceedSuccess(IMqttToken token);

    public int proceedFailure(IMqttToken token, Throwable throwable);
}
