package br.com.solvovia.ilocate.app.controller.fragment;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

class PositiveResultLongClickListener implements View.OnLongClickListener {
  final DeliveryResultDialogFragment fragment;

  PositiveResultLongClickListener(DeliveryResultDialogFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * The result is reported and a 50 ms vibration given only when a listener is set.
   */
  @Override public boolean onLongClick(View view) {
    if (fragment.listener != null) {
      fragment.listener.onPositiveResult();
      ((Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
    }
    // The dialog is dismissed even without a listener.
    fragment.dismissAllowingStateLoss();
    // Returning true consumes the long press, so no click follows it.
    return true;
  }
}
