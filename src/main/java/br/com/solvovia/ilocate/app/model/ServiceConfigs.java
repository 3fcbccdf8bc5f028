/*
 * Serializable holder of service settings: feature flags that default to false, price text pairs,
 * a GPS validation radius, an MQTT policy, a worker rating and two values kept as strings. The
 * anti-fraud whitelist is parsed lazily from comma-separated text into a cached list, and
 * setWhitelist appends to that list. Attendance configs stay raw JSON text until
 * getAttendanceConfigs parses them through GsonHelper. Two flag setters take Strings and convert
 * them to Booleans.
 */
package br.com.solvovia.ilocate.app.model;

import android.support.annotation.Nullable;

import br.com.solvovia.ilocate.app.controller.mqtt2.MqttPolicy;
import br.com.solvovia.ilocate.app.util.GsonHelper;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceConfigs implements Serializable {
    private String PRICE_COST_EXTRA_TITLE;
    private String PRICE_COST_EXTRA_BODY;
    private String WHITELIST_ANTI_FRAUDE;
    /**
     * Cache built by getWhitelist; once non-null, WHITELIST_ANTI_FRAUDE is no longer read.
     */
    private List<String> whitelist;

    // Show the trouble shooting problem list
    private Boolean SHOW_TROUBLE_PROBLEM = false;
    /**
     * Initializers supply defaults, but the Boolean setters still accept null, so readers such as
     * isScheduleHidden guard against null.
     */
    private Boolean NEED_LOCATION_VALIDATION = false;
    private Boolean WEEKLY_FINANCIAL_REPORT = false;
    private Integer GPS_VALIDATION_RADIUS = 1000;
    private Boolean SHOW_CHAT_SUPPORT = false;
    /**
     * The ATTENDANCE_CONFIGS key maps to this field, which keeps the raw JSON text rather than a
     * parsed object.
     */
    @SerializedName("ATTENDANCE_CONFIGS")
    private String ATTENDANCE_CONFIGS_STRING = null;
    private Boolean SHOW_SCHEDULE = false;
    private String locationValidationErrorMessage;
    private MqttPolicy mqtt;
    /**
     * No default, so getRatingWorker returns null unless a value was supplied.
     */
    private Double WORKER_RATING_VALUE;

    public Double getRatingWorker(){
        return WORKER_RATING_VALUE;
    }

    public String getLocationValidationErrorMessage() {
        return locationValidationErrorMessage;
    }

    public void setLocationValidationErrorMessage(String locationValidationErrorMessage) {
        this.locationValidationErrorMessage = locationValidationErrorMessage;
    }

    /**
     * Inverted flag: hidden unless SHOW_SCHEDULE is exactly true, so both null and false return
     * true.
     */
    public Boolean isScheduleHidden() {
        return SHOW_SCHEDULE == null || !SHOW_SCHEDULE;
    }

    public MqttPolicy getMqtt() {
        return mqtt;
    }

    public void setMqtt(MqttPolicy mqtt) {
        this.mqtt = mqtt;
    }

    public Boolean getSHOW_TROUBLE_PROBLEM() {
        return SHOW_TROUBLE_PROBLEM;
    }

    public void setSHOW_TROUBLE_PROBLEM(Boolean SHOW_TROUBLE_PROBLEM) {
        this.SHOW_TROUBLE_PROBLEM = SHOW_TROUBLE_PROBLEM;
    }

    public Boolean getNEED_LOCATION_VALIDATION() {
        return NEED_LOCATION_VALIDATION;
    }

    /**
     * Boolean.parseBoolean ignores case and gives false for null or any other text, so "TRUE"
     * stores true while "yes" or null stores false.
     */
    public void setNEED_LOCATION_VALIDATION(String NEED_LOCATION_VALIDATION) {
        this.NEED_LOCATION_VALIDATION = Boolean.parseBoolean(NEED_LOCATION_VALIDATION);
    }

    /**
     * Same String-to-Boolean rule as setNEED_LOCATION_VALIDATION.
     */
    public void setWEEKLY_FINANCIAL_REPORT(String WEEKLY_FINANCIAL_REPORT) {
        this.WEEKLY_FINANCIAL_REPORT = Boolean.parseBoolean(WEEKLY_FINANCIAL_REPORT);
    }

    public Boolean getWEEKLY_FINANCIAL_REPORT() {
        return WEEKLY_FINANCIAL_REPORT;
    }

    public Boolean getSHOW_CHAT_SUPPORT() {
        return SHOW_CHAT_SUPPORT;
    }

    public void setSHOW_CHAT_SUPPORT(Boolean SHOW_CHAT_SUPPORT) {
        this.SHOW_CHAT_SUPPORT = SHOW_CHAT_SUPPORT;
    }

    /**
     * Builds the list once from WHITELIST_ANTI_FRAUDE by splitting on commas, then trimming and
     * lowercasing each entry, and caches it; for example, " App.One ,two" yields [app.one, two].
     * The mutable cached list itself is returned, so changes a caller makes to it persist.
     */
    public List<String> getWhitelist() {
        if (whitelist == null) {
            whitelist = new ArrayList<>();
            if (WHITELIST_ANTI_FRAUDE != null) {
                String[] whitelistArray = WHITELIST_ANTI_FRAUDE.split(",");
                for (String whitelistapp : whitelistArray) {
                    whitelist.add(whitelistapp.trim().toLowerCase());
                }
            }
        }
        return whitelist;
    }

    /**
     * Appends rather than replaces: parsed entries stay, duplicates are kept, and a null argument
     * makes addAll throw.
     */
    public void setWhitelist(List<String> list) {
        getWhitelist().addAll(list);
    }

    public String getATTENDANCE_CONFIGS_STRING() {
        return ATTENDANCE_CONFIGS_STRING;
    }

    public void setATTENDANCE_CONFIGS_STRING(String ATTENDANCE_CONFIGS_STRING) {
        this.ATTENDANCE_CONFIGS_STRING = ATTENDANCE_CONFIGS_STRING;
    }

    @Nullable
    public AttendanceConfigs getAttendanceConfigs() {
        // Returns null for null or zero-length text; otherwise it parses a new AttendanceConfigs
        // on every call.
        return ATTENDANCE_CONFIGS_STRING == null || ATTENDANCE_CONFIGS_STRING.length() == 0 ?
                null :
                GsonHelper.getInstance().parseString(ATTENDANCE_CONFIGS_STRING, AttendanceConfigs.class);
    }

    public Integer getGPS_VALIDATION_RADIUS() {
        return GPS_VALIDATION_RADIUS;
    }

    public String getPriceCostExtraTitle() {
        return PRICE_COST_EXTRA_TITLE;
    }

    public String getPriceCostExtraBody() {
        return PRICE_COST_EXTRA_BODY;
    }

}
