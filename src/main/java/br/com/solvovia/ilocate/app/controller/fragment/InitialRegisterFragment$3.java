package br.com.solvovia.ilocate.app.controller.fragment;

import android.graphics.Color;
import android.widget.CompoundButton;

class DeliveryTypeAdmCheckListener implements CompoundButton.OnCheckedChangeListener {
  final InitialRegisterFragment fragment;

  DeliveryTypeAdmCheckListener(InitialRegisterFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Checked means white text and the adm flag set; unchecked means black text and the flag
   * cleared. The flag always matches the check state.
   */
  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      buttonView.setTextColor(Color.WHITE);
      fragment.deliveryTypeIsAdm = true;
    } else {
      buttonView.setTextColor(Color.BLACK);
      fragment.deliveryTypeIsAdm = false;
    }
  }
}
