/*
 * Collects the company fields for registration, fills the state field from a dialog pick, and
 * writes trimmed values into the pre-worker data only once all eight fields are non-empty.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.activity.RegisterActivity;
import br.com.solvovia.ilocate.app.model.PreWorkerRequest;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.view.PhotoButtonListener;
import br.com.solvovia.ilocate.app.view.StatesDialog;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Last step: the courier's MEI company, with its state from the states dialog and the licence photo.
 */
public class CompanyInfoFragment extends Fragment implements RegisterActivity.Step, StatesDialog.StatesSelectedListener {

    EditText cnpj, zipCode, phone, companyName, address, neighborhood, city, state;
    Button meiPhoto;

    private Unbinder unbinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_info, container, false);
        // The unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        // The photo button starts PhotoButtonListener with Constants.MEI_REQUEST_CODE; this
        // fragment has no onActivityResult, so the result is handled outside it.
        meiPhoto.setOnClickListener(new PhotoButtonListener(Constants.MEI_REQUEST_CODE, getActivity()));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    void showStates(View view) {
        // This fragment is the dialog's listener, so the pick comes back through stateSelected.
        new StatesDialog(getActivity(), this).show();
    }

    @Override
    public void stateSelected(String selected) {
        state.setText(selected);
        // Clears any required-field error that fill left on the state field.
        state.setError(null);
    }

    @Override
    public boolean fill(PreWorkerRequest.PreWorkerData preWorker) {
        // Fields are checked in this order, and the first empty one stops the loop. With cnpj and
        // phone both empty, only cnpj shows the error, and preWorker is left unchanged.
        for (EditText field : new EditText[]{cnpj, companyName, address, neighborhood, city, state, zipCode, phone}) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError(getString(R.string.register_required));
                return false;
            }
        }
        preWorker.setCompanyCnpj(text(cnpj));
        preWorker.setCompanyName(text(companyName));
        preWorker.setCompanyAddress(text(address));
        preWorker.setCompanyDistrict(text(neighborhood));
        preWorker.setCompanyCity(text(city));
        preWorker.setCompanyState(text(state));
        preWorker.setCompanyZipcode(text(zipCode));
        preWorker.setCompanyPhoneNumber(text(phone));
        return true;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }
}
