/*
 * Routes a message string from the MQTT parser to CommunicationParser as a CUSTOM inbox message,
 * with notification enabled.
 */
package br.com.solvovia.ilocate.app.communication;

import android.content.Context;

import br.com.solvovia.ilocate.app.controller.mqtt2.parser.MqttMessageParser;
import br.com.solvovia.ilocate.app.model.communication.InboxMessage;

public class CustomDialogParser implements MqttMessageParser {

	@Override
	public void parse(String message, Context ctx) {
		CommunicationParser.parse(ctx, message, InboxMessage.Type.CUSTOM);
	}

}
