/*
 * Lists every topic the app subscribes to after connecting, each with its QoS and the parser class
 * that handles its messages. Templates with %s are filled with the connection username, giving
 * each worker its own topics, while entries without a placeholder are the same for every worker.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2;

import br.com.solvovia.ilocate.app.communication.CustomDialogParser;
import br.com.solvovia.ilocate.app.communication.WebViewParser;
import br.com.solvovia.ilocate.app.controller.mqtt2.parser.BonusParser;
import br.com.solvovia.ilocate.app.controller.mqtt2.parser.CmdParser;
import br.com.solvovia.ilocate.app.controller.mqtt2.parser.DefaultParser;
import br.com.solvovia.ilocate.app.controller.mqtt2.parser.EventParser;
import br.com.solvovia.ilocate.app.controller.mqtt2.parser.JobListParser;
import br.com.solvovia.ilocate.app.controller.mqtt2.parser.MqttMessageParser;
import br.com.solvovia.ilocate.app.controller.mqtt2.parser.ShiftParser;
import br.com.solvovia.ilocate.app.controller.mqtt2.parser.SimpleDialogParser;

/**
 * MqttManager requests every value in declaration order on each connection, so a new entry is
 * subscribed without further changes.
 */
public enum Subscriptions {
    /**
     * JOB_LIST and INFO use QoS 2, delivery exactly once; the rest use QoS 1, at least once, so
     * their parsers may see a message twice.
     */
    JOB_LIST("worker/%s/job/response/list", 2, JobListParser.class),
    INFO("worker/%s/message/info", 2, SimpleDialogParser.class),
    CMD("worker/%s/cmd", 1, CmdParser.class),
    CONFIG("worker/%s/config", 1, DefaultParser.class),
    DIALOG("worker/%s/inbox/dialog", 1, CustomDialogParser.class),
    WEBVIEW("worker/%s/inbox/webview", 1, WebViewParser.class),
    BONUS("worker/%s/inbox/bonus", 1, BonusParser.class),
    SHIFT("worker/%s/message/shift", 1, ShiftParser.class),
    EVENT("worker/test/event", 1, EventParser.class),
    /**
     * Shares CmdParser with CMD, so per-worker and broadcast commands get the same handling.
     */
    CMD_BROADCAST("workers/message/cmd/broadcast", 1, CmdParser.class),
    INFO_BROADCAST("workers/message/info/broadcast", 1, DefaultParser.class);

    private String name;
    private int qos;
    private Class<? extends MqttMessageParser> cls;

    Subscriptions(String name, int qos, Class<? extends MqttMessageParser> cls) {
        this.name = name;
        this.qos = qos;
        this.cls = cls;
    }

    public String getName() {
        return name;
    }

    /**
     * String.format ignores extra arguments, so names without a placeholder come back unchanged;
     * CMD with "42" gives "worker/42/cmd". A null array returns the raw template.
     */
    public String getName(Object... args) {
        return args != null ? String.format(name, args) : name;
    }

    @Override
    public String toString() {
        return getName();
    }


    public int getQos() {
        return qos;
    }

    @SuppressWarnings("unchecked")
    public <T extends MqttMessageParser> T getListener() throws IllegalAccessException, InstantiationException {
        return (T) cls.newInstance();
    }

}
