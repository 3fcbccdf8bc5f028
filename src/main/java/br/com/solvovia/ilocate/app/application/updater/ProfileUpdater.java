/*
 * Periodically fetches the logged-in worker's profile, caches it, copies parts of it into
 * Localytics profile attributes and posts it on the default event bus. The response is a wrapper
 * whose code must match the success constant. Its message field holds the profile as JSON, which
 * is parsed a second time. Each successful update first deletes every attribute listed in the enum
 * and then sets the ones the new profile supplies, so values from an earlier profile do not
 * linger.
 */
package br.com.solvovia.ilocate.app.application.updater;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import br.com.solvovia.ilocate.app.model.BaseRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.model.profile.ProfileUpdate;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

import com.localytics.android.Localytics;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class ProfileUpdater extends ConfigUpdater {
    public ProfileUpdater(int time, TimeUnit timeUnit) {
        super(time, timeUnit);
    }

    @Override
    @Nullable
    public String getRequestUrl() {
        LoginRequest loginRequest = SharedPreferencesManager.shared().getLoginBean();

        // With no logged-in user or worker id there is no profile URL, and the fetch is skipped.
        if (loginRequest != null && loginRequest.getData() != null && loginRequest.getData().getWorkerId() != null) {
            // The worker id is turned into text for the URL builder.
            String workerId = SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString();
            return RequestHelper.buildGetProfileDataUrl(workerId);

        } else {
            return null;
        }
    }

    @Override
    public void handleResponse(String response) {
        // Unlike the app-config updater, this check does not trim, so a whitespace-only body still
        // goes to the parser.
        if (response != null && !response.equals("")) {
            BaseRequest request = GsonHelper.getInstance().parseString(response, BaseRequest.class);

            // "001" is the success code
            if (request != null && request.getCode().equals(Constants.CODE_SUCCESS)) {
                // The message carries the profile as a nested JSON string, so it is parsed again
                // into the profile type.
                ProfileUpdate profile = parsedResponse(request.getMessage());

                // Only a parsed profile replaces the cached one, refreshes the analytics
                // attributes and is posted to the profile screen.
                if (profile != null) {
                    LocalCache.get().updateField(PreferenceKey.PROFILE, profile);
                    udpateLocalyticsProfileAttributes(profile);
                    EventBus.getDefault().post(profile);
                }
            }
        }
    }

    private ProfileUpdate parsedResponse(String response) {
        return GsonHelper.getInstance().parseString(response, ProfileUpdate.class);
    }

    private void udpateLocalyticsProfileAttributes(@Nonnull ProfileUpdate profile) {
        // Clearing every attribute first makes this a full replacement: a field that is now null
        // or blank stays unset instead of keeping its old value.
        removeAllLocalyticsProperties();

        if (profile.getCompanyData() != null) {
            updateLocalyticsCompanyData(profile.getCompanyData());
        }

        if (profile.getFinancialData() != null) {
            updateLocalyticsFinancialData(profile.getFinancialData());
        }

        if (profile.getTags() != null && profile.getTags().size() > 0) {
            updateLocalyticsTags(profile.getTags());
        }

        // The courier flag comes from the login data, not the profile, so it is set even when the
        // profile has no company, financial or tag data.
        updateNormemexCourierLocalyticsAttribute();
    }

    private void removeAllLocalyticsProperties() {
        for (ProfileAttributeName p : ProfileAttributeName.values()) {
            Localytics.deleteProfileAttribute(p.rawValue, Localytics.ProfileScope.APPLICATION);
        }
    }

    private void updateLocalyticsCompanyData(ProfileUpdate.CompanyData companyData) {
        // Null, empty or whitespace-only values are skipped, and because of the earlier deletion
        // those attributes stay unset.
        if (companyData.getCity() != null && companyData.getCity().trim().length() != 0) {
            Localytics.setProfileAttribute(ProfileAttributeName.CITY.rawValue, companyData.getCity(), Localytics.ProfileScope.APPLICATION);
        }

        if (companyData.getVehicle() != null && companyData.getVehicle().trim().length() != 0) {
            Localytics.setProfileAttribute(ProfileAttributeName.VEHICLE.rawValue, companyData.getVehicle(), Localytics.ProfileScope.APPLICATION);
        }

        if (companyData.getAddress() != null && companyData.getAddress().trim().length() != 0) {
            Localytics.setProfileAttribute(ProfileAttributeName.COMPANY_ADDRESS.rawValue, companyData.getAddress(), Localytics.ProfileScope.APPLICATION);
        }
    }

    private void updateLocalyticsFinancialData(ProfileUpdate.FinancialData financialData) {
        if (financialData.getBankName() != null && financialData.getBankName().trim().length() != 0) {
            Localytics.setProfileAttribute(ProfileAttributeName.BANK.rawValue, financialData.getBankName(), Localytics.ProfileScope.APPLICATION);
        }
    }

    private void updateLocalyticsTags(List<ProfileUpdate.Tag> tagList) {
        // Selected tags are sorted into two lists: grouping 1 gives equipment labels and grouping
        // 0 gives operation labels. Unselected tags and any other grouping id are ignored.
        List<String> equipmentTypeActiveTags = new ArrayList<String>();
        List<String> deliveryTypeActiveTags = new ArrayList<String>();

        for (ProfileUpdate.Tag t : tagList) {
            if (t.isSelected()) {
                if (t.getGroupingId() == 1) {
                    equipmentTypeActiveTags.add(t.getLabel());
                }

                if (t.getGroupingId() == 0) {
                    deliveryTypeActiveTags.add(t.getLabel());
                }
            }
        }

        // Labels are joined with a pipe. For example, selected labels "A" and "B" in grouping 1
        // become "A|B".
        Localytics.setProfileAttribute(ProfileAttributeName.EQUIPMENT.rawValue, TextUtils.join("|", equipmentTypeActiveTags), Localytics.ProfileScope.APPLICATION);
        Localytics.setProfileAttribute(ProfileAttributeName.OPERATION.rawValue, TextUtils.join("|", deliveryTypeActiveTags), Localytics.ProfileScope.APPLICATION);
    }

    private void updateNormemexCourierLocalyticsAttribute() {
        LoginRequest loginRequest = SharedPreferencesManager.shared().getLoginBean();

        if (loginRequest != null && loginRequest.getData() != null) {
            boolean isNormemexCook = loginRequest.getData().getWorkerDiskCook();

            // The value is inverted: a worker whose getWorkerDiskCook is true is reported as "NO",
            // and any other worker as "YES".
            String courierValue = isNormemexCook ? "NO" : "YES";

            Localytics.setProfileAttribute(ProfileAttributeName.NORMEMEX_COURIER.rawValue, courierValue, Localytics.ProfileScope.APPLICATION);
        }
    }

    /**
     * Attribute keys as sent to Localytics. Every constant here is deleted on each update, so a
     * new constant is cleared along with the rest.
     */
    private enum ProfileAttributeName {
        VEHICLE("Veiculo"),
        CITY("Cidade"),
        COMPANY_ADDRESS("Endereco MEI"),
        BANK("Banco"),
        EQUIPMENT("Equipamento"),
        OPERATION("Operacao"),
        NORMEMEX_COURIER("Entregador Normemex");

        /**
         * The exact key string passed to the Localytics calls.
         */
        String rawValue;

        ProfileAttributeName(String rawValue) {
            this.rawValue = rawValue;
        }
    }
}
