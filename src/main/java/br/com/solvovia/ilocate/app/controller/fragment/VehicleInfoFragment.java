/*
 * Collects the vehicle step of registration: the vehicle type from a radio group, the license
 * plate, a city chosen from the activity's areas, and expiry dates for CNH, condumoto and red
 * plate, while photo buttons hand off to the activity. onCreateView binds the views, restores the
 * type from the activity's pre-worker and wires the listeners; the type listener then sets
 * drawables and field visibility. fill checks the city first, then each document from
 * requiredDocuments in order through missing, stopping at the first gap. Only then does it write
 * type, plate and dates into the pre-worker. Picked dates live in this fragment's fields until
 * fill copies them.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.activity.RegisterActivity;
import br.com.solvovia.ilocate.app.model.AreaVehicle;
import br.com.solvovia.ilocate.app.model.PreWorkerRequest;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.view.PhotoButtonListener;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Second step: plate, city, and the documents the vehicle needs (expiry date and photo).
 */
public class VehicleInfoFragment extends Fragment implements RegisterActivity.Step {

    /** The documents, in the order their rule is checked. */
    static final String PLATE = "plate", CNH = "cnh", VEHICLE_DOC = "vehicle_doc", CONDUMOTO = "condumoto",
            RED_PLATE = "red_plate";

    /**
     * Views bound by ButterKnife in onCreateView; unbind in onDestroyView sets them back to null,
     * so they are valid only between the two calls.
     */
    EditText licensePlate, city_vehicle;
    Button condumoto, cnh, redPlate, condumotoPhoto, cnhPhoto, redPlatePhoto, vehicleDocPhoto;
    RadioGroup vehicleTypeRadioGroup;
    View condumotoField, cnhField, vehicleDocumentField;

