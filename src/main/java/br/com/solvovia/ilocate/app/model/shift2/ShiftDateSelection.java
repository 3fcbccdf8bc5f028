/*
 * Records one chosen Shift together with its date, whether it is the dinner slot, a vacancy count,
 * the schedule id, removal instructions and a position, as a Serializable bean with plain
 * accessors.
 */
package br.com.solvovia.ilocate.app.model.shift2;

import java.io.Serializable;

public class ShiftDateSelection implements Serializable{

    private Shift shift;
    private Long date;
    /**
     * dinner is a Boolean here, unlike the primitive in Shift, so it may be null when never set.
     */
    private Boolean dinner;
    private Long vacancyCounter;
    private Long shiftScheduleId;
    private String removeInstructions;
    /**
     * position is a primitive int and reads 0 until set, which cannot be told apart from a real
     * first position.
     */
    private int position;

    public String getRemoveInstructions() {
        return removeInstructions;
    }

    public void setRemoveInstructions(String removeInstructions) {
        this.removeInstructions = removeInstructions;
    }


    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Shift getShift() {
        return shift;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public Boolean getDinner() {
        return dinner;
    }

    public void setDinner(Boolean dinner) {
        this.dinner = dinner;
    }

    public Long getVacancyCounter() {
        return vacancyCounter;
    }

    public void setVacancyCounter(Long vacancyCounter) {
        this.vacancyCounter = vacancyCounter;
    }

    public Long getShiftScheduleId() {
        return shiftScheduleId;
    }

    public void setShiftScheduleId(Long shiftScheduleId) {
        this.shiftScheduleId = shiftScheduleId;
    }

}
