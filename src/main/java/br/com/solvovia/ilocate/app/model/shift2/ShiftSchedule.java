/*
 * Holds a shift schedule as a Serializable bean: its id, availability flag and start, a list of
 * ShiftDate entries, display texts for availability, incentive, removal and vacancies, and the
 * error texts and contacts tied to unavailability. Every accessor reads or writes its field with
 * no checks; ShiftScheduleResponse carries one instance.
 */
package br.com.solvovia.ilocate.app.model.shift2;

import java.io.Serializable;
import java.util.List;

public class ShiftSchedule implements Serializable{

    private Long id;
    /**
     * availableSince is a Long wrapper and stays null when absent.
     */
    private Long availableSince;
    /**
     * available is a Boolean, not a primitive, so it may be null; testing it in a plain if unboxes
     * it and throws NullPointerException when null.
     */
    private Boolean available;
    /**
     * The list is stored and returned as the same reference, with no copy, so changes made by a
     * caller show up in this schedule; it may be null.
     */
    private List<ShiftDate> shiftDateList;
    /**
     * The four text fields hold display strings only; none of them is computed from the dates or
     * flags.
     */
    private String availabilityText;
    private String incentiveText;
    private String removeText;
    private String vacancyCounterText;
    /**
     * The error and contact fields match those of Schedule but are never checked against available
     * here.
     */
    private String unavailabilityErrorMessage;
    private String unavailabilityErrorCode;
    private String unavailabilityErrorTitle;
    private String requestActivationContactPhone;
    private String requestActivationContactEmail;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAvailableSince() {
        return availableSince;
    }

    public void setAvailableSince(Long availableSince) {
        this.availableSince = availableSince;
    }

    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public List<ShiftDate> getShiftDateList() {
        return shiftDateList;
    }

    public void setShiftDateList(List<ShiftDate> shiftDateList) {
        this.shiftDateList = shiftDateList;
    }

    public String getAvailabilityText() {
        return availabilityText;
    }

    public void setAvailabilityText(String availabilityText) {
        this.availabilityText = availabilityText;
    }

    public String getIncentiveText() {
        return incentiveText;
    }

    public void setIncentiveText(String incentiveText) {
        this.incentiveText = incentiveText;
    }

    public String getVacancyCounterText() {
        return vacancyCounterText;
    }

    public void setVacancyCounterText(String vacancyCounterText) {
        this.vacancyCounterText = vacancyCounterText;
    }

    public String getUnavailabilityErrorMessage() {
        return unavailabilityErrorMessage;
    }

    public void setUnavailabilityErrorMessage(String unavailabilityErrorMessage) {
        this.unavailabilityErrorMessage = unavailabilityErrorMessage;
    }

    public String getUnavailabilityErrorCode() {
        return unavailabilityErrorCode;
    }

    public void setUnavailabilityErrorCode(String unavailabilityErrorCode) {
        this.unavailabilityErrorCode = unavailabilityErrorCode;
    }

    public String getUnavailabilityErrorTitle() {
        return unavailabilityErrorTitle;
    }

    public void setUnavailabilityErrorTitle(String unavailabilityErrorTitle) {
        this.unavailabilityErrorTitle = unavailabilityErrorTitle;
    }

    public String getRequestActivationContactPhone() {
        return requestActivationContactPhone;
    }

    public void setRequestActivationContactPhone(String requestActivationContactPhone) {
        this.requestActivationContactPhone = requestActivationContactPhone;
    }

    public String getRequestActivationContactEmail() {
        return requestActivationContactEmail;
    }

    public void setRequestActivationContactEmail(String requestActivationContactEmail) {
        this.requestActivationContactEmail = requestActivationContactEmail;
    }

    public String getRemoveText() {
        return removeText;
    }

    public void setRemoveText(String removeText) {
        this.removeText = removeText;
    }
}
