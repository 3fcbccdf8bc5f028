/*
 * Receives a list of work shifts, over MQTT or as a Volley response, and shows the unexpired ones
 * on the home screen. parse drops expired shifts and compares the rest with the last stored list
 * to find new or status-changed ones. It also creates geofences for the new shifts. proceed shows
 * the list at once if the home screen is in the foreground. Otherwise it stores the list in a
 * one-shot lifecycle callback that delivers it when HomeActivity next resumes, optionally with a
 * notification that leads there.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2.parser;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import br.com.solvovia.ilocate.app.application.NormemexApplication;
import br.com.solvovia.ilocate.app.controller.activity.HomeActivity;
import br.com.solvovia.ilocate.app.geofence.ShiftGeofenceBuilder;
import br.com.solvovia.ilocate.app.geofence.SouNormemexGeofence;
import br.com.solvovia.ilocate.app.model.mqtt.ShiftMessage;
import br.com.solvovia.ilocate.app.model.mqtt.SimpleList;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class ShiftParser extends NotificationParser implements MqttMessageParser, Response.Listener<String>, Response.ErrorListener {

    /**
     * Set once to 100 in the static block; every shift notification is posted and cancelled under
     * this id, so a new one replaces the previous one.
     */
    private static int notifyId;
    /**
     * Static, so a newer list from any instance replaces the pending one.
     */
    private static Callback callback;
    /**
     * Only onResponse uses this; with the no-argument constructor it stays null and parse ignores
     * the response.
     */
    public Context ctx;

    static {
        notifyId = new AtomicInteger(100).get();
    }

    public ShiftParser() {
    }

    public ShiftParser(final Context ctx) {
        ShiftParser.this.ctx = ctx;
    }

    /**
     * expiresIn is read as epoch milliseconds and the bound is inclusive, so a shift expiring
     * exactly now is still kept.
     */
    public static boolean shouldKeepInList(ShiftMessage shift) {
        Date now = new Date();
        Date expiresIn = new Date(shift.getExpiresIn());
        return (now.before(expiresIn) || now.equals(expiresIn));
    }

    @Override
    public void parse(final String message, final Context ctx) {
        // No work without a context, a message and a logged-in user. Any exception below, such as
        // one from malformed JSON, is logged and the message dropped.
        if (ctx != null && message != null && SharedPreferencesManager.shared().getLoginBean() != null) {
            try {
                GsonHelper gson = GsonHelper.getInstance();
                // Parsed first as a raw SimpleList for its emptiness and timestamp; the items are
                // then bound as ShiftMessage[].
                SimpleList<ShiftMessage> simpleList = gson.parseString(message, SimpleList.class);

                if (simpleList != null && !simpleList.isEmpty()) {
                    ShiftMessage[] shifts = simpleList.getParameterized(ShiftMessage[].class);
                    if (shifts != null && shifts.length > 0) {

                        List<ShiftMessage> lastList = SharedPreferencesManager.shared().getLastShiftList();

                        //A lista com os turnos recebidos que ainda não expiraram.
                        List<ShiftMessage> incomingList = new ArrayList<>();

                        // With a previous list, only shifts absent from it or with a changed
                        // status count as news. Geofences are created only for the absent ones.
                        if (lastList != null && lastList.size() > 0) {
                            //A lista que servirá para notificar o usuário, contendo apenas os turnos novos ou com status alterado.
                            List<ShiftMessage> newList = new ArrayList<>();

                            for (ShiftMessage shift : shifts) {
                                if (shouldKeepInList(shift)) {
                                    incomingList.add(shift);
                                    if (!lastList.contains(shift)) {
                                        newList.add(shift);
                                        createGeofence(shift, ctx, simpleList.getTimestamp());
                                    } else {
                                        ShiftMessage lastAdded = lastList.get(lastList.indexOf(shift));
                                        if (lastAdded.getStatus() != shift.getStatus()) {
                                            newList.add(shift);
                                        }
                                    }
                                }
                            }

                            if (incomingList.size() > 0) {
                                // The notification is requested only when something new or changed
                                // arrived; an unchanged resend still refreshes the list silently.
                                proceed(incomingList, ctx, newList.size() > 0);

                            } else {
                                // Every received shift has expired, so an empty ShiftMessage is
                                // posted as a sticky event instead of a list.
                                EventBus.getDefault().postSticky(new ShiftMessage());
                            }
                        } else {
                            // No previous list: every unexpired shift counts as new, and the
                            // notification is requested even if incomingList ended up empty.
                            for (ShiftMessage shift : shifts) {
                                if (shouldKeepInList(shift)) {
                                    incomingList.add(shift);
                                    createGeofence(shift, ctx, simpleList.getTimestamp());
                                }
                            }
                            proceed(incomingList, ctx, true);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("SHIFT", "Error", e);
            }
        }
    }

    /**
     * Only shifts with geofence settings and a scheduled or ongoing status get a geofence;
     * otherwise null is returned.
     */
    public SouNormemexGeofence createGeofence(ShiftMessage shift, Context ctx, Long received) {
        SouNormemexGeofence geofence = null;

        if (shift.hasGeofenceConfigurations()) {
            if (shift.getStatus() == ShiftMessage.STATUS_SCHEDULED || shift.getStatus() == ShiftMessage.STATUS_ONGOING) {
                Log.w("GEOFENCE", "Geofence called | Thread: " + Thread.currentThread().getName());
                geofence = ShiftGeofenceBuilder.createGeofence(ctx, shift, received);
            }
        }

        return geofence;
    }

    private void proceed(final List<ShiftMessage> list, final Context ctx, final boolean showNotification) {
        final NormemexApplication application = (NormemexApplication) ctx.getApplicationContext();
        // In the foreground the list is shown with no notification, whatever showNotification
        // says.
        if (application.isHomeForeground()) {
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    public void run() {
                        try {
                            // Checked again because the home screen may leave between posting and
                            // running. If it has left, or the cast fails, the list goes to the
                            // callback instead.
                            if (application.isHomeForeground()) {
                                ((HomeActivity) application.getCurrentActivity()).showShiftList(list);
                            } else {
                                registerCallback(list, ctx, showNotification);
                            }
                        } catch (Exception ex) {
                            registerCallback(list, ctx, showNotification);
                        }

                    }
                });
            } catch (Exception e) {
                registerCallback(list, ctx, showNotification);
            }
        } else {
            registerCallback(list, ctx, showNotification);
        }
    }

    public NotificationCompat.Builder buildNotification(Context ctx) {
        Intent intent = new Intent(ctx, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addParentStack(HomeActivity.class);
        // Add the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every shift notification reuse one
        // PendingIntent that opens HomeActivity on a fresh task.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = buildNotification(ctx, pendingIntent);
        return builder;
    }

    /**
     * Unregisters any pending callback first, so only the latest list is delivered on the next
     * HomeActivity resume.
     */
    private synchronized void registerCallback(List<ShiftMessage> list, Context ctx, boolean showNotification) {
        NormemexApplication application = (NormemexApplication) ctx.getApplicationContext();
        if (callback != null) {
            application.unregisterActivityLifecycleCallbacks(callback);
        }
        callback = new Callback(list, ctx);
        application.registerActivityLifecycleCallbacks(callback);

        if (showNotification) {
            NotificationCompat.Builder nBuilder = buildNotification(ctx);
            NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notifyId, nBuilder.build());
        }
    }

    /**
     * One-shot listener: only a HomeActivity resume acts on it, cancelling the shift notification,
     * showing the stored list and unregistering itself.
     */
    public static class Callback implements Application.ActivityLifecycleCallbacks {

        private List<ShiftMessage> list;
        private Context ctx;

        public Callback(List<ShiftMessage> list, Context ctx) {
            this.list = list;
            this.ctx = ctx;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d("GEOFENCE", "onActivityResumed | Thread: " + Thread.currentThread().getName());

            if (activity instanceof HomeActivity) {
                if (notifyId > 0) {
                    NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(notifyId);
                }
                ((HomeActivity) activity).showShiftList(list);
                ((NormemexApplication) ctx.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("SHIFT", "Erro!", error.getCause());
    }

    @Override
    public void onResponse(String s) {
        parse(s, ctx);
    }

}
