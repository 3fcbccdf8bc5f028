/*
 * Accepts any message and does nothing with it.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2.parser;

import android.content.Context;

public class EventParser implements MqttMessageParser {

    @Override
    public void parse(String message, Context ctx) {

    }
}
