/*
 * Collects the courier's payment data as one step of RegisterActivity. The Brazil flag in
 * SharedPreferencesManager decides which of two forms is visible and which check path fill takes.
 * In the full form, tapping the bank field fetches the bank list, a picker dialog shows it, and
 * bankPicked stores the chosen Bank and sets the field lengths it gives. fill checks the fields in
 * order and stops at the first one that fails, leaving its error or toast shown. Only when every
 * check passes does it write into the PreWorkerData and return true. The views are bound in
 * onCreateView and unbound in onDestroyView.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.activity.RegisterActivity;
import br.com.solvovia.ilocate.app.model.BankListRequest;
import br.com.solvovia.ilocate.app.model.PreWorkerRequest;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.view.PhotoButtonListener;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Third step: where the courier is paid. In Brazil the bank comes from the server's list and the
 * account holder is a person (CPF) or a company (CNPJ); elsewhere the short form is typed.
 */
public class BankInfoFragment extends Fragment implements RegisterActivity.Step {

    /**
     * The m prefixed views come from both forms; the mSimple ones belong to the short form used
     * outside Brazil.
     */
    EditText mDocument, mName, mAgency, mAccount, mSimpleOwnerName, mSimpleAgency, mSimpleAccount, mSimpleBank, mBankName;
    Button mCardPhoto;
    RadioGroup mPersonTypeGroup, mAccountTypeGroup;
    TextInputLayout mNameHint, mDocumentHint;

    private Unbinder unbinder;
    /**
     * Set only by bankPicked and null until a bank is picked from the list; fill's Brazil path
     * needs it.
     */
    private BankListRequest.Bank bank;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_info, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Read once here for the layout; fill reads the flag again.
        boolean brazil = SharedPreferencesManager.shared().isBrazil();
        view.findViewById(R.id.full_bank_form).setVisibility(brazil ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.simple_bank_form).setVisibility(brazil ? View.GONE : View.VISIBLE);

        // The card photo is requested with CARD_REQUEST_CODE on the activity, so the result goes
        // to the activity and not to this fragment.
        mCardPhoto.setOnClickListener(new PhotoButtonListener(Constants.CARD_REQUEST_CODE, getActivity()));
        mPersonTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the PJ id switches to company labels; any other checked id shows the person
                // labels.
                boolean company = checkedId == R.id.person_type_pj;
                mNameHint.setHint(getString(company ? R.string.register_company_name : R.string.register_owner_name));
                mDocumentHint.setHint(getString(company ? R.string.register_cnpj : R.string.register_cpf));
            }
        });
        mBankName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap fetches the list again, with no loading indicator.
                RequestHelper.shared().defaultStringGetRequest(RequestHelper.buildBankListUrl(), new BankListListener());
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the views bound in onCreateView, so the fields are not used after the view is
        // gone.
        unbinder.unbind();
    }

    /**
     * Called from the picker with the bank the worker tapped.
     */
    void bankPicked(BankListRequest.Bank picked) {
        bank = picked;
        mBankName.setText(picked.getName());
        // Clears the "bank required" error that fill may have set.
        mBankName.setError(null);
        // the bank's own sizes for agency and account, when it gives them
        mAgency.setFilters(picked.getAgencyFieldSize() != null
                ? new InputFilter[]{new InputFilter.LengthFilter(picked.getAgencyFieldSize().intValue())} : new InputFilter[0]);
        // An empty filter array removes a limit left by an earlier bank, so picking a bank with
        // size 5 and then one with no size leaves the field unlimited.
        mAccount.setFilters(picked.getAccountFieldSize() != null
                ? new InputFilter[]{new InputFilter.LengthFilter(picked.getAccountFieldSize().intValue())} : new InputFilter[0]);
    }

    @Override
    public boolean fill(PreWorkerRequest.PreWorkerData preWorker) {
        // The short form outside Brazil has no person type, account type, document or bank list.
        if (!SharedPreferencesManager.shared().isBrazil()) {
            // The || stops at the first empty field, so only that field gets an error.
            if (!required(mSimpleOwnerName) || !required(mSimpleBank) || !required(mSimpleAgency) || !required(mSimpleAccount)) {
                return false;
            }
            preWorker.setFavoredName(text(mSimpleOwnerName));
            // Builds a Bank that carries only the typed name by turning the map into JSON and
            // parsing it, so typing Xyz gives {"name":"Xyz"}.
            preWorker.setBank(GsonHelper.getInstance().parseString(
                    GsonHelper.getInstance().toJson(java.util.Collections.singletonMap("name", text(mSimpleBank))), BankListRequest.Bank.class));
            preWorker.setAgency(text(mSimpleAgency));
            preWorker.setAccount(text(mSimpleAccount));
            return true;
        }
        // -1 means no radio button in the group is checked.
        if (mPersonTypeGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getActivity(), R.string.register_person_type_required, Toast.LENGTH_LONG).show();
            return false;
        }
        if (mAccountTypeGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getActivity(), R.string.register_account_type_required, Toast.LENGTH_LONG).show();
            return false;
        }
        if (!required(mName) || !required(mDocument)) {
            return false;
        }
        // The bank must come from the picker; typing in the field does not set it.
        if (bank == null) {
            mBankName.setError(getString(R.string.register_bank_required));
            return false;
        }
        if (!required(mAgency) || !required(mAccount)) {
            return false;
        }
        // Any checked id other than PJ gives "PF", and any other than savings gives "CORRENTE".
        preWorker.setPersonType(mPersonTypeGroup.getCheckedRadioButtonId() == R.id.person_type_pj ? "PJ" : "PF");
        preWorker.setAccountType(mAccountTypeGroup.getCheckedRadioButtonId() == R.id.account_savings ? "POUPANCA" : "CORRENTE");
        preWorker.setFavoredName(text(mName));
        preWorker.setFavoredDocument(text(mDocument));
        preWorker.setBank(bank);
        preWorker.setAgency(text(mAgency));
        preWorker.setAccount(text(mAccount));
        return true;
    }

    private static String text(EditText field) {
        // Trimmed, so a field holding only spaces counts as empty.
        return field.getText().toString().trim();
    }

    /**
     * Marks an empty field with an error and returns false, so fill stops there.
     */
    private boolean required(EditText field) {
        if (text(field).isEmpty()) {
            field.setError(getString(R.string.register_required));
            return false;
        }
        return true;
    }

    /**
     * Handles both the answer and the network error of the bank list request.
     */
    private class BankListListener implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onResponse(String response) {
            BankListRequest answer = GsonHelper.getInstance().parseString(response, BankListRequest.class);
            // A null activity means the fragment is no longer attached; onErrorResponse then shows
            // nothing, since it checks the activity too.
            if (getActivity() == null || answer == null || answer.getData() == null || answer.getData().getBanks() == null) {
                onErrorResponse(null);
                return;
            }
            final List<BankListRequest.Bank> banks = answer.getData().getBanks();
            String[] names = new String[banks.size()];
            for (int i = 0; i < names.length; i++) {
                // Each label reads "code - name", and labels keep the list's order, so the index
                // which in the dialog is also the index of the bank in banks.
                names[i] = banks.get(i).getCode() + " - " + banks.get(i).getName();
            }
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.register_bank)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bankPicked(banks.get(which));
                        }
                    })
                    .show();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // No toast once the fragment is detached.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.register_bank_list_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
