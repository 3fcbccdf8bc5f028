/*
 * Keeps one process-wide MQTT client over Paho's Android service and drives its connect,
 * reconnect, subscribe, publish and disconnect cycle. start reads the stored login and the cached
 * app config to pick a username and a policy; connect builds a fresh MqttConnectionMonitor, and
 * performConnection issues the asynchronous connect. On success ConnectionListener subscribes
 * every Subscriptions topic. On failure it schedules reconnect through a Handler, and reconnect
 * loops back into performConnection while the monitor allows more attempts. A topic's parser is
 * mapped only after the broker confirms the subscription, and parseMessage routes incoming
 * payloads through that map.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import br.com.solvovia.ilocate.app.console.MqttConsoleData;
import br.com.solvovia.ilocate.app.controller.mqtt2.parser.MqttMessageParser;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.CompressionUtils;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.FabricUtil;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;

/**
 * Implements mechanics for MQTT client.
 * <p>Reconnection is scheduled with a <code>Handler</code>.</p>
 */
public final class MqttManager {

    /**
     * The single shared instance, created lazily by initialize; the static helpers below treat a
     * null instance as not connected, not connecting and not terminated.
     */
    private static MqttManager me;
    private static final Object lock = new Object();

    /**
     * Replaced in connect when the session is terminated or when the stored login now yields a
     * different client id.
     */
    private MqttAndroidClient client;

    /**
     * Maps the full topic name to its parser. Entries are added only when the broker acknowledges
     * a subscription and removed by unsubscribe; parseMessage reads the map to route payloads.
     */
    private final Map<String, MqttMessageParser> subscriptions;

    /**
     * Used to build clients, read the device id and hand to parsers; start passes the application
     * context.
     */
    private Context context;

    /**
     * Null until the first connect and replaced by each connect that goes ahead. Holds the status,
     * policy, credentials, interceptor and retry count that the other methods consult.
     */
    private MqttConnectionMonitor monitor;

    /**
     * Does nothing without a context or without a stored login that has data. The worker id
     * becomes the username and the password is empty. If any link from the cached app config down
     * to its MQTT policy is null, a default policy is built with custom reconnection, a clean
     * session, maxRetries -1 and the 30 connection timeout. connect itself may still decline when
     * a link is up or the monitor is busy.
     */
    public static void start(final Context context) {
        if (context != null) {
            Log.w("SRMQTT", "Started");
            Context application = context.getApplicationContext();
            SharedPreferencesManager pref = SharedPreferencesManager.shared();
            LoginRequest loginBean = pref.getLoginBean();
            String id = "";
            if (loginBean != null && loginBean.getData() != null) {
                id += loginBean.getData().getWorkerId();
                String pwd = "";
                AppConfigsRequest configsBean = LocalCache.get().peekField(PreferenceKey.APP_CONFIG, AppConfigsRequest.class);
                MqttPolicy policy = null;
                if (configsBean != null && configsBean.getData() != null
                        && configsBean.getData().getServiceConfigs() != null) {
                    if (configsBean.getData().getServiceConfigs().getMqtt() != null) {
                        policy = configsBean.getData().getServiceConfigs().getMqtt();
                    }
                }
                if (policy == null) {
                    policy = new MqttPolicy();
                    policy.setAutoReconnectMode(MqttPolicy.FLAG_AUTO_RECONNECTION_CUSTOM_MODE);
                    policy.setCleanSession(true);
                    policy.setMaxRetries(-1);
                    policy.setConnectionTimeout(MqttPolicy.CONNECTION_TIMEOUT_DEFAULT);
                }
                MqttManager.getInstance(application).connect(id, pwd, policy, null);
            }
        }
    }

    /**
     * Returns null until initialize or getInstance(Context) has created the instance.
     */
    public static MqttManager getInstance() {
        return me;
    }

    public static MqttManager getInstance(Context context) {
        initialize(context);
        return me;
    }


    /**
     * Double-checked so the lock is taken only while no instance exists. A null context leaves the
     * instance unset, so a later call can still create it.
     */
    public static void initialize(final Context context) {
        if (me == null) {
            synchronized (lock) {
                if (me == null && context != null) {
                    me = new MqttManager(context);
                }
            }
        }
    }

    public MqttConnectionMonitor getMonitor() {
        return monitor;
    }

