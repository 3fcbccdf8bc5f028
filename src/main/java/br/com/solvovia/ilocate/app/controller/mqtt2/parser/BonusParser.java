/*
 * Parses a bonus message and stamps it with the local receive time. When it is valid, the raw JSON
 * is stored in preferences and the object is posted as a sticky EventBus event.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2.parser;

import android.content.Context;
import android.util.Log;

import br.com.solvovia.ilocate.app.model.BonusMessage;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import org.greenrobot.eventbus.EventBus;

public class BonusParser implements MqttMessageParser {
    public static final int ALARM_ID = 211;


    @Override
    public void parse(String message, Context ctx) {
        Log.d("BONUSMSG", message);
        BonusMessage bonusMessage = GsonHelper.getInstance().parseString(message, BonusMessage.class);
        if (bonusMessage != null) {
            bonusMessage.setTimestamp(System.currentTimeMillis());
            Log.d("BONUSMSG", "not null");
            if (bonusMessage.isValid()) {
                Log.d("BONUSMSG", "is valid");
                // The raw string is saved, not the stamped object, so the stored copy lacks the
                // locally set timestamp.
                SharedPreferencesManager.shared().saveBonusMessage(message);

                Log.d("BONUSMSG", "post sticky");
                // Sticky, so a subscriber that registers later still receives the latest bonus.
                EventBus.getDefault().postSticky(bonusMessage);
            }
        }
    }
}
