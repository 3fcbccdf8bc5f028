/*
 * MQTT message parser that hands each payload and its context to CommunicationParser, tagged as a
 * WEBVIEW inbox message.
 */
package br.com.solvovia.ilocate.app.communication;

import android.content.Context;

import br.com.solvovia.ilocate.app.controller.mqtt2.parser.MqttMessageParser;
import br.com.solvovia.ilocate.app.model.communication.InboxMessage;

public class WebViewParser implements MqttMessageParser {
	@Override
	public void parse(String message, Context ctx) {
		CommunicationParser.parse(ctx, message, InboxMessage.Type.WEBVIEW);
	}
}
