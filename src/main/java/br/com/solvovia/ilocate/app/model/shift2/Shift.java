/*
 * Describes one shift as a Serializable bean: its time range, whether it is a dinner shift,
 * availability and selection, pay figures, vacancies, hub or address, a ShiftType and the schedule
 * it belongs to. Only getHubByType derives a value; every other accessor reads or writes one field
 * as is.
 */
package br.com.solvovia.ilocate.app.model.shift2;

import java.io.Serializable;

public class Shift implements Serializable {

    private Long id;
    private Long from;
    private Long to;
    /**
     * dinner is a primitive and defaults to false, while the other flags are Boolean and may be
     * null.
     */
    private boolean dinner;
    private Boolean available;

    private Boolean selected;

    /**
     * incentive and gain are Double wrappers, so a missing value is null rather than zero; adding
     * them after auto-unboxing throws NullPointerException if either is null.
     */
    private Double incentive;
    private Double gain;
    private Integer vacancyCounter;
    private String incentiveText;

    /**
     * hub is a plain name string here, not a Hub object.
     */
    private String hub;

    private String address;
    private String urlDetails;

    /**
     * shiftType decides what getHubByType returns; when it is null the shift is treated like any
     * non-dedicated one.
     */
    private ShiftType shiftType;
    private Boolean removable;

    private Long scheduleId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFrom() {
        return from;
    }

    public void setFrom(Long from) {
        this.from = from;
    }

    public Long getTo() {
        return to;
    }

    public void setTo(Long to) {
        this.to = to;
    }

    public boolean isDinner() {
        return dinner;
    }

    public void setDinner(boolean dinner) {
        this.dinner = dinner;
    }

    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Double getIncentive() {
        return incentive;
    }

    public void setIncentive(Double incentive) {
        this.incentive = incentive;
    }

    public Double getGain() {
        return gain;
    }

    public void setGain(Double gain) {
        this.gain = gain;
    }

    public Integer getVacancyCounter() {
        return vacancyCounter;
    }

    public void setVacancyCounter(Integer vacancyCounter) {
        this.vacancyCounter = vacancyCounter;
    }

    public String getIncentiveText() {
        return incentiveText;
    }

    public void setIncentiveText(String incentiveText) {
        this.incentiveText = incentiveText;
    }

    public String getHub() {
        return hub;
    }

    // Dedicated shifts show their address in place of the hub
    public String getHubByType(){
        // Any type other than DEDICATED, null included, returns hub; a dedicated shift with a null
        // address returns null rather than falling back to hub.
        return shiftType == ShiftType.DEDICATED ? address:hub;
    }

    public void setHub(String hub) {
        this.hub = hub;
    }

    public Boolean getRemovable() {
        return removable;
    }

    public void setRemovable(Boolean removable) {
        this.removable = removable;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getUrlDetails() {
        return urlDetails;
    }

    public void setUrlDetails(String urlDetails) {
        this.urlDetails = urlDetails;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ShiftType getShiftType() {
        return shiftType;
    }

    public void setShiftType(ShiftType shiftType) {
        this.shiftType = shiftType;
    }
}
