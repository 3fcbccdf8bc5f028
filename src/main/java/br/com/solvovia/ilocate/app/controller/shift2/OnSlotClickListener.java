/*
 * Receives the selection a schedule slot carries when that slot is tapped.
 */
package br.com.solvovia.ilocate.app.controller.shift2;

import br.com.solvovia.ilocate.app.model.shift2.ShiftDateSelection;

public interface OnSlotClickListener {

    void onSlotClicked(ShiftDateSelection slotData);
}
