/*
 * Holds one dated entry of a week with optional lunch and dinner shifts and a shift array; setting
 * either meal shift recomputes a gain total.
 */
package br.com.solvovia.ilocate.app.model.shift;

import java.io.Serializable;

@Deprecated
public class ScheduleDate implements Serializable {

    private Shift lunchShift;
    private Shift dinnerShift;
    private Long date;
    private Shift[] shiftList;
    private double gainCounter;
    private double lastGainCounter;

    public double getGainCounter() {
        return gainCounter;
    }

    public double getLastGainCounter() {
        return lastGainCounter;
    }

    /**
     * Rebuilds the total from zero after moving the old total into lastGainCounter. Example:
     * starting at 0, setLunchShift with gain 10 and incentive 2 leaves 12 and 0; then
     * setDinnerShift with gain 5 and incentive 0 leaves 17 and 12. The shift array never counts
     * toward the total.
     */
    public void updateGainCounter() {
        lastGainCounter = gainCounter;
        gainCounter = 0;

        if (dinnerShift != null) {
            gainCounter += dinnerShift.getGain() + dinnerShift.getIncentive();
        }

        if (lunchShift != null) {
            gainCounter += lunchShift.getGain() + lunchShift.getIncentive();
        }
    }

    /**
     * Reads and writes the date field; no day-of-week value is computed here.
     */
    public Long getDayOfWeek() {
        return date;
    }

    public void setDayOfWeek(Long dayOfWeek) {
        this.date = dayOfWeek;
    }

    public Shift getDinnerShift() {
        return dinnerShift;
    }

    public void setDinnerShift(Shift dinnerShift) {
        this.dinnerShift = dinnerShift;
        updateGainCounter();
    }

    public Shift getLunchShift() {
        return lunchShift;
    }

    public void setLunchShift(Shift lunchShift) {
        this.lunchShift = lunchShift;
        updateGainCounter();
    }

    public Shift[] getShiftList() {
        return shiftList;
    }

    public void setShiftList(Shift[] shiftList) {
        this.shiftList = shiftList;
    }
}
