/*
 * Builds a snapshot of device and work state in its constructor: OS and app version, model, GPS
 * provider state, signal quality and network type, battery level and charging, the logged-in
 * worker, the first ongoing job with its client and current item, location mode, and the offline
 * and airplane-mode durations. Everything is read from Android services, NetworkUtils,
 * TrackingManager and SharedPreferencesManager at construction time, and each instance gets a
 * fresh random uuid and timestamp. The setters allow later overrides of the captured values.
 */
package br.com.solvovia.ilocate.app.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingManager;
import br.com.solvovia.ilocate.app.util.NetworkUtils;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.SimpleCounter;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Representation of a data transfer object used to inform the state of the device.
 */
public class DeviceStateInfo implements Serializable {

    /**
     * Four location mode values; the field read by getLocationMode is filled from
     * TrackingManager.getLocationMode rather than from these constants directly.
     */
    public static final int LOCATION_MODE_OFF = 0;
    public static final int LOCATION_MODE_SENSORS_ONLY = 1;
    public static final int LOCATION_MODE_BATTERY_SAVING = 2;
    public static final int LOCATION_MODE_HIGH_ACCURACY = 3;

    /**
     * Random unique id generated for each state report.
     */
    private String uuid;

    private Long timestamp;

    private String workerId;
    private Long jobId;
    private Long jobItemId;
    private Integer jobItemIndex;

    private String soVersion;
    private String appVersion;
    private String deviceModel;

    private int batteryLevel;
    private int networkQuality;
    private Integer mobileType;

    private Long clientServiceId;
    private Long clientCompanyId;

    private boolean charging;
    private boolean gpsEnabled;
    private boolean hasOngoinJob;

    private Long airplaneModeDuration;
    private Long offlineModeDuration;

    private Integer locationStatus;

    /**
     * Reads everything eagerly, so the context, stored login and both counters must be usable when
     * it runs; a missing login bean or battery intent makes the chained calls throw
     * NullPointerException.
     */
    public DeviceStateInfo(Context ctx, SimpleCounter offlineCounter, SimpleCounter airplaneModeCounter) {
        this.soVersion = android.os.Build.VERSION.RELEASE;
        // App version is a fixed string literal, not read from the package metadata.
        this.appVersion = "2.12.7.0";
        this.deviceModel = Build.MODEL;
        this.uuid = UUID.randomUUID().toString();

        LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE );
        boolean gpsEnabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        setGpsEnabled(gpsEnabled);

        int networkQuality = NetworkUtils.getSignalQuality(ctx);
        int mobileType = NetworkUtils.getNetworkType(ctx);
        setMobileType(mobileType);
        setNetworkQuality(networkQuality);


        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast just returns
        // the last battery intent without subscribing.
        Intent batteryStatus = ctx.getApplicationContext().registerReceiver(null, ifilter);

        // Raw EXTRA_LEVEL, not divided by EXTRA_SCALE; defaults to 0 if the extra is absent.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        setBatteryLevel(level);

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // A full battery counts as charging as well as an actively charging one.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        setCharging(isCharging);

        // Defaults sent when no ongoing job is found: item id 0, index 0, hasOngoinJob false.
        long jobItemId = 0L;
        int index = 0;
        boolean hasJobOngoing = false;
        String workerId = SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString();
        setWorkerId(workerId);

        Job job;
        JobListRequest jobs = SharedPreferencesManager.shared().getJobListRequest();
        // The assignment inside the condition runs only when the stored list and its data are
        // present, and the block runs only if JobsBO finds an ongoing job.
        if(jobs != null && jobs.getData() != null && (job = JobsBO.getFirstOngoingJob(jobs.getData().getJobList())) != null) {
            setJobId(job.getId());
            hasJobOngoing = true;

            // The index is kept even when it falls outside the item list, in which case jobItemId
            // stays 0.
            index = job.getCurrentBeingUpdatedJobItem();

            if(job.getClient() != null) {

                if(job.getClient().getService() != null) {
                    setClientServiceId(job.getClient().getService().getId());
                }

                if(job.getClient().getCompany() != null) {
                    setClientCompanyId(job.getClient().getCompany().getId());
                }
            }

            if(job.getJobItemList() != null && !job.getJobItemList().isEmpty()) {
                // Guards the get: with 3 items and index 3, no lookup happens and jobItemId
                // remains 0 while index stays 3.
                if(job.getJobItemList().size() > index) {
                    jobItemId = job.getJobItemList().get(index).getId();
                }
            }
        }

        setHasOngoinJob(hasJobOngoing);
        setJobItemId(jobItemId);
        setIndex(index);
        setTimestamp(System.currentTimeMillis());

        setLocationMode(TrackingManager.getLocationMode(ctx));

        // The constructor calls stop on both counters it is given, a side effect the caller
        // observes; the returned values are in seconds.
        Long stoppedOffline = offlineCounter.stop(TimeUnit.SECONDS);
        Long stoppedAirplane = airplaneModeCounter.stop(TimeUnit.SECONDS);

        // Debug log only; the durations are stored on the next lines.
        Log.d("TrackDeviceService", String.format("Would have transmitted offline: %ds and airplane: %ds", stoppedOffline, stoppedAirplane));

        setAirplaneModeDuration(stoppedAirplane);
        setOfflineModeDuration(stoppedOffline);
    }

    /**
     * Backed by the locationStatus field, despite the accessor name.
     */
    public Integer getLocationMode() {
        return locationStatus;
    }

    public void setLocationMode(Integer locationMode) {
        this.locationStatus = locationMode;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getClientServiceId() {
        return clientServiceId;
    }

    public void setClientServiceId(Long clientServiceId) {
        this.clientServiceId = clientServiceId;
    }

    public Long getClientCompanyId() {
        return clientCompanyId;
    }

    public void setClientCompanyId(Long clientCompanyId) {
        this.clientCompanyId = clientCompanyId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getSoVersion() {
        return soVersion;
    }

    public void setSoVersion(String soVersion) {
        this.soVersion = soVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getNetworkQuality() {
        return networkQuality;
    }

    public void setNetworkQuality(int networkQuality) {
        this.networkQuality = networkQuality;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    /**
     * Primitive long, so it reports 0 rather than null when no job item was resolved.
     */
    public long getJobItemId() {
        return jobItemId;
    }

    public void setJobItemId(long jobItemId) {
        this.jobItemId = jobItemId;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    /**
     * Backed by jobItemIndex, the position of the job item being updated.
     */
    public Integer getIndex() {
        return jobItemIndex;
    }

    public void setIndex(Integer index) {
        this.jobItemIndex = index;
    }

    /**
     * Unboxes the Integer field; the constructor always sets it, so it is non-null after
     * construction.
     */
    public int getMobileType() {
        return mobileType;
    }

    public void setMobileType(int mobileType) {
        this.mobileType = mobileType;
    }

    public boolean hasOngoinJob() {
        return hasOngoinJob;
    }

    public void setHasOngoinJob(boolean hasOngoinJob) {
        this.hasOngoinJob = hasOngoinJob;
    }

    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public Long getAirplaneModeDuration() {
        return airplaneModeDuration;
    }

    public void setAirplaneModeDuration(Long airplaneModeDuration) {
        this.airplaneModeDuration = airplaneModeDuration;
    }

    public Long getOfflineModeDuration() {
        return offlineModeDuration;
    }

    public void setOfflineModeDuration(Long offlineModeDuration) {
        this.offlineModeDuration = offlineModeDuration;
    }
}
