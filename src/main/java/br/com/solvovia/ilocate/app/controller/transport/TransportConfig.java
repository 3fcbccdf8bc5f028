package br.com.solvovia.ilocate.app.controller.transport;

/**
 * One message to send: over MQTT on topic with qos, or over HTTP to url.
 */
public class TransportConfig {

    private String message;
    private int qos = 1;
    private String url;
    private String topic;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getQos() {
        return qos;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
