package br.com.solvovia.ilocate.app.controller.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.solvovia.ilocate.app.R;

class VehicleTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
  final InitialRegisterFragment fragment;

  VehicleTypeCheckListener(InitialRegisterFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Every bike, moto and van button gets its deselected drawable, then the checked one gets its
   * selected drawable. Children with other ids keep their drawable.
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

      // This runs on every pass, so a checked button found early is reset by the loop and set back
      // to selected right after.
      if (vehicle != null) {
        if (vehicle.getId() == R.id.modal_bike) {
          vehicle.setButtonDrawable(R.drawable.modal_bike_selected);
        } else if (vehicle.getId() == R.id.modal_moto) {
          vehicle.setButtonDrawable(R.drawable.modal_moto_selected);
        } else if (vehicle.getId() == R.id.modal_van) {
          vehicle.setButtonDrawable(R.drawable.modal_van_selected);
        }
      }
    }

    // The three moto-only fields are shown only when moto is checked. With nothing checked the
    // group reports -1, so they are hidden.
    fragment.hasCertificate.setVisibility(fragment.vehicleTypeRadioGroup.getCheckedRadioButtonId() == R.id.modal_moto ? View.VISIBLE : View.GONE);
    fragment.hasRedPlate.setVisibility(fragment.vehicleTypeRadioGroup.getCheckedRadioButtonId() == R.id.modal_moto ? View.VISIBLE : View.GONE);
    fragment.hasVault.setVisibility(fragment.vehicleTypeRadioGroup.getCheckedRadioButtonId() == R.id.modal_moto ? View.VISIBLE : View.GONE);
  }
}
