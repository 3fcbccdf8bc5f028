package br.com.solvovia.ilocate.app.controller.mqtt2.parser;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import br.com.solvovia.ilocate.app.model.shift2.ShiftQueue;
import br.com.solvovia.ilocate.app.util.GsonHelper;

/**
 * Reads the queue messages of a shift's hub ({"position": n}) and posts them for that shift.
 */
public class ShiftQueueParser implements MqttMessageParser {

    private final String shiftId;

    public ShiftQueueParser(String shiftId) {
        this.shiftId = shiftId;
    }

    @Override
    public void parse(String message, Context ctx) {
        ShiftQueue queue = GsonHelper.getInstance().parseString(message, ShiftQueue.class);
        if (queue != null) {
            EventBus.getDefault().postSticky(new ShiftQueue(shiftId, false).at(queue.getPosition()));
        }
    }
}
