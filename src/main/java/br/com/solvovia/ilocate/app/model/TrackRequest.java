package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;

/**
 * The backend's answer to a tracking: its clock, the availability it holds, and a job allocation
 * waiting for the worker.
 */
public class TrackRequest extends BaseRequest implements Serializable {

    private Long timestamp;
    private Data data;

    public Long getTimestamp() {
        return timestamp;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private Boolean availability;
        private String jobAllocationMessage;

        public Boolean getAvailability() {
            return availability;
        }

        public String getJobAllocationMessage() {
            return jobAllocationMessage;
        }
    }
}
