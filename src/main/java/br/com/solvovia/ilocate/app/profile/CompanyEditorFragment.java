/*
 * Shows the company's address and city for editing. getEditedData compares both fields with the
 * values it started from and, if either differs, builds an update holding only company data. The
 * profile comes from the "data" argument. OK and Cancel pass control to the inherited onEditOk and
 * onEditCancel.
 */
package br.com.solvovia.ilocate.app.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.profile.ProfileUpdate;

/**
 * Edits the company's address and city of the profile given under "data".
 */
public class CompanyEditorFragment extends EditorFragment {

    private EditText addressEdit;
    private EditText cityEdit;
    /**
     * The company part as received. It stays unchanged, so getEditedData can both compare against
     * it and copy from it.
     */
    private ProfileUpdate.CompanyData original;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_company, container, false);
        addressEdit = (EditText) v.findViewById(R.id.addressEdit);
        cityEdit = (EditText) v.findViewById(R.id.cityEdit);

        ProfileUpdate data = (ProfileUpdate) getArguments().getSerializable("data");
        // A profile without company data gets an empty part. Its getters then return null, and
        // setText shows empty fields.
        original = data.getCompanyData() != null ? data.getCompanyData() : new ProfileUpdate.CompanyData();
        addressEdit.setText(original.getAddress());
        cityEdit.setText(original.getCity());

        v.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditOk();
            }
        });
        v.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditCancel();
            }
        });
        return v;
    }

    /**
     * The edited company data, or null when no field changed.
     */
    @Override
    public ProfileUpdate getEditedData() {
        // Returns null only when neither field differs from its original value, as judged by the
        // inherited changed().
        if (!changed(original.getAddress(), addressEdit) && !changed(original.getCity(), cityEdit)) {
            return null;
        }
        // Starting from a copy keeps name, cnpj and vehicle as received. Only address and city
        // take the typed text, and both are written even if just one changed.
        ProfileUpdate.CompanyData edited = original.copy();
        edited.setAddress(addressEdit.getText().toString());
        edited.setCity(cityEdit.getText().toString());
        ProfileUpdate result = new ProfileUpdate();
        result.setCompanyData(edited);
        return result;
    }

    /**
     * No field is checked, so any text, empty included, is accepted.
     */
    @Override
    public boolean isValid() {
        return true;
    }
}