    /**
     * With gzip enabled in the current policy, the payload is compressed and replaced on the
     * message itself before sending. If compression throws IOException the payload has not been
     * replaced yet, so the same message goes out uncompressed. Any other failure, including one
     * from that second publish, is logged and reported rather than thrown; actionListener hears
     * only the asynchronous outcome.
     */
    public void publish(String topic, MqttMessage message, IMqttActionListener actionListener) {
        try {
            try {
                if (monitor != null && monitor.getPolicy().isGzipEnabled()) {
                    byte[] payload = CompressionUtils.compress(message.getPayload());
                    message.setPayload(payload);
                }
                client.publish(topic, message, null, actionListener);
            } catch (IOException e) {
                client.publish(topic, message, null, actionListener);
            }
        } catch (Exception e) {
            Log.e("MQTT", "Error while publishing to topic: " + topic, e);
            FabricUtil.logException(e);
        }
    }

    /**
     * Formats the topic template with the monitor's username and creates a fresh parser by
     * reflection before subscribing. If called before any connect, the null monitor throws inside
     * the try and the failure is only logged. The same happens for a parser class without a usable
     * no-argument constructor.
     */
    public void subscribe(Subscriptions topic) {
        if (topic != null) {
            Subscription s = new Subscription();
            try {
                s.setName(topic.getName(monitor.getUsername()));
                s.setQos(topic.getQos());
                s.setListener(topic.getListener());
                subscribe(s);
            } catch (Exception e) {
                Log.e("MQTT", "Error while subscribing to topic: " + s.getName(), e);
                FabricUtil.logException(e);
            }
        }
    }

    /**
     * True only from the broker's acknowledgment until unsubscribe; the key is the full formatted
     * topic name, not the template.
     */
    public boolean subscriptionHasListener(String topic) {
        return subscriptions.containsKey(topic);
    }

    /**
     * The parser mapping is dropped before the broker call, so messages arriving afterwards for
     * this topic are not routed, whatever the broker answers.
     */
    public void unsubscribe(String topic, IMqttActionListener listener) {
        try {
            if (subscriptions.containsKey(topic)) {
                subscriptions.remove(topic);
            }
            client.unsubscribe(topic, null, listener);
        } catch (Exception e) {
            Log.e("SRMQTT", "Error while unsubscribing to topic: " + topic, e);
            FabricUtil.logException(e);
        }
    }

    /**
     * Asynchronous: SubscriptionListener registers the parser only on success, so messages that
     * arrive before the acknowledgment are not routed. Errors thrown while the request is issued
     * are logged, not thrown.
     */
    public void subscribe(Subscription topic) {
        if (topic != null) {
            try {
                client.subscribe(topic.getName(), topic.getQos(), null, new SubscriptionListener(topic));
            } catch (Exception e) {
                Log.e("SRMQTT", "Error while subscribing to topic: " + topic.getName(), e);
                FabricUtil.logException(e);
            }
        }
    }

    /**
     * Like the overload above, but the caller's listener sees the outcome before the parser is
     * registered, and a MqttException thrown while the request is issued propagates.
     */
    public void subscribe(Subscription topic, IMqttActionListener listener) throws MqttException {
        client.subscribe(topic.getName(), topic.getQos(), null, new SubscriptionListener(topic, listener));
    }

    /**
     * Synchronized with disconnect and reconnect so the monitor swaps do not interleave. When a
     * link is up or the old monitor is not idle, it returns the current monitor unchanged, which
     * may be null. Otherwise a new monitor starts at CONNECTING with the given credentials, a
     * default policy if none is passed, and the interceptor that later filters the connection
     * result.
     */
    public synchronized MqttConnectionMonitor connect(String username,
                                                      String password,
                                                      MqttPolicy policy,
                                                      MqttInterceptor interceptor) {
        // Checks if can connect. If true, then connects immediately.
        if (isAvailableForConnection()) {
            Log.w("SRMQTT", "Connection engaged");
            // Paho's service forgets a client it has disconnected, and after a log out another worker
            // connects under the client id of the login now stored
            String clientId = getClientId(context);
            if (isTerminated() || !clientId.equals(client.getClientId())) {
                // Releases the old client's Android service bindings before the reference is
                // replaced.
                client.unregisterResources();
                client = newClient(clientId);
            }
            // The retry count lives in the monitor, so a new connect also starts counting attempts
            // afresh.
            monitor = new MqttConnectionMonitor();
            if (policy != null) {
                monitor.setPolicy(policy);
            } else {
                monitor.setPolicy(new MqttPolicy());
            }
            monitor.setUsername(username);
            monitor.setPassword(password);
            monitor.setStatus(MqttConnectionMonitor.CONNECTING);
            monitor.setInterceptor(interceptor);
            performConnection();
        }
        return monitor;
    }

