/*
 * First registration step, collecting the delivery types and the vehicle, plus three extra
 * checkboxes for motorcycles. Check listeners keep the two delivery-type flags in step with their
 * buttons and swap the vehicle icons, showing the moto-only boxes only while moto is chosen. fill,
 * called by RegisterActivity as a Step, checks the choices, writes the tag, vehicle and trunk into
 * the pre-worker data, and passes the two document flags to the activity. It returns false, after
 * a toast, when a choice is missing.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.activity.RegisterActivity;
import br.com.solvovia.ilocate.app.model.PreWorkerRequest;

/**
 * First step: the delivery types (food, adm) and the vehicle; a moto also tells whether it has the
 * course certificate, a red plate and a vault.
 */
public class InitialRegisterFragment extends Fragment implements RegisterActivity.Step {

    /**
     * Mirror the two delivery-type buttons and are kept by their check listeners; fill reads these
     * flags instead of the views.
     */
    boolean deliveryTypeIsFood, deliveryTypeIsAdm;
    RadioGroup vehicleTypeRadioGroup;
    /**
     * Moto-only checkboxes, shown only while moto is selected; they are held as View and cast to
     * CheckBox when read.
     */
    View hasCertificate, hasRedPlate, hasVault;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_register, container, false);
        ((CompoundButton) view.findViewById(R.id.delivery_food)).setOnCheckedChangeListener(new DeliveryTypeFoodCheckListener(this));
        ((CompoundButton) view.findViewById(R.id.delivery_adm)).setOnCheckedChangeListener(new DeliveryTypeAdmCheckListener(this));
        vehicleTypeRadioGroup = (RadioGroup) view.findViewById(R.id.modal_radioGroup);
        hasCertificate = view.findViewById(R.id.has_certificate);
        hasRedPlate = view.findViewById(R.id.has_red_plate);
        hasVault = view.findViewById(R.id.has_vault);
        vehicleTypeRadioGroup.setOnCheckedChangeListener(new VehicleTypeCheckListener(this));
        return view;
    }

    @Override
    public boolean fill(PreWorkerRequest.PreWorkerData preWorker) {
        // The delivery type is checked before the vehicle, so with both missing only the
        // delivery-type toast appears.
        String tag = operationalTag(deliveryTypeIsFood, deliveryTypeIsAdm);
        if (tag == null) {
            Toast.makeText(getActivity(), R.string.register_delivery_type_required, Toast.LENGTH_LONG).show();
            return false;
        }
        PreWorkerRequest.VehicleType type = vehicleType(vehicleTypeRadioGroup.getCheckedRadioButtonId());
        if (type == null) {
            Toast.makeText(getActivity(), R.string.register_vehicle_required, Toast.LENGTH_LONG).show();
            return false;
        }
        // The moto flags are forced false for other vehicles, even if a box was checked earlier.
        // Example: vault checked under moto, then van chosen, gives trunk false.
        boolean moto = type == PreWorkerRequest.VehicleType.MOTO;
        preWorker.setOperationalTag(tag);
        preWorker.setVehicleType(type);
        preWorker.setTrunk(moto && ((CheckBox) hasVault).isChecked());
        // The host must be RegisterActivity; the certificate and red plate flags go to it rather
        // than into the pre-worker data.
        RegisterActivity activity = (RegisterActivity) getActivity();
        activity.setMotoDocuments(moto && ((CheckBox) hasCertificate).isChecked(), moto && ((CheckBox) hasRedPlate).isChecked());
        return true;
    }

    /**
     * The delivery types as the server keeps them: one tag, or a list of both; null for none.
     */
    static String operationalTag(boolean food, boolean adm) {
        // Example: both checked gives the literal text [FOOD, ADM], food only gives FOOD, and
        // neither gives null, which fill rejects.
        if (food && adm) {
            return "[FOOD, ADM]";
        }
        return food ? "FOOD" : adm ? "ADM" : null;
    }

    /**
     * Maps the checked radio id to a vehicle. No check (getCheckedRadioButtonId gives -1) or any
     * other id gives null.
     */
    static PreWorkerRequest.VehicleType vehicleType(int checkedId) {
        if (checkedId == R.id.modal_bike) {
            return PreWorkerRequest.VehicleType.BIKE;
        } else if (checkedId == R.id.modal_moto) {
            return PreWorkerRequest.VehicleType.MOTO;
        } else if (checkedId == R.id.modal_van) {
            return PreWorkerRequest.VehicleType.VAN;
        }
        return null;
    }

    static class DeliveryTypeFoodCheckListener implements CompoundButton.OnCheckedChangeListener {
        final InitialRegisterFragment fragment;

        DeliveryTypeFoodCheckListener(InitialRegisterFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Checked buttons get white text and unchecked ones black, and the flag follows the check
         * state.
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

    static class DeliveryTypeAdmCheckListener implements CompoundButton.OnCheckedChangeListener {
        final InitialRegisterFragment fragment;

        DeliveryTypeAdmCheckListener(InitialRegisterFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Same as the food listener, but for the adm flag.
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

    static class VehicleTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
        final InitialRegisterFragment fragment;

        VehicleTypeCheckListener(InitialRegisterFragment fragment) {
            this.fragment = fragment;
        }

        @Override public void onCheckedChanged(RadioGroup group, int checkedId) {

            RadioButton vehicle = null;


            // Each pass resets one child's icon to its deselected drawable and remembers the
            // checked button. The remembered button then gets its selected icon again, so when the
            // loop ends only the checked vehicle looks selected. Children that are not
            // RadioButtons are skipped.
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

            // The three moto extras are visible only while moto is checked. Switching away hides
            // them but keeps their check state, which fill then ignores.
            fragment.hasCertificate.setVisibility(fragment.vehicleTypeRadioGroup.getCheckedRadioButtonId() == R.id.modal_moto ? View.VISIBLE : View.GONE);
            fragment.hasRedPlate.setVisibility(fragment.vehicleTypeRadioGroup.getCheckedRadioButtonId() == R.id.modal_moto ? View.VISIBLE : View.GONE);
            fragment.hasVault.setVisibility(fragment.vehicleTypeRadioGroup.getCheckedRadioButtonId() == R.id.modal_moto ? View.VISIBLE : View.GONE);
        }
    }
}
