/*
 * Dialog parser without actions: both hooks return null, so notifications get no tap intent and
 * dialog buttons broadcast nothing beyond closing.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2.parser;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import br.com.solvovia.ilocate.app.model.mqtt.AbstractPushDialog;

public final class SimpleDialogParser extends AbstractDialogParser {

    @Override
    protected PendingIntent getNotificationIntent(AbstractPushDialog pojo, Context context) {
        return null;
    }

    @Override
    protected Intent getActionIntent(Integer code, String param) {
        return null;
    }
}
