/*
 * Pairs the lunch and dinner Shift offered on one date with a vacancy count for each and the id of
 * their schedule, as a Serializable bean; ShiftSchedule holds a list of these, and
 * ShiftDeleteResponse returns one.
 */
package br.com.solvovia.ilocate.app.model.shift2;

import java.io.Serializable;

public class ShiftDate implements Serializable{

    /**
     * Either meal shift may be null when it was never set.
     */
    private Shift lunchShift;
    private Shift dinnerShift;
    private Long date;
    /**
     * These counters are Long, while Shift keeps its own vacancyCounter as Integer; nothing here
     * keeps the two in step.
     */
    private Long lunchVacancyCounter;
    private Long dinnerVacancyCounter;
    private Long shiftScheduleId;

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Shift getLunchShift() {
        return lunchShift;
    }

    public void setLunchShift(Shift lunchShift) {
        this.lunchShift = lunchShift;
    }

    public Shift getDinnerShift() {
        return dinnerShift;
    }

    public void setDinnerShift(Shift dinnerShift) {
        this.dinnerShift = dinnerShift;
    }

    public Long getLunchVacancyCounter() {
        return lunchVacancyCounter;
    }

    public void setLunchVacancyCounter(Long lunchVacancyCounter) {
        this.lunchVacancyCounter = lunchVacancyCounter;
    }

    public Long getDinnerVacancyCounter() {
        return dinnerVacancyCounter;
    }

    public void setDinnerVacancyCounter(Long dinnerVacancyCounter) {
        this.dinnerVacancyCounter = dinnerVacancyCounter;
    }

    public Long getShiftScheduleId() {
        return shiftScheduleId;
    }

    public void setShiftScheduleId(Long shiftScheduleId) {
        this.shiftScheduleId = shiftScheduleId;
    }

}
