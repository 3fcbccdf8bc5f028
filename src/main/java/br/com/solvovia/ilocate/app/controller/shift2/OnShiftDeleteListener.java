/*
 * Host callbacks for shift removal; deleteShift runs after a yes in ConfirmationFragment's delete
 * mode.
 */
package br.com.solvovia.ilocate.app.controller.shift2;

import br.com.solvovia.ilocate.app.model.shift2.ShiftDateSelection;

public interface OnShiftDeleteListener {
    void deleteShift(ShiftDateSelection selection);
    void confirmShiftDeletion(ShiftDateSelection selection);
}
