/*
 * Lists three shift types with their labels and maps labels and types back.
 */
package br.com.solvovia.ilocate.app.model.shift2;

import br.com.solvovia.ilocate.app.R;

import java.io.Serializable;

public enum ShiftType implements Serializable {

    INCENTIVE("INCENTIVO"),
    GUARANTEED("GARANTIDO"),
    DEDICATED("DEDICADO");

    public String name;

    ShiftType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Scans the values in order and compares labels ignoring case, so getByName("dedicado") gives
     * DEDICATED; an unmatched label gives null, and a null name throws NullPointerException.
     */
    public static ShiftType getByName(String name) {
        ShiftType selected = null;
        for (ShiftType v : values()) {
            if (v.getName().compareToIgnoreCase(name) == 0) {
                selected = v;
                break;
            }
        }
        return selected;
    }

    // Gray for INCENTIVE or null
    public static int getColorId(ShiftType shiftType) {
        // GUARANTEED maps to blue and DEDICATED to orange.
        return shiftType == GUARANTEED ? R.color.plain_blue :
                (shiftType == DEDICATED ? R.color.plain_orange : R.color.plain_gray);
    }
}
