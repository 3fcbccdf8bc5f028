/*
 * Wraps one received Location with the wall-clock time it was captured, measures how far and how
 * long it is from an earlier point, and converts all of that into a Tracking for sending.
 * TrackingQueue creates one per fix and calls calculateDifferences with the previous newest point.
 * evaluate has to be called separately. translate then fills a Tracking from these fields plus
 * whatever session data SharedPreferencesManager holds at call time.
 */
package br.com.solvovia.ilocate.app.controller.tracking;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.Tracking;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import java.util.Date;
import java.util.UUID;

/**
 * Simple Data Structure to store the location and Timestamp, used as a
 * bridge from the received location to the object used to track
 * @see Tracking
 */
public final class TrackingProxy {

    /**
     * These values are stored in evaluation and copied into the Tracking. A new instance's
     * evaluation defaults to 0, so a point that was never evaluated reports GOOD_TRACKING.
     */
    public static final int BAD_TRACKING = 1;
    public static final int GOOD_TRACKING = 0;

    private Location location;
    /**
     * Capture time in epoch milliseconds, taken at construction rather than the fix time carried
     * by the Location.
     */
    private long timestamp;
    /**
     * Milliseconds and metres to the point given to calculateDifferences; both stay 0 until that
     * method runs.
     */
    private long deltaTimeFromLastTracking;
    private double distanceFromLastTracking;

    private int evaluation;

    public TrackingProxy(Location location) {
        this.location = location;
        this.timestamp = System.currentTimeMillis();
    }

    public Location getLocation() {
        return location;
    }

    public Tracking getTracking(Context ctx) {
        return translate(ctx);
    }

    /**
     * Any missing point or location resets both differences to 0 instead of keeping older values.
     * Otherwise the distance is in metres and the time comes from the two capture stamps, e.g.
     * 10,000 ms minus 4,000 ms gives 6,000.
     */
    protected void calculateDifferences(TrackingProxy olderTracking) {
        if ((olderTracking == null) || (location == null) ||
                (olderTracking.getLocation() == null)) {

            deltaTimeFromLastTracking = 0;
            distanceFromLastTracking = 0;
        } else {
            distanceFromLastTracking = this.location.distanceTo(olderTracking.getLocation());
            deltaTimeFromLastTracking = this.timestamp - olderTracking.getTimestamp();
        }
    }

    /**
     * Good when this point is at least 40 m from olderTracking, otherwise bad. olderTracking
     * must not be null. If either has no location, the previous evaluation is kept.
     */
    protected void evaluate(TrackingProxy olderTracking) {
        int TRESHOLD_DISTANCE = 40;

        if (location != null && olderTracking.getLocation() != null) {
            float distance = location.distanceTo(olderTracking.getLocation());
            // The comparison is inclusive: 39.5 m gives BAD_TRACKING and 40.0 m gives
            // GOOD_TRACKING.
            this.evaluation = (distance >= TRESHOLD_DISTANCE) ?
                    GOOD_TRACKING : BAD_TRACKING;
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getDistanceFromLastTracking() {
        return distanceFromLastTracking;
    }

    public long getDeltaTimeFromLastTracking() {
        return deltaTimeFromLastTracking;
    }

    /**
     * Null means unknown, either because there is no location or because the device runs below API
     * 18, where isFromMockProvider does not exist.
     */
    public Boolean isMock() {
        if (this.location == null) {
            return null;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return location.isFromMockProvider();
            } else {
                return null;
            }
        }
    }

    /**
     * Each call builds a new Tracking, and while the preferences store is initialized each call
     * draws a fresh random UUID, so translating the same proxy twice gives two different ids.
     */
    public Tracking translate(Context ctx) {
        Tracking tracking = new Tracking();
        Date date = new Date();
        date.setTime(this.timestamp);

        tracking.setDate(date);
        tracking.setEvaluation(evaluation);
        tracking.setTimestamp(this.timestamp);
        tracking.setDistanceFromLastTracking(distanceFromLastTracking);
        tracking.setDeltaTimeFromLastTracking(deltaTimeFromLastTracking);

        // Worker, current job and started job item are filled only here. The login and job-list
        // chains are null-checked link by link, and an absent link leaves that field unset.
        if (SharedPreferencesManager.isInitialized()) {

            tracking.setUuid(UUID.randomUUID().toString());

            if (SharedPreferencesManager.shared().getLoginBean() != null &&
                    SharedPreferencesManager.shared().getLoginBean().getData() != null) {

                tracking.setWorkerId(SharedPreferencesManager.shared().getLoginBean()
                        .getData().getWorkerId().toString());
            }

            if (SharedPreferencesManager.shared().getJobListRequest() != null &&
                    SharedPreferencesManager.shared().getJobListRequest().getData() != null &&
                    SharedPreferencesManager.shared().getJobListRequest().getData().getJobList()
                            != null) {

                Job ongoingJob = JobsBO.getFirstOngoingJob(SharedPreferencesManager.shared().
                        getJobListRequest().getData().getJobList());

                if (ongoingJob != null) {
                    tracking.setCurrentJobId(ongoingJob.getId());
                }
            }

            if (SharedPreferencesManager.shared().getLastJobItemStarted() != null) {
                tracking.setStartedJobItem(SharedPreferencesManager.shared().getLastJobItemStarted());
            }
        }

        // Without a location the Tracking carries no coordinates, provider, accuracy or speed.
        if (location != null) {
            tracking.setProvider(location.getProvider());
            tracking.setAccuracy((double) location.getAccuracy());
            tracking.setSpeed((double) location.getSpeed());
            tracking.setLat(location.getLatitude());
            tracking.setLon(location.getLongitude());
        }

        if (ctx != null) {
            tracking.setLocationMode(TrackingManager.getLocationMode(ctx));
        }

        return tracking;
    }
}