    /**
     * Returned by bind in onCreateView and released in onDestroyView, pairing each view creation
     * with one unbind.
     */
    private Unbinder unbinder;
    /**
     * Expiry dates as dd/MM/yyyy strings written by DateClickListener; each stays null until a
     * date is picked, which missing reports as the date still lacking.
     */
    private String cnhDate, condumotoDate, redPlateDate;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_info, container, false);
        // Binding must come first: every view field used below is null until this call fills it.
        unbinder = ButterKnife.bind(this, view);
        RegisterActivity activity = (RegisterActivity) getActivity();

        // The listener is set before check() so the selection made below can run it and apply the
        // drawables and field visibility.
        vehicleTypeRadioGroup.setOnCheckedChangeListener(new VehicleInfoTypeCheckListener(this));
        PreWorkerRequest.VehicleType type = activity.getPreWorker().getVehicleType();
        // MOTO maps to the moto button, VAN to the van button, and any other value, including BIKE
        // or null, to the bike button.
        vehicleTypeRadioGroup.check(type == PreWorkerRequest.VehicleType.MOTO ? R.id.modal_moto
                : type == PreWorkerRequest.VehicleType.VAN ? R.id.modal_van : R.id.modal_bike);
        // Both red plate buttons, date and photo, follow the activity's hasRedPlate flag, the same
        // flag requiredDocuments receives in fill.
        redPlate.setVisibility(activity.hasRedPlate() ? View.VISIBLE : View.GONE);
        redPlatePhoto.setVisibility(activity.hasRedPlate() ? View.VISIBLE : View.GONE);

        // Each photo button passes the activity and one Constants request code; this fragment
        // never reads the photo itself, only the photo flags on the pre-worker in missing.
        cnhPhoto.setOnClickListener(new PhotoButtonListener(Constants.CNH_REQUEST_CODE, activity));
        condumotoPhoto.setOnClickListener(new PhotoButtonListener(Constants.CONDUMOTO_REQUEST_CODE, activity));
        redPlatePhoto.setOnClickListener(new PhotoButtonListener(Constants.RED_PLATE_REQUEST_CODE, activity));
        vehicleDocPhoto.setOnClickListener(new PhotoButtonListener(Constants.MOTO_DOC_REQUEST_CODE, activity));
        // One listener class serves all date buttons, keyed by document name, which decides which
        // date field onDateSet writes.
        cnh.setOnClickListener(new DateClickListener(CNH));
        condumoto.setOnClickListener(new DateClickListener(CONDUMOTO));
        redPlate.setOnClickListener(new DateClickListener(RED_PLATE));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * The documents a vehicle type needs: a bike none; a van its plate, CNH and vehicle document;
     * a moto those too, plus the course certificate (condumoto) and the red plate when it has them.
     */
    static List<String> requiredDocuments(PreWorkerRequest.VehicleType type, boolean hasCertificate, boolean hasRedPlate) {
        // Example: MOTO with a certificate and no red plate yields plate, cnh, vehicle_doc,
        // condumoto; VAN yields only the first three whatever the flags say.
        List<String> required = new ArrayList<>();
        // BIKE returns the empty list, so for a bike fill checks only the city.
        if (type == PreWorkerRequest.VehicleType.BIKE) {
            return required;
        }
        required.add(PLATE);
        required.add(CNH);
        required.add(VEHICLE_DOC);
        if (type == PreWorkerRequest.VehicleType.MOTO) {
            if (hasCertificate) {
                required.add(CONDUMOTO);
            }
            if (hasRedPlate) {
                required.add(RED_PLATE);
            }
        }
        return required;
    }

    void showCities(View view) {
        // Cities are copied in list order, so the index the dialog returns as which selects the
        // same AreaVehicle.
        final List<AreaVehicle> areas = ((RegisterActivity) getActivity()).getAreas();
        // With no areas the user gets a toast and no dialog, leaving the area id unset, so fill
        // keeps failing on the city.
        if (areas.isEmpty()) {
            Toast.makeText(getActivity(), R.string.register_no_city, Toast.LENGTH_LONG).show();
            return;
        }
        String[] cities = new String[areas.size()];
        for (int i = 0; i < cities.length; i++) {
            cities[i] = areas.get(i).getCity();
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.register_city)
                .setItems(cities, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        RegisterActivity activity = (RegisterActivity) getActivity();
                        // Stores the chosen area's id on the activity's pre-worker, which fill
                        // checks for a city, and clears any error fill put on the field.
                        activity.getPreWorker().setAreaConfigId(areas.get(which).getId());
                        city_vehicle.setText(areas.get(which).getCity());
                        city_vehicle.setError(null);
                    }
                })
                .show();
    }

    @Override
    public boolean fill(PreWorkerRequest.PreWorkerData preWorker) {
        RegisterActivity activity = (RegisterActivity) getActivity();
        // The type is read from the radio group at validation time, not from the pre-worker, so
        // the last choice on screen wins.
        PreWorkerRequest.VehicleType type = InitialRegisterFragment.vehicleType(vehicleTypeRadioGroup.getCheckedRadioButtonId());
        // The city is checked before any document, so its error shows first even when documents
        // are also missing.
        if (preWorker.getAreaConfigId() == null) {
            city_vehicle.setError(getString(R.string.register_city_required));
            return false;
        }
        // Trimmed so a plate of only spaces counts as empty; an empty plate is stored as null
        // below.
        String plate = licensePlate.getText().toString().trim();
        for (String document : requiredDocuments(type, activity.hasCertificate(), activity.hasRedPlate())) {
            // 0 means the document is complete; the loop returns at the first non-zero message, so
            // one attempt reports one problem.
            int message = missing(document, preWorker, plate);
            if (message != 0) {
                // The plate has its own field and gets an inline error; every other document
                // reports through a toast.
                if (document.equals(PLATE)) {
                    licensePlate.setError(getString(message));
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
                return false;
            }
        }
        // Reached only when every required document passed; all three dates are copied even if the
        // type did not require them, so a date picked earlier stays on the request.
        preWorker.setVehicleType(type);
        preWorker.setLicensePlateNumber(plate.isEmpty() ? null : plate);
        preWorker.setCnhExpirationDate(cnhDate);
        preWorker.setCondumotoExpirationDate(condumotoDate);
        preWorker.setRedPlateExpirationDate(redPlateDate);
        return true;
    }

    /**
     * The message for what a document still lacks (its date or its photo), or 0.
     */
    private int missing(String document, PreWorkerRequest.PreWorkerData preWorker, String plate) {
        // Dates are checked before photos, so a document lacking both reports its date first.
        switch (document) {
            case PLATE:
                return plate.isEmpty() ? R.string.register_plate_required : 0;
            case CNH:
                return cnhDate == null ? R.string.register_cnh_date_required
                        : !preWorker.getCnhPhoto() ? R.string.register_cnh_photo_required : 0;
            case VEHICLE_DOC:
                return !preWorker.getUploadMotoDocument() ? R.string.register_vehicle_doc_photo_required : 0;
            case CONDUMOTO:
                return condumotoDate == null ? R.string.register_condumoto_date_required
                        : !preWorker.getCondumotoPhoto() ? R.string.register_condumoto_photo_required : 0;
            // Every key not matched above lands here; requiredDocuments adds only RED_PLATE
            // besides the four cases above.
            default:
                return redPlateDate == null ? R.string.register_red_plate_date_required
                        : !preWorker.getRedPlatePhoto() ? R.string.register_red_plate_photo_required : 0;
        }
    }

    /**
     * Picks a document's expiry date and shows it on its button.
     */
    private class DateClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
        private final String document;
        /**
         * Set on each click to the view that opened the picker, so onDateSet writes the date text
         * onto that button.
         */
        private Button button;

        DateClickListener(String document) {
            this.document = document;
        }

        @Override
        public void onClick(View v) {
            button = (Button) v;
            // The picker opens at the current date on every click, not at a date picked before.
            Calendar today = Calendar.getInstance();
            new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                    today.get(Calendar.DAY_OF_MONTH)).show();
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, so index 0 prints as 01; Locale.US keeps the
            // digits ASCII whatever the device locale.
            String date = String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year);
            // Any key other than CNH and CONDUMOTO writes the red plate date; onCreateView passes
            // only these three keys.
            if (document.equals(CNH)) {
                cnhDate = date;
            } else if (document.equals(CONDUMOTO)) {
                condumotoDate = date;
            } else {
                redPlateDate = date;
            }
            button.setText(date);
        }
    }

    /**
     * A static class holding the fragment explicitly; it reads the fragment's bound views, so it
     * must fire only while they are bound.
     */
    static class VehicleInfoTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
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


            // Walks the group's children, skipping anything that is not a RadioButton, to reset
            // each known button's drawable and remember the checked one.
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
}