    /**
     * No-op when not connected or while the monitor is busy. Status 6 is set before the
     * asynchronous call. A synchronous error moves it to 2 or 8, depending on whether the link
     * survived. The monitor is paused first: Paho reports the end of this connection as lost too,
     * and a terminated manager does not reconnect.
     */
    public synchronized MqttConnectionMonitor disconnect() {
        if (!isConnected() || monitor.isBusy()) {
            return monitor;
        }
        try {
            monitor.pause();
            monitor.setStatus(MqttConnectionMonitor.DISCONNECTING);
            // The policy's quiesce timeout limits how long in-flight work may finish;
            // DisconnectionListener sets the final status.
            client.disconnect(monitor.getPolicy().getQuiesceTimeout(),
                    null, new DisconnectionListener());
        } catch (Exception e) {
            if (isConnected()) {
                // Disconnection failed but connection lives.
                monitor.setStatus(MqttConnectionMonitor.CONNECTED);
            } else {
                monitor.setStatus(MqttConnectionMonitor.ERROR, e);
            }
        }
        return monitor;
    }

    /**
     * A null monitor counts as idle, which lets the very first connect through.
     */
    public static boolean isAvailableForConnection() {
        return me != null && !isConnected() && (me.getMonitor() == null || me.getMonitor().isIdle());
    }

