/*
 * Holds one schedule entry as a Serializable bean: its id, availability flags and window, a
 * from–to range, the ScheduleWeek it belongs to, and the texts and contacts to show when it is
 * unavailable. Every accessor reads or writes its field directly, with no checks or derived
 * values, so callers must handle nulls themselves.
 */
package br.com.solvovia.ilocate.app.model.shift;

import java.io.Serializable;

@Deprecated
public class Schedule implements Serializable {

    private Long id;
    /**
     * Primitive flags such as this one, current and opened default to false when never set, so
     * they cannot tell an unset value apart from a real false.
     */
    private boolean available;
    /**
     * The Long wrappers, unlike the flags, stay null when absent; unboxing one into a long without
     * a check throws NullPointerException.
     */
    private Long availableSince;
    private Long availableUntil;
    private Long from;
    private Long to;
    private boolean current;
    /**
     * Links back to the enclosing week; ScheduleWeek in turn holds the hub and the dated entries
     * for that week.
     */
    private ScheduleWeek week;
    /**
     * The three unavailability fields and the two contact fields are plain strings, and this class
     * never ties them to the available flag, so any of them may be null.
     */
    private String unavailabilityErrorTitle;
    private String unavailabilityErrorMessage;
    private String unavailabilityErrorCode;
    private String requestActivationContactPhone;
    private String requestActivationContactEmail;
    private boolean opened;

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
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

    public String getUnavailabilityErrorTitle() {
        return unavailabilityErrorTitle;
    }

    public void setUnavailabilityErrorTitle(String unavailabilityErrorTitle) {
        this.unavailabilityErrorTitle = unavailabilityErrorTitle;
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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public Long getAvailableSince() {
        return availableSince;
    }

    public void setAvailableSince(Long availableSince) {
        this.availableSince = availableSince;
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

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public ScheduleWeek getWeek() {
        return week;
    }

    /**
     * The parameter is named schedule but is stored in week, and getWeek returns that same
     * reference.
     */
    public void setWeek(ScheduleWeek schedule) {
        this.week = schedule;
    }

    public Long getAvailableUntil() {
        return availableUntil;
    }

    public void setAvailableUntil(Long availableUntil) {
        this.availableUntil = availableUntil;
    }
}
