/*
 * Shows the profile as four text blocks filled from format strings, and turns each edit button's
 * click into the matching call on the host, which is held weakly. The profile comes in through
 * newInstance and is also kept in the argument Bundle for recreation. show() can replace it later,
 * binding at once when the view exists or leaving it for the next onCreateView. Missing parts show
 * as empty values, and tags are listed per grouping, with a placeholder text when none is
 * selected.
 */
package br.com.solvovia.ilocate.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.profile.ProfileUpdate;

/**
 * The worker's profile (personal, delivery types and equipment, bank, company), each part with its
 * edit button, which the host (an OnEditListener) answers.
 */
public class ProfileFragment extends Fragment {

    /**
     * Weak, so the fragment does not keep the activity alive. It holds null when the host is not
     * an OnEditListener, and every click checks get() before calling.
     */
    WeakReference<OnEditListener> listener;
    private ProfileUpdate profile;

    static ProfileFragment newInstance(ProfileUpdate profile) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", profile);
        fragment.setArguments(args);
        // Set directly as well, so onAttach of a fragment that was not recreated skips reading the
        // Bundle.
        fragment.profile = profile;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = new WeakReference<>(context instanceof OnEditListener ? (OnEditListener) context : null);
        // After recreation the field starts null, and the profile is read back from the arguments.
        if (profile == null) {
            profile = (ProfileUpdate) getArguments().getSerializable("data");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        view.findViewById(R.id.edit_profile).setOnClickListener(new EditProfileClickListener(this));
        view.findViewById(R.id.edit_personal).setOnClickListener(new EditPersonalClickListener(this));
        view.findViewById(R.id.edit_financial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.get() != null) {
                    listener.get().onEditFinancialData();
                }
            }
        });
        view.findViewById(R.id.edit_company).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.get() != null) {
                    listener.get().onEditCompanyData();
                }
            }
        });
        // Binding here also covers a profile that came through show() while the view did not
        // exist, for example while an editor replaced this fragment.
        bind(view);
        return view;
    }

    /**
     * Shows a newer profile, now or when the view comes back.
     */
    void show(ProfileUpdate profile) {
        // Stored first, so a later onCreateView binds the newest profile.
        this.profile = profile;
        if (getView() != null) {
            bind(getView());
        }
    }

    private void bind(View view) {
        // With no profile yet, for example an empty cache, the layout's own texts stay until
        // show() delivers one.
        if (profile == null) {
            return;
        }
        // A missing part is bound as an empty one, and nn turns each null value into "", so every
        // placeholder of the format string gets text.
        ProfileUpdate.PersonalData personal = profile.getPersonalData() != null
                ? profile.getPersonalData() : new ProfileUpdate.PersonalData();
        ((TextView) view.findViewById(R.id.profile_personal)).setText(getString(R.string.profile_personal,
                nn(personal.getName()), nn(personal.getEmail()), nn(personal.getCpf()), nn(personal.getPhone())));

        ((TextView) view.findViewById(R.id.profile_tags)).setText(getString(R.string.profile_tags,
                selectedLabels(0), selectedLabels(1)));

        ProfileUpdate.FinancialData financial = profile.getFinancialData() != null
                ? profile.getFinancialData() : new ProfileUpdate.FinancialData();
        ((TextView) view.findViewById(R.id.profile_financial)).setText(getString(R.string.profile_financial,
                nn(financial.getBankName()), nn(financial.getAgency()), nn(financial.getAccount())));

        ProfileUpdate.CompanyData company = profile.getCompanyData() != null
                ? profile.getCompanyData() : new ProfileUpdate.CompanyData();
        ((TextView) view.findViewById(R.id.profile_company)).setText(getString(R.string.profile_company,
                nn(company.getName()), nn(company.getCnpj()), nn(company.getAddress()), nn(company.getCity()),
                nn(company.getVehicle())));
    }

    /**
     * Joins the labels of the selected tags of one grouping. For example, tags A (selected, 0), B
     * (selected, 0), C (not selected, 0) and D (selected, 1) with grouping 0 give "A, B". With
     * none selected the result is the profile_none text.
     */
    private String selectedLabels(int groupingId) {
        List<String> labels = new ArrayList<>();
        if (profile.getTags() != null) {
            for (ProfileUpdate.Tag tag : profile.getTags()) {
                if (tag.isSelected() && tag.getGroupingId() == groupingId) {
                    labels.add(tag.getLabel());
                }
            }
        }
        return labels.isEmpty() ? getString(R.string.profile_none) : TextUtils.join(", ", labels);
    }

    private static String nn(String s) {
        return s != null ? s : "";
    }

    /**
     * These static listeners hold the fragment, not the activity, and reach the host only through
     * the weak reference.
     */
    static class EditProfileClickListener implements View.OnClickListener {
        final ProfileFragment fragment;

        EditProfileClickListener(ProfileFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View v) {
            // get() may return null. The click is then ignored.
            if (this.fragment.listener.get() != null) {
                this.fragment.listener.get().onEditProfileData();
            }
        }
    }

    static class EditPersonalClickListener implements View.OnClickListener {
        final ProfileFragment fragment;

        EditPersonalClickListener(ProfileFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View v) {
            // get() may return null. The click is then ignored.
            if (this.fragment.listener.get() != null) {
                this.fragment.listener.get().onEditPersonalData();
            }
        }
    }
}
