/*
 * Models one analytics event as a category from a fixed list plus an optional label, numeric value
 * and action string. Every setter returns this, so an event can be built in one chained
 * expression.
 */
package br.com.solvovia.ilocate.app.model;

public class AnalyticsEvent {

    /**
     * Each constant carries a human-readable rawValue, read through getRawValue.
     */
    public enum Category {
        SOSRequest("SOS Request"),
        JobsRefresh("Jobs Refresh"),
        ShowJobList("Show Job List"),
        DrawerAction("Drawer Action"),
        JobAcceptance("Job Acceptance"),
        JobRefuse("Job Refuse"),
        OngoingJobAction("Ongoing Job Action"),
        FinancialReportMonthChanged("Financial Report Month Changed"),
        AvailabilityChange("Availability change"),
        ShowRatingRules("Show Rating Rules"),
        ShowRatingClick("Show Rating Click"),
        ShiftOptionSelected("Shift Option Selected");

        private String rawValue;
        Category(String rawValue) {
            this.rawValue = rawValue;
        }

        public String getRawValue() {
            return rawValue;
        }
    }

    private Category category;
    private String label;
    private Long value;
    private String action;

    public Long getValue() {
        return value;
    }

    /**
     * Returning this lets calls chain, e.g. new
     * AnalyticsEvent().setCategory(c).setLabel(l).setValue(1L).
     */
    public AnalyticsEvent setValue(Long value) {
        this.value = value;
        return this;
    }

    public String getAction() {
        return action;
    }

    public AnalyticsEvent setAction(String action) {
        this.action = action;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public AnalyticsEvent setLabel(String label) {
        this.label = label;
        return this;
    }

    public Category getCategory() {
        return category;
    }

    public AnalyticsEvent setCategory(Category category) {
        this.category = category;
        return this;
    }

}
