/*
 * Host callbacks for period choice: picking a period, and saving it once confirmed.
 */
package br.com.solvovia.ilocate.app.controller.shift2;

import br.com.solvovia.ilocate.app.model.shift2.ShiftDateSelection;

public interface OnPeriodSelectionListener {
    void onPeriodSelected(ShiftDateSelection period);
    void savePeriod(ShiftDateSelection period);
}
