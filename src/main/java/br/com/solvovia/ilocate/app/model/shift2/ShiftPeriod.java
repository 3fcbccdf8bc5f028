package br.com.solvovia.ilocate.app.model.shift2;

import java.io.Serializable;
import java.util.List;

/**
 * The periods (shifts) offered in one slot of one date.
 */
public class ShiftPeriod implements Serializable {

    private List<Shift> shiftList;

    public List<Shift> getShiftList() {
        return shiftList;
    }
}
