/*
 * Turns a JSON push message into an alert dialog over the current screen or, when no live activity
 * exists, a system notification, with an optional vibration. parse runs on whatever thread
 * delivers the message and hands the parsed PushInfoDialog to a handler on the main looper, where
 * handleMessage builds the dialog or the notification. Subclasses supply the notification's tap
 * intent and the intent each dialog button broadcasts; a null from either hook just disables that
 * action.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2.parser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.application.NormemexApplication;
import br.com.solvovia.ilocate.app.model.mqtt.AbstractPushDialog;
import br.com.solvovia.ilocate.app.model.mqtt.PushDialogButton;
import br.com.solvovia.ilocate.app.model.mqtt.PushInfoDialog;
import br.com.solvovia.ilocate.app.util.GsonHelper;

public abstract class AbstractDialogParser extends NotificationParser implements MqttMessageParser {

    /**
     * Recebe a String JSON, binda na domain e envia para o handler da UI exibir o Modal
     * @param message - A mensagem JSON do MQTT
     */
    @Override
    public void parse(String message, Context ctx) {
        // Parsing happens on the caller's thread; only the finished object crosses to the main
        // thread, inside the message bundle.
        PushInfoDialog pojo = GsonHelper.getInstance().parseString(message, PushInfoDialog.class);
        // A new main-looper handler is made for each message and holds this context, so dialog and
        // notification work never runs on the delivering thread.
        Handler handlerUI = getHandler(ctx);
        Message msg = handlerUI.obtainMessage();
        // getData creates the bundle on demand and keeps it attached to msg, so the value put
        // below travels with sendToTarget.
        Bundle bundle = msg.getData();
        bundle.putSerializable("pojo", pojo);
        msg.sendToTarget();
    }

    private class MainHandler extends Handler {
        private Context ctx;
        public MainHandler(Context ctx) {
            super(Looper.getMainLooper());
            this.ctx = ctx;
        }
        @Override
        public void handleMessage(Message message) {
            // A fresh id is drawn for every message, even when a dialog is shown instead.
            // Consecutive notifications from one parser instance therefore get 100, 101, 102 and
            // do not replace each other.
            int notifyId = getNextNotificationId();
            PushInfoDialog pojo = (PushInfoDialog) message.getData().getSerializable("pojo");
            AlertDialog.Builder aBuilder = buildDialog(pojo, ctx);
            if (aBuilder != null) {
                aBuilder.show();
            }
            if (aBuilder == null) {
                NotificationCompat.Builder nBuilder = buildNotification(pojo, ctx);
                if (nBuilder != null) {
                    NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(notifyId, nBuilder.build());
                }
            }

            // Vibration runs on either path; the value goes to Vibrator.vibrate as milliseconds,
            // and null or non-positive values skip it.
            if (pojo.getVibrator() != null && pojo.getVibrator() > 0) {
                Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(pojo.getVibrator());
            }
        }
    }

    protected Handler getHandler(Context ctx) {
        MainHandler mainHandlerUI = new MainHandler(ctx);
        return mainHandlerUI;
    }

    /**
     * Keeps one button's code and param so a click can ask the subclass for an intent; a null
     * intent means the button only closes the dialog.
     */
    private class ActionListener implements DialogInterface.OnClickListener {
        private Integer code;
        private String param;
        private Context ctx;

        public ActionListener(Integer code, String param, Context ctx) {
            this.code = code;
            this.param = param;
            this.ctx = ctx;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = getActionIntent(code, param);
            if (intent != null) {
                ctx.sendBroadcast(intent);
            }
        }
    }

    /**
     * Starts from the base defaults (default title and text, high priority, full-screen intent)
     * and changes them only when the push has a notification section.
     */
    public NotificationCompat.Builder buildNotification(AbstractPushDialog pojo, Context ctx) {
        PendingIntent pendingIntent = getNotificationIntent(pojo, ctx);

        NotificationCompat.Builder notificationBuilder = super.buildNotification(ctx, pendingIntent);
        if (pojo.getNotification() != null) {
            AbstractPushDialog.PushNotification notification = pojo.getNotification();
            // Important pushes become ongoing, so the user cannot swipe them away.
            if (notification.isImportant()) {
                notificationBuilder.setOngoing(true);
            }
            if (notification.isMsgAsText()) {
                if (pojo.getMsg() != null && !pojo.getMsg().trim().equals("")) {
                    // A message over 30 characters, e.g. 45, goes into an inbox-style expanded
                    // view with a read-more line on API levels above Jelly Bean, and the collapsed
                    // line keeps the default text. Messages of 30 or fewer characters, or any
                    // message on older devices, become the content text. A blank message keeps the
                    // default.
                    if (pojo.getMsg().length() > 30) {
                        //Quando a msg for muito grande, será necessário truncar e mostrar um "Leia mais"

                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) { //inbox style somente para versões do JellyBeans pra frente
                            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                            inboxStyle.addLine(pojo.getMsg());
                            inboxStyle.addLine(ctx.getString(R.string.push_notification_ellipsed));
                            notificationBuilder.setStyle(inboxStyle);
                        } else {
                            notificationBuilder.setContentText(pojo.getMsg());
                        }
                    } else {
                        notificationBuilder.setContentText(pojo.getMsg());
                    }
                }
            }
        }

        return notificationBuilder;
    }

    /**
     * Returns null unless the tracked current activity exists and is not finishing, because a
     * dialog needs a live activity window; handleMessage then falls back to a notification.
     */
    public AlertDialog.Builder buildDialog(AbstractPushDialog pojo, Context ctx) {
        Activity currentActivity = getCurrentActivity(ctx);
        AlertDialog.Builder alertDialogBuilder = null;

        if (currentActivity != null && !currentActivity.isFinishing()) {
            alertDialogBuilder = new AlertDialog.Builder(currentActivity);
            if (pojo.getTitle() != null && !pojo.getTitle().trim().equals("")) {
                alertDialogBuilder.setTitle(pojo.getTitle());
            }
            if (pojo.getMsg() != null && !pojo.getMsg().trim().equals("")) {
                alertDialogBuilder.setMessage(pojo.getMsg());
            }
            PushDialogButton[] buttons = pojo.getButtons();
            if (buttons != null) {
                // Buttons with a null type are skipped, and types other than 1, 2 or 3 match no
                // case. If two buttons share a type, the later one replaces the earlier, since the
                // builder holds one button per slot.
                for (PushDialogButton button : buttons) {
                    if (button.getType() == null) {
                        continue;
                    }
                    DialogInterface.OnClickListener listener = new ActionListener(button.getCode(), button.getParam(), ctx);
                    // 1 = positivo, 2 = negativo, 3 = neutro
                    switch (button.getType()) {
                        case 1:
                            alertDialogBuilder.setPositiveButton(button.getText(), listener);
                            break;
                        case 2:
                            alertDialogBuilder.setNegativeButton(button.getText(), listener);
                            break;
                        case 3:
                            alertDialogBuilder.setNeutralButton(button.getText(), listener);
                            break;
                    }
                }
            }
        }

        return alertDialogBuilder;
    }

    /**
     * Returns null for a null context. The cast assumes the application class is
     * NormemexApplication.
     */
    protected Activity getCurrentActivity(Context ctx) {
        Activity currentActivity = null;
        if (ctx != null && ctx.getApplicationContext() != null) {
            NormemexApplication application = (NormemexApplication) ctx.getApplicationContext();
            currentActivity = application.getCurrentActivity();
        }
        return currentActivity;
    }

    /**
     * May return null; the notification then has no tap action.
     */
    protected abstract PendingIntent getNotificationIntent(AbstractPushDialog pojo, Context ctx);
    /**
     * Called on each button click with that button's code and param; null means nothing is
     * broadcast.
     */
    protected abstract Intent getActionIntent(Integer code, String param);
}
