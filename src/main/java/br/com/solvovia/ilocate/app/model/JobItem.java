/*
 * Holds one stop of a Job: contact, coordinates, address, status, card check results, proof
 * requirements and the dates that mark progress. Job reads finishDate and status from these items
 * to choose the current stop, and a null finishDate means the stop is still open. Each item keeps
 * both a numeric jobId and a Job reference. Under Java serialization the Job and its item list can
 * refer back to each other, and the stream writes that shared object graph once.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class JobItem implements Serializable {
    /**
     * Constant names differ from the strings they hold: STATUS_ON_THE_WAY is NOT_STARTED,
     * STATUS_ON_SITE is IN_PROGRESS and STATUS_ALLOCATING is NOT_ACCEPTED. Compare status against
     * the constants, not their names.
     */
    public static final String STATUS_ALLOCATING = "NOT_ACCEPTED";
    public static final String STATUS_ON_THE_WAY = "NOT_STARTED";
    public static final String STATUS_ON_THE_BEGINNING = "ON_THE_BEGINNING";
    public static final String STATUS_ON_SITE = "IN_PROGRESS";
    public static final String STATUS_COMPLETED = "COMPLETED";

    /**
     * Plain string constants for validation outcomes; no field of this class is typed to them.
     */
    public static final String VALIDATION_ERROR = "ERROR";
    public static final String VALIDATION_CARD = "CARD";
    public static final String VALIDATION_GPS = "GPS";

    public static final String OPTION_RETURN_TO_DEPOT = "returnToDepot";
    public static final String OPTION_POSTPONE = "postpone";

    private Long id;
    private Long jobId;
    private String title;
    private String description;
    private String contactName;
    private String contactPhone;
    private Double lat;
    private Double lon;
    private String geoAddress;
    private String status;
    private String complement;
    private Job job;
    /**
     * A primitive with a getter only in this class, so it reads 0 unless filled by other means
     * than these setters.
     */
    private int index;
    private Boolean hasPhoto;
    private String checkinCardResult;
    private String checkoutCardResult;
    private String checkinCardRequestMessage;
    private String checkoutCardRequestMessage;
    private Order order;
    private Boolean enforce;
    private Boolean needReceiverName, needPhoto, needSignature;
    private Date expectedMinDate;
    /**
     * Null while the stop is open; Job.getCurrentBeingUpdatedJobItem treats any non-null
     * finishDate as done.
     */
    private Date finishDate;
    private Tracking checkinLocation;
    private Boolean wasSelected;
    private Boolean deliverySuccess;
    /**
     * Map from string keys to Boolean flags; get returns null for a missing key, and unboxing that
     * null in a condition throws NullPointerException.
     */
    private Map<String,Boolean> jobItemConfigs;

    public Map<String, Boolean> getJobItemConfigs() {
        return jobItemConfigs;
    }

    public void setJobItemConfigs(Map<String, Boolean> jobItemConfigs) {
        this.jobItemConfigs = jobItemConfigs;
    }

    /**
     * Returns the Boolean as stored, so it can be null despite the is prefix; unboxing it in a
     * condition throws NullPointerException when unset.
     */
    public Boolean isEnforced() {
        return enforce;
    }

    public void setEnforce(Boolean enforce) {
        this.enforce = enforce;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * contactName, contactPhone, lat, lon, geoAddress and complement have getters but no setters
     * in this class.
     */
    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGeoAddress() {
        return geoAddress;
    }

    public String getComplement() {
        return complement;
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public Boolean getHasPhoto() {
        return hasPhoto;
    }

    /**
     * Takes no argument and only ever sets true. Nothing in this class resets hasPhoto, which
     * stays null until this is called.
     */
    public void setHasPhoto() {
        this.hasPhoto = true;
    }

    public Boolean getNeedReceiverName() {
        return needReceiverName;
    }

    public Boolean getNeedPhoto() {
        return needPhoto;
    }

    public Boolean getNeedSignature() {
        return needSignature;
    }

    public int getIndex() {
        return index;
    }

    public String getCheckinCardResult() {
        return checkinCardResult;
    }

    public String getCheckoutCardResult() {
        return checkoutCardResult;
    }

    public String getCheckinCardRequestMessage() {
        return checkinCardRequestMessage;
    }

    public String getCheckoutCardRequestMessage() {
        return checkoutCardRequestMessage;
    }

    public Order getOrder() {
        return order;
    }

    public Date getExpectedMinDate() {
        return expectedMinDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public void setCheckinLocation(Tracking checkinLocation) {
        this.checkinLocation = checkinLocation;
    }

    public Tracking getCheckinLocation() {
        return checkinLocation;
    }

    public Boolean getWasSelected() {
        return wasSelected;
    }

    public void setWasSelected(Boolean wasSelected) {
        this.wasSelected = wasSelected;
    }

    public Boolean getDeliverySuccess() {
        return deliverySuccess;
    }

    public void setDeliverySuccess(Boolean deliverySuccess) {
        this.deliverySuccess = deliverySuccess;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
