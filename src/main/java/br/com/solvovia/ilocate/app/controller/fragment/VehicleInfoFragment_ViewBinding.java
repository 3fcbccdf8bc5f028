/*
 * Binds the views of a VehicleInfoFragment layout to the fragment's fields through ButterKnife's
 * Unbinder contract, and makes a click on the city field call showCities. The constructor fills
 * every field from the source view tree and keeps the clicked view. unbind later clears those same
 * fields and removes the listener, so the two lists must be changed together. unbind may run only
 * once per binding.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import br.com.solvovia.ilocate.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VehicleInfoFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind call is detected.
   */
  private VehicleInfoFragment target;

  /**
   * Kept only so unbind can remove the click listener from the same view it was set on.
   */
  private View cityVehicleView;

  @UiThread
  public VehicleInfoFragment_ViewBinding(final VehicleInfoFragment target, View source) {
    this.target = target;

    target.licensePlate = Utils
        .findRequiredViewAsType(source, R.id.licensePlate, "field 'licensePlate'", EditText.class);
    target.condumoto = Utils
        .findRequiredViewAsType(source, R.id.condumoto, "field 'condumoto'", Button.class);
    target.cnh = Utils.findRequiredViewAsType(source, R.id.cnh, "field 'cnh'", Button.class);
    target.redPlate = Utils
        .findRequiredViewAsType(source, R.id.red_plate, "field 'redPlate'", Button.class);
    target.condumotoPhoto = Utils
        .findRequiredViewAsType(source, R.id.condumoto_button, "field 'condumotoPhoto'",
            Button.class);
    target.cnhPhoto = Utils
        .findRequiredViewAsType(source, R.id.cnh_button, "field 'cnhPhoto'", Button.class);
    target.redPlatePhoto = Utils
        .findRequiredViewAsType(source, R.id.red_plate_button, "field 'redPlatePhoto'",
            Button.class);
    target.vehicleDocPhoto = Utils
        .findRequiredViewAsType(source, R.id.vehicle_doc_button, "field 'vehicleDocPhoto'",
            Button.class);
    target.vehicleTypeRadioGroup = Utils
        .findRequiredViewAsType(source, R.id.modal_radioGroup, "field 'vehicleTypeRadioGroup'",
            RadioGroup.class);
    // One lookup serves both the field and the click handler, so its error text names both.
    View view = Utils.findRequiredView(source, R.id.city_vehicle, "field 'city_vehicle' and method 'showCities'");
    target.city_vehicle = Utils.castView(view, R.id.city_vehicle, "field 'city_vehicle'", EditText.class);
    cityVehicleView = view;
    // The debouncing listener drops clicks that arrive before the main thread has run again after
    // the last one, so a double tap does not call showCities twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCities(p0);
      }
    });
    target.condumotoField = Utils.findRequiredView(source, R.id.condumotoField, "field 'condumotoField'");
    target.cnhField = Utils.findRequiredView(source, R.id.cnhField, "field 'cnhField'");
    target.vehicleDocumentField = Utils.findRequiredView(source, R.id.vehicleDocumentField, "field 'vehicleDocumentField'");
  }

  @CallSuper
  @Override
  public void unbind() {
    VehicleInfoFragment target = this.target;
    // A second unbind finds target already null and fails instead of silently clearing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.licensePlate = null;
    target.condumoto = null;
    target.cnh = null;
    target.redPlate = null;
    target.condumotoPhoto = null;
    target.cnhPhoto = null;
    target.redPlatePhoto = null;
    target.vehicleDocPhoto = null;
    target.vehicleTypeRadioGroup = null;
    target.city_vehicle = null;
    target.condumotoField = null;
    target.cnhField = null;
    target.vehicleDocumentField = null;

    cityVehicleView.setOnClickListener(null);
    cityVehicleView = null;
  }
}
