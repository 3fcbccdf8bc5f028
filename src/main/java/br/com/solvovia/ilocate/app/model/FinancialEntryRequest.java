/*
 * Response wrapper whose data holds a list of financial entries and a rejected-jobs summary of a
 * count and a value. FinancialEntry extends BaseModel, so each entry also carries a creation date.
 * All nested types are non-static inner classes.
 */
package br.com.solvovia.ilocate.app.model;

import java.util.List;

public class FinancialEntryRequest extends BaseRequest {

    /**
     * Null until set through setData or filled from outside.
     */
    private FinancialEntryList data;

    public class FinancialEntryList {

        private List<FinancialEntry> financialEntryList;
        private RejectedJobs rejectedJobs;

        public FinancialEntryList() {
        }

        public List<FinancialEntry> getFinancialEntryList() {

            return financialEntryList;
        }

        public RejectedJobs getRejectedJobs() {
            return rejectedJobs;
        }
    }

    /**
     * Inner class, so by Java rules creating one in code requires an enclosing
     * FinancialEntryRequest.
     */
    public class FinancialEntry extends BaseModel {

        private Long id;
        private String description;
        private Long value;
        private Boolean job;

        public FinancialEntry() {
        }

        public String getDescription() {
            return description;
        }

        /**
         * Null maps to false, so callers never get null back, though the field itself can remain
         * null.
         */
        public Boolean getJob() {
            return job == null ? false : job;
        }

        public void setJob(Boolean job) {
            this.job = job;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getValue() {
            return value;
        }

        public void setValue(Long value) {
            this.value = value;
        }

    }

    public FinancialEntryRequest() {
    }

    public FinancialEntryList getData() {
        return data;
    }

    public void setData(FinancialEntryList data) {
        this.data = data;
    }

    /**
     * Summary of rejected jobs as a count and a value, exposed only through getters.
     */
    public class RejectedJobs {

        private Long jobsCount;
        private Long jobsValue;

        public Long getJobsValue() {

            return jobsValue;
        }

        public Long getJobsCount() {
            return jobsCount;
        }
    }
}
