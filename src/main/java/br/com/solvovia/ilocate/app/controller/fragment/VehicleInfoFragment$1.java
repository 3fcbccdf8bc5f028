package br.com.solvovia.ilocate.app.controller.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.solvovia.ilocate.app.R;

class VehicleInfoTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
  final VehicleInfoFragment fragment;

  VehicleInfoTypeCheckListener(VehicleInfoFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Resets the bike, moto and van drawables, marks the checked one as selected, then sets which
   * document fields are visible.
   */
  @Override public void onCheckedChanged(RadioGroup group, int checkedId) {

    RadioButton vehicle = null;


    for (int counter = 0; counter < fragment.vehicleTypeRadioGroup.getChildCount(); counter++) {

      View aView = fragment.vehicleTypeRadioGroup.getChildAt(counter);

      if (aView != null && aView instanceof RadioButton) {
        final RadioButton aRadioButton = (RadioButton) aView;

        if (aRadioButton.getId() == R.id.modal_bike) {
          aRadioButton.setButtonDrawable(R.drawable.modal_bike_deselected);
        } else if (aRadioButton.getId() == R.id.modal_moto) {
          aRadioButton.setButtonDrawable(R.drawable.modal_moto_deselected);
        } else if (aRadioButton.getId() == R.id.modal_van) {
          aRadioButton.setButtonDrawable(R.drawable.modal_van_deselected);
        }

        if (aRadioButton.isChecked()) {
          vehicle = aRadioButton;
        }
      }

      // Runs on every pass, so the checked button's selected drawable and condumoto visibility are
      // reapplied after later resets.
      if (vehicle != null) {
        if (vehicle.getId() == R.id.modal_bike) {
          vehicle.setButtonDrawable(R.drawable.modal_bike_selected);
          fragment.condumotoField.setVisibility(View.GONE);
        } else if (vehicle.getId() == R.id.modal_moto) {
          vehicle.setButtonDrawable(R.drawable.modal_moto_selected);
          fragment.condumotoField.setVisibility(View.VISIBLE);
        } else if (vehicle.getId() == R.id.modal_van) {
          vehicle.setButtonDrawable(R.drawable.modal_van_selected);
          fragment.condumotoField.setVisibility(View.GONE);
        }
      }

    }

    // These lines decide the final visibility and override the one set in the loop. With moto
    // checked, all three fields show. With bike, only condumoto's rule hides it along with CNH and
    // the vehicle document. With nothing checked (-1), CNH and the vehicle document show and
    // condumoto is hidden.
    fragment.condumotoField.setVisibility(fragment.vehicleTypeRadioGroup.getCheckedRadioButtonId() == R.id.modal_moto ? View.VISIBLE : View.GONE);
    fragment.cnhField.setVisibility(fragment.vehicleTypeRadioGroup.getCheckedRadioButtonId() == R.id.modal_bike ? View.GONE : View.VISIBLE);
    fragment.vehicleDocumentField.setVisibility(fragment.vehicleTypeRadioGroup.getCheckedRadioButtonId() == R.id.modal_bike ? View.GONE : View.VISIBLE);
  }
}
