/*
 * Tracks the state of one MQTT connection as an integer status code, applies a reconnection policy
 * and records each connection's lifetime in a ConnectionTracker. setStatus is the only way status
 * changes, and it also drives the tracker. CONNECTING, or RECONNECTING right after TERMINATED,
 * creates a new tracker, while DISCONNECTED, MAX_ATTEMPTS_REACHED, ERROR and TERMINATED close it
 * and hand it to the attached ConnectionTrackingSender. The retry counter and the policy together
 * decide whether attempts remain and how long to wait before the next one. The cancelled flag set
 * by pause and resume is only stored here.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2;

import android.util.Log;

import br.com.solvovia.ilocate.app.model.DeviceStateInfo;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

public class MqttConnectionMonitor {
    /**
     * Status codes; 6 (DISCONNECTING) has no ConnectionStatus entry, so the name and enum lookups
     * return null while in that state.
     */
    public final static int NONE = 0;
    public final static int CONNECTING = 1;
    public final static int CONNECTED = 2;
    public final static int DISCONNECTED = 3;

    public final static int ATTEMPT_FAILED = 4;
    public final static int RECONNECTING = 5;

    public final static int MAX_ATTEMPTS_REACHED = 7;
    public final static int DISCONNECTING = 6;
    public final static int ERROR = 8;
    public final static int TERMINATED = 9;

    private int status;
    private MqttPolicy policy;
    /**
     * Number of retries made so far; updateRetryCount raises it and resetRetryCount clears it, and
     * it is read when checking for pending attempts and when computing the wait.
     */
    private int retryCount;
    private String username;
    private String password;
    private boolean cancelled;
    private MqttInterceptor interceptor;
    /**
     * Tracker of the current connection; it stays null until the first CONNECTING status, so
     * transitions that update it need one of those first.
     */
    private ConnectionTracker tracker;
    private ConnectionTrackingSender trackSender;
    protected MqttConnectionMonitor() {

    }

    public void attachTrackSender(ConnectionTrackingSender ts){
        this.trackSender = ts;
    }

    public ConnectionTrackingSender getAttachedTrackingSender(){
        return this.trackSender;
    }

    public boolean hasError(){
        return (status == ERROR);
    }

    public boolean isBusy(){
        return (status == MqttConnectionMonitor.CONNECTING ||
                status == MqttConnectionMonitor.DISCONNECTING ||
                status == MqttConnectionMonitor.RECONNECTING);
    }

    /**
     * True only during CONNECTING, since reconnects use RECONNECTING instead.
     */
    public boolean isFirstAttempt(){
        return (status == MqttConnectionMonitor.CONNECTING);
    }

    public boolean isConnecting(){
        return (status == MqttConnectionMonitor.CONNECTING ||
                status == MqttConnectionMonitor.RECONNECTING);
    }

    protected boolean isDone(){
        return (status == MqttConnectionMonitor.DISCONNECTED ||
                status == MqttConnectionMonitor.MAX_ATTEMPTS_REACHED);
    }

    protected boolean isDisconnected(){
        return (status == MqttConnectionMonitor.DISCONNECTED);
    }

    /**
     * Idle means finished, or the last attempt failed and hasPendingAttempts reports no retries
     * left, so nothing further will be tried.
     */
    public boolean isIdle() {
       
            return (isDone() ||
                    (status == MqttConnectionMonitor.ATTEMPT_FAILED &&
                    !hasPendingAttempts()));

    }

    /**
     * Needs a policy with auto-reconnection in default or custom mode; otherwise no attempts
     * remain. A negative maxRetries means unlimited. Otherwise a retryCount from 0 through
     * maxRetries counts as pending: with maxRetries 3, the counts 0, 1, 2 and 3 pass and 4 fails.
     */
    public boolean hasPendingAttempts(){
            if(policy!=null){
                if(!isReconnectionEnabled()){
                    Log.e("SRMQTT", "Reconnection not enabled");
                    return false;
                }
                Log.e("SRMQTT", String.format("MAX_RETRY %d | RETRY_COUNT %d", policy.getMaxRetries(), retryCount));
                return (policy.getMaxRetries()<0 || retryCount <= policy.getMaxRetries());
            }else{
                Log.e("SRMQTT", "Reconnection not enabled NO_POLICY");
                return false;
            }
    }

    /**
     * Only sets the flag read by isCancelled; no connection action is taken here.
     */
    public void pause(){
        this.cancelled = true;
    }

    public void resume(){
        this.cancelled = false;
    }

    public int getStatus(){
        return this.status;
    }

    public String getStatusName(){
        return ConnectionStatus.getNameByCode(this.status);
    }

    public ConnectionStatus getStatusAsEnum() {
        return ConnectionStatus.getByCode(this.status);
    }

    public enum ConnectionStatus {
        NONE(MqttConnectionMonitor.NONE,"None"),
        CONNECTED(MqttConnectionMonitor.CONNECTED,"Connected"),
        DISCONNECTED(MqttConnectionMonitor.DISCONNECTED,"Disconnected"),
        ATTEMPT_FAILED(MqttConnectionMonitor.ATTEMPT_FAILED,"Attempt Failed"),
        RECONNECTING(MqttConnectionMonitor.RECONNECTING,"Reconnecting"),
        MAX_ATTEMPTS_REACHED(MqttConnectionMonitor.MAX_ATTEMPTS_REACHED,"Maximum Attempts Reached"),
        ERROR(MqttConnectionMonitor.ERROR,"Error"),
        CONNECTING(MqttConnectionMonitor.CONNECTING,"Connecting"),
        TERMINATED(MqttConnectionMonitor.TERMINATED,"Terminated");
        private int code;
        private String name;

        ConnectionStatus(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /**
         * Linear search over the constants; any code without a constant yields null rather than
         * throwing.
         */
        public static String getNameByCode(int code){
            for(ConnectionStatus cs:ConnectionStatus.values()){
                if(cs.getCode() == code)
                    return cs.getName();
            }
            return null;
        }

        public static ConnectionStatus getByCode(int code){
            for(ConnectionStatus cs:ConnectionStatus.values()){
                if(cs.getCode() == code)
                    return cs;
            }
            return null;
        }
    }

    public MqttPolicy getPolicy() {
        return policy;
    }

    /**
     * The switch reads the old status before the assignment at the end, which lets the
     * RECONNECTING case see TERMINATED. CONNECTED, DISCONNECTED, ATTEMPT_FAILED and
     * MAX_ATTEMPTS_REACHED update the existing tracker, so a CONNECTING step must come first.
     * Other codes only change status.
     */
    protected void setStatus(int status) {
        switch(status){
            case MqttConnectionMonitor.CONNECTING:
                tracker = new ConnectionTracker();
                tracker.setStartedAt(new Date().getTime());
                break;
            case MqttConnectionMonitor.CONNECTED:
                tracker.setAccomplishedAt(new Date().getTime());
                break;
            case MqttConnectionMonitor.DISCONNECTED:
                tracker.setFinishedAt(new Date().getTime());
                tracker.setFinishedBy(ConnectionTracker.FINISHED_BY_USER);
                sendConnectionTracking();
                break;
            case MqttConnectionMonitor.ATTEMPT_FAILED:
                tracker.incrementFailureCounter();
                break;
            case MqttConnectionMonitor.RECONNECTING:
                // A reconnect after TERMINATED starts a new tracker flagged as a reconnection;
                // RECONNECTING from any other status keeps using the current tracker.
                if(this.status == MqttConnectionMonitor.TERMINATED){
                    tracker = new ConnectionTracker();
                    tracker.setStartedAt(new Date().getTime());
                    tracker.setReconnection(true);
                }
                break;
            case MqttConnectionMonitor.MAX_ATTEMPTS_REACHED:
                tracker.setFinishedAt(new Date().getTime());
                tracker.setFinishedBy(ConnectionTracker.FINISHED_BY_LIMIT);
                sendConnectionTracking();
                break;
        }
        this.status = status;
    }

    /**
     * Synchronized on the monitor, so concurrent hand-offs reach the sender one at a time. With no
     * sender attached, the tracker is simply not passed on.
     */
    private synchronized void sendConnectionTracking(){
        if(this.trackSender!=null)
            this.trackSender.send(tracker);
    }

    /**
     * Used for ERROR and TERMINATED along with their cause. Status is assigned first; then the
     * tracker is closed with the throwable's simple class name as finishedBy, or UNKNOWN_EXCEPTION
     * when the throwable is null, and sent. Any other code only sets status and leaves the tracker
     * alone.
     */
    protected void setStatus(int status,Throwable ocurrence) {
        this.status = status;
        switch(status){
            case MqttConnectionMonitor.ERROR:
            case MqttConnectionMonitor.TERMINATED:
                tracker.setFinishedAt(new Date().getTime());
                if(ocurrence!=null){
                    tracker.setFinishedBy(ocurrence.getClass().getSimpleName());
                }else{
                    tracker.setFinishedBy(ConnectionTracker.FINISHED_BY_UNKNOWN);
                }
                sendConnectionTracking();
                break;
        }
    }

    protected void setPolicy(MqttPolicy policy) {
        this.policy = policy;
    }

    protected synchronized void updateRetryCount(){
        this.retryCount++;
    }

    protected synchronized void resetRetryCount(){
        this.retryCount = 0;
    }

    /**
     * Wait before the next retry, in the units of the policy's retry interval: interval + interval
     * × multiplier × retryCount, truncated to a long and capped by the ceiling when that is
     * positive. For example, interval 1000, multiplier 0.5 and retryCount 2 give 1000 + 500 × 2 =
     * 2000, cut to 1500 if the ceiling is 1500. A non-positive interval gives 0, and a negative
     * multiplier is treated as 0, which gives a fixed interval.
     */
    protected long getCalculatedRetryInterval(){
        long i = policy.getRetryInterval();
        if(i<=0)
                return 0;
        else{
            float mp = policy.getRetryIntervalMultiplier();
            if(mp<0){
                mp = 0;
            }
            long retorno = (long) (i + (i*mp)*retryCount);
            if(policy.getRetryIntervalCeil()>0){//0 no establecido
                if(retorno > policy.getRetryIntervalCeil()){
                    retorno = policy.getRetryIntervalCeil();
                }
            }
            return retorno;
        }
    }

    /**
     * Requires a policy; hasPendingAttempts checks for one before reaching this.
     */
    public int getReconnectionMode(){

        return this.policy.getAutoReconnectMode();
    }

    public boolean isReconnectionEnabled() {
        return (this.getReconnectionMode() == MqttPolicy.FLAG_AUTO_RECONNECTION_DEFAULT_MODE || this.getReconnectionMode() == MqttPolicy.FLAG_AUTO_RECONNECTION_CUSTOM_MODE);
    }

    /**
     * Propósitos de debugging no se establece en el policy.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Propósitos de debugging no se establece en el policy.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Propósitos de debugging no se establece en el policy.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Propósitos de debugging no se establece en el policy.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    protected boolean isCancelled(){
        return this.cancelled;
    }

    public MqttInterceptor getInterceptor() {
        return interceptor;
    }

    public void setInterceptor(MqttInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Snapshot of the credentials and policy settings as strings. It needs a policy, and
     * Properties rejects null values, so username and password must both be set.
     */
    public Properties getDebug(){
        Properties p = new Properties();
        p.setProperty("Username",this.username);
        p.setProperty("Password",this.password);
        p.setProperty("RetryInterval",Long.toString(this.policy.getRetryInterval()));
        p.setProperty("CleanSession",Boolean.toString(this.policy.isCleanSession()));
        p.setProperty("KeepAlive",Integer.toString(this.policy.getKeepAlive()));
        p.setProperty("ReconnectionMode",Integer.toString(this.policy.getAutoReconnectMode()));
        p.setProperty("ConnectionTimeout",Integer.toString(this.policy.getConnectionTimeout()));
        p.setProperty("QuiesceTimeout",Long.toString(this.policy.getQuiesceTimeout()));
        p.setProperty("MaxInflight",Integer.toString(this.policy.getMaxInflight()));
        p.setProperty("MaxRetries",Integer.toString(this.policy.getMaxRetries()));
        p.setProperty("RetryIntervalMultiplier",Float.toString(this.policy.getRetryIntervalMultiplier()));
        return p;
    }

    /**
     * Record of one connection's lifetime, serializable so it can be sent or stored. Timestamps
     * come from Date.getTime in milliseconds and stay null until set. failureCounter counts
     * ATTEMPT_FAILED transitions, and finishedBy holds a FINISHED_BY_ constant or an exception
     * class name.
     */
    public static class ConnectionTracker implements Serializable{
        public static final String FINISHED_BY_USER = "USER";
        public static final String FINISHED_BY_LIMIT = "MAX_ATTEMPTS";
        public static final String FINISHED_BY_UNKNOWN = "UNKNOWN_EXCEPTION";

        private Long startedAt;
        private Long finishedAt;
        private Long accomplishedAt;

        private int failureCounter;
        private boolean reconnection;
        private String finishedBy;
        private DeviceStateInfo deviceInfo;

        public int getFailureCounter() {
            return failureCounter;
        }

        /**
         * Private, but reachable from the enclosing monitor, so only code inside
         * MqttConnectionMonitor can count failures.
         */
        private void incrementFailureCounter(){
            this.failureCounter++;
        }

        public DeviceStateInfo getDeviceInfo() {
            return deviceInfo;
        }

        public void setDeviceInfo(DeviceStateInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public String getFinishedBy() {
            return finishedBy;
        }

        public void setFinishedBy(String finishedBy) {
            this.finishedBy = finishedBy;
        }

        public Long getFinishedAt() {
            return finishedAt;
        }

        public void setFinishedAt(Long finishedAt) {
            this.finishedAt = finishedAt;
        }

        public boolean isReconnection() {
            return reconnection;
        }

        public void setReconnection(boolean reconnection) {
            this.reconnection = reconnection;
        }

        public Long getAccomplishedAt() {
            return accomplishedAt;
        }

        public void setAccomplishedAt(Long accomplishedAt) {
            this.accomplishedAt = accomplishedAt;
        }

        public Long getStartedAt() {
            return startedAt;
        }

        public void setStartedAt(Long startedAt) {
            this.startedAt = startedAt;
        }
    }
}
