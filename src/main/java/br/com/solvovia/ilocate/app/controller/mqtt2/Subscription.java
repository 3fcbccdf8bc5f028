/*
 * A plain holder for one subscription: topic name, QoS level and the MqttMessageParser for that
 * topic's messages. It has no checks or defaults of its own, so qos starts at 0 and the other two
 * fields at null.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2;

import br.com.solvovia.ilocate.app.controller.mqtt2.parser.MqttMessageParser;

/**
 * A topic to subscribe, its QoS and the parser of its messages.
 */
public class Subscription {

    private String name;
    private int qos;
    private MqttMessageParser listener;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQos() {
        return qos;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    public MqttMessageParser getListener() {
        return listener;
    }

    public void setListener(MqttMessageParser listener) {
        this.listener = listener;
    }
}
