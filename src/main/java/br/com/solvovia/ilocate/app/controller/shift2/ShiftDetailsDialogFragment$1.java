package br.com.solvovia.ilocate.app.controller.shift2;

import android.view.View;

import br.com.solvovia.ilocate.app.model.shift2.ShiftDateSelection;

/**
 * Click handler that passes the captured selection to the host activity for delete confirmation.
 * It then always dismisses the details dialog.
 */
class ShiftDetailsDialogFragment$1 implements View.OnClickListener {

    final ShiftDetailsDialogFragment fragment;

    final ShiftDateSelection selection;

    ShiftDetailsDialogFragment$1(ShiftDetailsDialogFragment shiftdetailsdialogfragment, ShiftDateSelection shiftdateselection) {

        fragment = shiftdetailsdialogfragment;
        selection = shiftdateselection;
    }

    public void onClick(View view) {

        // If the host is not an OnShiftDeleteListener, the click only dismisses.
        if (fragment.getActivity() instanceof OnShiftDeleteListener)
            ((OnShiftDeleteListener) fragment.getActivity()).confirmShiftDeletion(selection);

        fragment.dismiss();
    }
}
