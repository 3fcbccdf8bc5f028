package br.com.solvovia.ilocate.app.controller.mqtt2.parser;

import android.content.Context;

/**
 * parse returns nothing, so each implementation alone decides whether to show, store or drop a
 * message.
 */
public interface MqttMessageParser {

    /**
     * Método chamado sempre que chega uma mensagem via MQTT para ser interpretada pelo App.
     *
     * @param message A mensagem recebida, em formato JSON
     * @param ctx O contexto para abrir Activities, notificações, etc
     */
    void parse(String message, Context ctx);
}
