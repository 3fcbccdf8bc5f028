package br.com.solvovia.ilocate.app.controller.fragment;

import android.graphics.Color;
import android.widget.CompoundButton;

class DeliveryTypeFoodCheckListener implements CompoundButton.OnCheckedChangeListener {
  final InitialRegisterFragment fragment;

  DeliveryTypeFoodCheckListener(InitialRegisterFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Checked means white text and the food flag set; unchecked means black text and the flag
   * cleared. The flag always matches the check state.
   */
  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      buttonView.setTextColor(Color.WHITE);
      fragment.deliveryTypeIsFood = true;
    } else {
      buttonView.setTextColor(Color.BLACK);
      fragment.deliveryTypeIsFood = false;
    }
  }
}
