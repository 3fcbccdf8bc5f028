/*
 * Serializable record of one location sample together with its context: worker id and uuid, the
 * job and started job item, position fix details, the change since the previous sample, a location
 * status and an evaluation. It is a plain bean with a getter and setter for every field; it
 * derives no values and checks no input.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;
import java.util.Date;

public class Tracking implements Serializable {

    private Long id;
    private String workerId;
    private String uuid;

    private Long startedJobItem;
    private Long jobId;

    //last tracking
    private long deltaTimeFromLastTracking;
    /**
     * Boxed, so it stays null when never set, unlike the time delta above.
     */
    private Double distanceFromLastTracking;
    /**
     * Set independently of date below; nothing keeps the two in step.
     */
    private Long timestamp;

    // Location tracking status
    private Integer locationStatus;

    // Lat and long
    private Double lat;
    private Double lon;
    private Double accuracy;
    private Double speed;
    private String provider;
    /**
     * Separate from timestamp, so the two can disagree if only one is updated.
     */
    private Date date;

    private Boolean gpsEnabled;
    private Integer batteryLevel;
    private Integer evaluation;

    /**
     * Despite the accessor name, both accessors read and write the locationStatus field.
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

    public Integer getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(Integer evaluation) {
        this.evaluation = evaluation;
    }

    public Double getDistanceFromLastTracking() {
        return distanceFromLastTracking;
    }

    public void setDistanceFromLastTracking(Double distanceFromLastTracking) {
        this.distanceFromLastTracking = distanceFromLastTracking;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLat() {
        return lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getLon() {
        return lon;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    /**
     * The deprecated battery and GPS accessors still work, and their fields are still serialized
     * with the object.
     */
    @Deprecated
    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    @Deprecated
    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Deprecated
    public Boolean getGpsEnabled() {
        return gpsEnabled;
    }

    @Deprecated
    public void setGpsEnabled(Boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    /**
     * Current-job accessors store into the jobId field.
     */
    public Long getCurrentJobId() {
        return jobId;
    }

    public void setCurrentJobId(Long currentJobId) {
        this.jobId = currentJobId;
    }

    public Long getStartedJobItem() {
        return startedJobItem;
    }

    public void setStartedJobItem(Long startedJobItem) {
        this.startedJobItem = startedJobItem;
    }

    /**
     * Returns 0 when the delta was never set, which looks the same as a true zero delta.
     */
    public long getDeltaTimeFromLastTracking() {
        return deltaTimeFromLastTracking;
    }

    public void setDeltaTimeFromLastTracking(long deltaTimeFromLastTracking) {
        this.deltaTimeFromLastTracking = deltaTimeFromLastTracking;
    }
}
