/*
 * Turns a raw message string into an InboxMessage stamped with the current time and marked unseen.
 * Only when the parsed message and its title are non-null and the stored preferences report Brazil
 * is the message counted, saved and, optionally, notified. Notifying first asks
 * InboxNotificationManager to show a system notification. If that reports nothing was shown, a
 * high-priority message is also posted on EventBus wrapped in a CommunicationWrapper. The message
 * is returned whether or not it was stored.
 */
package br.com.solvovia.ilocate.app.communication;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import br.com.solvovia.ilocate.app.model.communication.CommunicationWrapper;
import br.com.solvovia.ilocate.app.model.communication.InboxMessage;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public final class CommunicationParser {

    /**
     * Built before any validity check, so callers get an object back even when getMessage() or its
     * title is null.
     */
    private static InboxMessage getInboxMessage(String message, InboxMessage.Type type) {
        InboxMessage inboxMessage = new InboxMessage();
        inboxMessage.setMessage(message, type);
        inboxMessage.setReceived(new Date());
        inboxMessage.setVisualized(false);
        return inboxMessage;
    }

    /**
     * Notifies by default; passing false stores the message without showing anything or posting
     * events.
     */
    public static InboxMessage parse(Context context, String message, InboxMessage.Type type) {
        return parse(context, message, type, true);
    }

    public static InboxMessage parse(Context context, String message, InboxMessage.Type type,
            Boolean notify) {
        InboxMessage inboxMessage = getInboxMessage(message, type);

        if (inboxMessage.getMessage() != null && inboxMessage.getMessage().getTitle() != null &&
                SharedPreferencesManager.shared().isBrazil()) {
            // WEBVIEW messages get PRIORITY_DEFAULT whatever priority they carried, before the
            // message is saved and notified.
            if (type.equals(InboxMessage.Type.WEBVIEW)) {
                inboxMessage.getMessage().setPriority(NotificationCompat.PRIORITY_DEFAULT);
            }
            // The counter is incremented before saving, and both happen even when notify is false.
            SharedPreferencesManager.shared().incrementAndGetInboxMessagesCount();
            SharedPreferencesManager.shared().saveInboxMessage(inboxMessage);
            if (notify) {
                if (!InboxNotificationManager.getInstance().notify(context, inboxMessage)) {
                    // se a notificacao não foi exibida, envia event pelo EventBus
                    enforceNotification(context, inboxMessage);
                }

                // Posted after the notification attempt, whether it was shown or not, so an open
                // inbox list receives every notified message.
                EventBus.getDefault().post(inboxMessage);
            }
        }

        return inboxMessage;
    }

    /**
     * Publica a inbox msg via EventBus caso seja de prioridade alta
     * e a notificacao nao tenha sido exibida
     */
    private static void enforceNotification(Context context, InboxMessage inboxMessage) {
        // Lower-priority messages that could not be notified produce no wrapper event; subscribers
        // see only the plain InboxMessage post from parse.
        if (inboxMessage.getMessage().isHigherPriority()) {
            CommunicationWrapper wrapper = new CommunicationWrapper(inboxMessage);
            EventBus.getDefault().post(wrapper);
        }
    }

}
