/*
 * Holds the tunable MQTT connection and reconnection settings, which MqttManager turns into Paho
 * connect options, publish compression and retry scheduling; a plain Serializable bean whose
 * fields start at the defaults below.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2;

import java.io.Serializable;

public class MqttPolicy implements Serializable {

    /**
     * In custom mode MqttManager schedules its own retries, while default mode is rewritten into
     * custom mode with fixed values when the connect options are built. A new instance has mode 0,
     * which matches neither flag.
     */
    public static final int FLAG_AUTO_RECONNECTION_CUSTOM_MODE = 0x03;
    public static final int FLAG_AUTO_RECONNECTION_DEFAULT_MODE = 0x04;

    public static final boolean CLEAN_SESSION_DEFAULT = true;
    /**
     * In seconds, as Paho's connection timeout expects; the keep-alive below is in seconds too.
     */
    public static final int CONNECTION_TIMEOUT_DEFAULT = 30;
    public static final int KEEP_ALIVE_DEFAULT = 30;
    /**
     * Milliseconds that Paho's disconnect allows for in-flight work to finish.
     */
    public static final long QUIESCE_TIMEOUT_DEFAULT = 10000;
    public static final int MAX_INFLIGHT_DEFAULT = 80;
    /**
     * Milliseconds, the same 5 * 1000L that MqttManager sets when it rewrites default mode.
     */
    public static final long RECONNECTION_INTERVAL_DEFAULT = 5000;
    public static final long RECONNECTION_INTERVAL_CEIL_DEFAULT = 120000;
    public static final float RECONNECTION_INTERVAL_MULTIPLIER_DEFAULT = 0.0f;

    private long retryIntervalCeil = RECONNECTION_INTERVAL_CEIL_DEFAULT;
    private long retryInterval = RECONNECTION_INTERVAL_DEFAULT;
    /**
     * Starts at 0, unlike most fields, which start at a named default; MqttManager's fallback
     * policy sets -1 explicitly.
     */
    private int maxRetries;
    private float retryIntervalMultiplier = RECONNECTION_INTERVAL_MULTIPLIER_DEFAULT;
    private int autoReconnectMode;
    private boolean cleanSession = CLEAN_SESSION_DEFAULT;
    private int maxInflight = MAX_INFLIGHT_DEFAULT;
    private int keepAlive = KEEP_ALIVE_DEFAULT;
    private int connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
    private long quiesceTimeout = QUIESCE_TIMEOUT_DEFAULT;
    /**
     * When true, MqttManager gzips each payload before publishing; false on a new instance.
     */
    private boolean gzipEnabled;
    private boolean analyticsEnabled;

    public long getRetryIntervalCeil() {
        return retryIntervalCeil;
    }

    public void setRetryIntervalCeil(long retryIntervalCeil) {
        this.retryIntervalCeil = retryIntervalCeil;
    }


    public boolean isGzipEnabled() {
        return gzipEnabled;
    }

    public void setGzipEnabled(boolean gzipEnabled) {
        this.gzipEnabled = gzipEnabled;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        this.analyticsEnabled = analyticsEnabled;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public float getRetryIntervalMultiplier() {
        return retryIntervalMultiplier;
    }

    public void setRetryIntervalMultiplier(float retryIntervalMultiplier) {
        this.retryIntervalMultiplier = retryIntervalMultiplier;
    }

    public int getAutoReconnectMode() {
        return autoReconnectMode;
    }

    public void setAutoReconnectMode(int autoReconnectMode) {
        this.autoReconnectMode = autoReconnectMode;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    public int getMaxInflight() {
        return maxInflight;
    }

    public void setMaxInflight(int maxInflight) {
        this.maxInflight = maxInflight;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public long getQuiesceTimeout() {
        return quiesceTimeout;
    }

    public void setQuiesceTimeout(long quiesceTimeout) {
        this.quiesceTimeout = quiesceTimeout;
    }
}
