/*
 * Lists the stored preference entries, each tied to the raw string used as its storage key.
 */
package br.com.solvovia.ilocate.app.util.preferences;

public enum PreferenceKey {

    APP_CONFIG("PreferenceKey.APP_CONFIG"),
    PROFILE("PreferenceKey.PROFILE"),
    /**
     * The stored key text adds a _LONG suffix that the constant name lacks.
     */
    LAST_TIME_CHECKED_TERMS("PreferenceKey.LAST_TIME_CHECKED_TERMS_LONG"),
    READ_TICKETS("PreferenceKey.READ_TICKETS"),
    ERROR_CHECKS_MESSAGE("PreferenceKey.ERROR_CHECKS_MESSAGE");

    private String rawValue;

    private PreferenceKey(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
