package br.com.solvovia.ilocate.app.controller.mqtt2.parser;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import br.com.solvovia.ilocate.app.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cria uma Notification genérica, que deve ser estendida para criar a Parser
 */
public abstract class NotificationParser {
    /**
     * Ids start at 100 and grow by one per call. Each parser instance has its own counter, so two
     * instances can hand out the same id.
     */
    private AtomicInteger idCounter = new AtomicInteger(100);
    private int notifyId;

    /**
     * @param ctx Contexto usado para montar a notificação com o ícone e os textos padrão
     * @param pendingIntent Intent disparada ao tocar na notificação
     * @return NotificationCompat.Builder - Retorna o builder de notificação preenchido
     */
    public NotificationCompat.Builder buildNotification(Context ctx, PendingIntent pendingIntent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        String defaultTitle = ctx.getString(R.string.push_notification_title);
        String defaultText = ctx.getString(R.string.push_notification_text);

        notificationBuilder.setContentTitle(defaultTitle);
        notificationBuilder.setContentText(defaultText);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // The category is set only on API 20 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        }
        notificationBuilder.setContentIntent(pendingIntent);
        // The same intent serves as tap action and full-screen intent. With high priority this
        // lets the notification surface prominently.
        notificationBuilder.setFullScreenIntent(pendingIntent, true);

        // Not auto-cancelled: tapping leaves it in place, so it must be cancelled by its id.
        notificationBuilder.setAutoCancel(false);
        return notificationBuilder;
    }

    /**
     * A value of 0 means no id drawn yet. Because getNextNotificationId also writes notifyId, this
     * returns the most recently drawn id, not the first one.
     */
    protected int getNotificationId() {
        if (notifyId == 0) {
            notifyId = getNextNotificationId();
        }
        return notifyId;
    }

    protected int getNextNotificationId() {
        notifyId = idCounter.getAndIncrement();
        return notifyId;
    }
}