    /**
     * Built as "<workerId>-<deviceId>", falling back to the stored UUID when no device id is
     * available. For example, worker 42 with UUID "abc" gives "42-abc", and with no login only
     * "abc". The device id is read only from API 23 up and only with READ_PHONE_STATE granted;
     * from API 29 the platform refuses it to the app, which then uses the UUID.
     */
    public static String getClientId(Context context) {
        // Initializes the preferences if needed, because this also runs from the constructor,
        // possibly before anything else has touched them.
        if (!SharedPreferencesManager.isInitialized())
            SharedPreferencesManager.initialize(context);
        LoginRequest loginBean = SharedPreferencesManager.shared().getLoginBean();
        String id = "";
        String subId = "";
        if (loginBean != null && loginBean.getData() != null) {
            id += loginBean.getData().getWorkerId();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                if (tm != null)
                    subId = tm.getDeviceId();
            } catch (SecurityException e) {
                // restricted from API 29
            }
        }
        // getDeviceId can return null as well as empty, so both cases fall back to the stored
        // UUID.
        if (subId == null || subId.equals("")) {
            subId = SharedPreferencesManager.shared().getUUID();
        }
        if (!id.equals("")) {
            id += "-";
        }
        id += subId;
        return id;
    }

    /**
     * Any exception from the monitor is swallowed and read as false.
     */
    public static boolean isConnecting() {
        try {
            return me != null
                    && me.getMonitor() != null
                    && me.getMonitor().isConnecting();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same null and exception handling as isConnecting.
     */
    public static boolean isFirstAttempt() {
        try {
            return me != null
                    && me.getMonitor() != null
                    && me.getMonitor().isFirstAttempt();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Asks the Paho client for the live link state instead of reading the monitor status; an
     * exception from the client counts as not connected.
     */
    public static boolean isConnected() {
        try {
            return me != null && me.getClient().isConnected();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Both flags must hold at once; connect treats this state as a reason to build a new client.
     */
    public static boolean isTerminated() {
        return me != null
                && me.getMonitor() != null
                && me.getMonitor().isDisconnected()
                && me.getMonitor().isCancelled();
    }

    /**
     * Private, so instances come only through initialize. The client id is taken from whatever
     * login is stored at this moment.
     */
    private MqttManager(Context context) {
        this.context = context;
        subscriptions = new HashMap<>();
        client = newClient(getClientId(this.context));
    }

    /**
     * In-memory persistence means in-flight QoS 1/2 state does not survive the process.
     */
    private MqttAndroidClient newClient(String clientId) {
        MqttAndroidClient client = new MqttAndroidClient(context, Constants.MQTT, clientId, new MemoryPersistence());

        // MainCallback is the client's MqttCallback for lost connections, arrived messages and
        // completed deliveries. Because tracing is enabled, Paho's internal trace goes to
        // TraceCallback.
        client.setCallback(new MainCallback());
        client.setTraceEnabled(true);
        client.setTraceCallback(new TraceCallback());
        return client;
    }


    /**
     * Returns null while no subscription has been acknowledged. Otherwise it looks up the topic
     * formatted with the current username, so it finds only parsers stored for that same user.
     */
    public MqttMessageParser getTopicListener(Subscriptions t) {
        if (subscriptions != null && !subscriptions.isEmpty()) {
            String u = null;
            if (monitor != null) {
                u = monitor.getUsername();
            }
            return subscriptions.get(t.getName(u));
        }
        return null;
    }

    /**
     * Requires a non-null monitor. A policy in default mode is rewritten in place to custom mode
     * with a fixed 5000 ms interval, multiplier 0 and maxRetries -1, so later scheduling for this
     * monitor sees custom mode.
     */
    private MqttConnectOptions getConnectionOptionsFromPolicy() {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(monitor.getUsername());

        if (monitor.getPassword() != null) {
            options.setPassword(monitor.getPassword().toCharArray());
        }
        MqttPolicy setup = monitor.getPolicy();
        if (setup.getAutoReconnectMode() == MqttPolicy.FLAG_AUTO_RECONNECTION_DEFAULT_MODE) {
            setup.setAutoReconnectMode(MqttPolicy.FLAG_AUTO_RECONNECTION_CUSTOM_MODE);
            setup.setRetryIntervalMultiplier(0);
            setup.setRetryInterval(5 * 1000L);
            setup.setMaxRetries(-1);
        }
        // A negative timeout is not passed on, so Paho keeps its own default.
        if (setup.getConnectionTimeout() >= 0)
            options.setConnectionTimeout(setup.getConnectionTimeout());
        options.setMaxInflight(setup.getMaxInflight());
        options.setKeepAliveInterval(setup.getKeepAlive());
        options.setCleanSession(setup.isCleanSession());
        return options;
    }

    /**
     * Runs from the delayed Handler task. The state is checked again because it may have changed
     * during the delay: a busy monitor or a cancelled one turns the task into a no-op. Once the
     * monitor reports no pending attempts, the status ends at MAX_ATTEMPTS_REACHED and no further
     * retry is scheduled.
     */
    protected synchronized void reconnect() {
        if (monitor == null
                || monitor.isBusy()
                || monitor.isCancelled()) {
            return;
        }

        if (monitor.hasPendingAttempts()) {
            Log.w("SRMQTT", "Attempt to reconnect");
            monitor.updateRetryCount();
            monitor.setStatus(MqttConnectionMonitor.RECONNECTING);
            performConnection();
        } else {
            Log.e("SRMQTT", "MAX_ATTEMPTS_REACHED");
            monitor.setStatus(MqttConnectionMonitor.MAX_ATTEMPTS_REACHED);
        }
    }

    private MqttAndroidClient getClient() {
        return client;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Only custom mode schedules anything; other modes leave the monitor at ATTEMPT_FAILED. The
     * no-argument Handler binds to the calling thread's Looper, so this must run on a thread that
     * has one.
     */
    private void scheduleReconnection() {
        if (monitor != null && monitor.getReconnectionMode() == MqttPolicy.FLAG_AUTO_RECONNECTION_CUSTOM_MODE) {
            // The same calculated interval is logged in whole seconds and used as the delay in
            // milliseconds; for example 5000 ms logs 5.
            Log.w("SRMQTT", "Reconnection scheduled to take place within " + (monitor.getCalculatedRetryInterval() / 1000L) + " seconds...");
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MqttManager.this.reconnect(); //Only reconnect after waiting an specific amout of time
                }
            }, monitor.getCalculatedRetryInterval());
        }
    }

    /**
     * A failure thrown synchronously by connect gets ATTEMPT_FAILED and a scheduled retry, without
     * consulting the interceptor.
     */
    private void performConnection() {
        try {
            Log.w("SRMQTT", "Performing connection to " + Constants.MQTT);
            MqttConnectOptions options = getConnectionOptionsFromPolicy();
            IMqttToken token = client.connect(options);
            // The callback is attached to the token that connect returns, after the connect has
            // been issued.
            token.setActionCallback(new ConnectionListener(monitor.getInterceptor()));
        } catch (Exception e) {
            Log.e("SRMQTT", "Error while performing connection", e);
            monitor.setStatus(MqttConnectionMonitor.ATTEMPT_FAILED);
            scheduleReconnection();
        }
    }

    private void subscribeOnConnection() {
        // Subscribes every enum entry, worker topics and broadcasts alike, in declaration order
        // after each successful connection; with a clean session the broker keeps no earlier
        // subscriptions.
        for (Subscriptions t : Subscriptions.values()) {
            subscribe(t);
        }
    }

    private Map<String, MqttMessageParser> getSubscriptionMapping() {
        return subscriptions;
    }

    /**
     * Static entry point for incoming messages. The topic must match a key stored by
     * SubscriptionListener exactly. Topics without a parser, and any message that arrives before
     * the instance exists, are dropped silently.
     */
    protected static void parseMessage(final String topic, final String message) {
        Log.d("SRMQTT", "Message arrived for topic " + topic);
        if (me != null) {
            Map<String, MqttMessageParser> subs = me.getSubscriptionMapping();
            if (subs != null) {
                MqttMessageParser subscription = subs.get(topic);
                if (subscription != null) {
                    subscription.parse(message, me.getContext());
                }
            }
        }
    }

    /**
     * Passes a subscribe request's outcome to the optional caller listener and, on success,
     * records the topic's parser.
     */
    private class SubscriptionListener implements IMqttActionListener {

        private Subscription topic;
        private IMqttActionListener listener;

        private SubscriptionListener(Subscription topic, IMqttActionListener listener) {
            this.topic = topic;
            this.listener = listener;
        }

        public SubscriptionListener(Subscription s) {
            this.topic = s;
        }

        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            if (listener != null)
                listener.onSuccess(asyncActionToken);
            // The parser created when the Subscription was built is reused for every message on
            // this topic; subscribing again replaces it.
            subscriptions.put(topic.getName(), topic.getListener());
            Log.d("SRMQTT", "Subscribed to topic " + topic.getName());
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            if (listener != null)
                listener.onFailure(asyncActionToken, exception);
            Log.e("SRMQTT", "NOT subscribed to topic " + topic.getName(), exception);
            FabricUtil.logException(exception);
        }
    }

    /**
     * Completes one connection attempt; the interceptor can stop the follow-up step by returning a
     * negative value.
     */
    private class ConnectionListener implements IMqttActionListener {

        private MqttInterceptor interceptor;

        public ConnectionListener(MqttInterceptor interceptor) {
            this.interceptor = interceptor;
        }

        public ConnectionListener() {
        }

        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.w("SRMQTT", "Attempt to connect OK");
            MqttConsoleData data = new MqttConsoleData();
            data.success("MQTT Server", Constants.MQTT);
            // Posted sticky, so a console screen that subscribes later still receives the last
            // success.
            EventBus.getDefault().postSticky(data);
            monitor.setStatus(MqttConnectionMonitor.CONNECTED);
            monitor.resetRetryCount();
            if (interceptor != null) {
                // Status and retry count are updated before the interceptor runs, so a negative
                // result only skips subscribing; the monitor still reads CONNECTED.
                if (interceptor.proceedSuccess(asyncActionToken) >= 0) {
                    subscribeOnConnection();
                }
            } else {
                subscribeOnConnection();
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Log.e("SRMQTT", "Attempt to connect failed");
            FabricUtil.logException(exception);
            monitor.setStatus(MqttConnectionMonitor.ATTEMPT_FAILED);
            if (interceptor != null) {
                // A negative result ends the retry chain here, leaving the status at
                // ATTEMPT_FAILED.
                if (interceptor.proceedFailure(asyncActionToken, exception) >= 0) {
                    scheduleReconnection();
                }
            } else {
                scheduleReconnection();
            }
        }
    }

    /**
     * Only success moves the monitor to DISCONNECTED; a failure is logged and leaves the status as
     * disconnect set it.
     */
    private class DisconnectionListener implements IMqttActionListener {

        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            monitor.setStatus(MqttConnectionMonitor.DISCONNECTED);
            Log.w("SRMQTT", "Disconnection succeded");
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Log.e("SRMQTT", "Disconnection failed", exception);
            FabricUtil.logException(exception);
        }
    }

}
