package br.com.solvovia.ilocate.app.controller.shift2;

import android.view.View;

/**
 * Click handler that only dismisses the details dialog.
 */
class ShiftDetailsDialogFragment$2 implements View.OnClickListener {

    final ShiftDetailsDialogFragment fragment;

    ShiftDetailsDialogFragment$2(ShiftDetailsDialogFragment shiftdetailsdialogfragment) {

        fragment = shiftdetailsdialogfragment;
    }

    public void onClick(View view) {

        fragment.dismiss();
    }
}
