/*
 * Callbacks a host activity implements to open each profile section editor, take an editor's OK or
 * cancel, and save a ProfileUpdate.
 */
package br.com.solvovia.ilocate.app.profile;

import br.com.solvovia.ilocate.app.model.profile.ProfileUpdate;

public interface OnEditListener {

    void onEditProfileData();
    void onEditPersonalData();
    void onEditFinancialData();
    void onEditCompanyData();

    void onEditOk(ProfileUpdate data);
    void onEditCancel();

    void onSave(ProfileUpdate data);
}
