/*
 * Shows the bank name, agency and account for editing. getEditedData compares the three fields
 * with the values they started from and, if any differs, builds an update holding only financial
 * data. The profile comes from the "data" argument, and OK and Cancel pass control to the
 * inherited onEditOk and onEditCancel.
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
 * Edits the bank, agency and account of the profile given under "data".
 */
public class FinancialEditorFragment extends EditorFragment {

    private EditText bankEdit;
    private EditText agencyEdit;
    private EditText accountEdit;
    /**
     * The financial part as received. It is kept as the baseline that getEditedData compares
     * against and copies from.
     */
    private ProfileUpdate.FinancialData original;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_financial, container, false);
        bankEdit = (EditText) v.findViewById(R.id.bankEdit);
        agencyEdit = (EditText) v.findViewById(R.id.agencyEdit);
        accountEdit = (EditText) v.findViewById(R.id.accountEdit);

        ProfileUpdate data = (ProfileUpdate) getArguments().getSerializable("data");
        // A profile without financial data gets an empty part, so all three fields start blank
        // instead of failing on a null part.
        original = data.getFinancialData() != null ? data.getFinancialData() : new ProfileUpdate.FinancialData();
        bankEdit.setText(original.getBankName());
        agencyEdit.setText(original.getAgency());
        accountEdit.setText(original.getAccount());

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
     * The edited bank data, or null when no field changed.
     */
    @Override
    public ProfileUpdate getEditedData() {
        // Null means nothing to save. All three fields must be unchanged, so one changed field is
        // enough to build an update.
        if (!changed(original.getBankName(), bankEdit)
                && !changed(original.getAgency(), agencyEdit)
                && !changed(original.getAccount(), accountEdit)) {
            return null;
        }
        // Every field is overwritten with its typed text, so the result always carries all three
        // current values, not just the changed one.
        ProfileUpdate.FinancialData edited = original.copy();
        edited.setBankName(bankEdit.getText().toString());
        edited.setAgency(agencyEdit.getText().toString());
        edited.setAccount(accountEdit.getText().toString());
        ProfileUpdate result = new ProfileUpdate();
        result.setFinancialData(edited);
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
