/*
 * Answer envelope extending BaseRequest whose data wraps the job list; the nested Data also lets
 * its list be replaced through setJobList.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;
import java.util.List;

public class JobListRequest extends BaseRequest implements Serializable {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private List<Job> jobList;

        public List<Job> getJobList() {
            return jobList;
        }

        public void setJobList(List<Job> jobList) {
            this.jobList = jobList;
        }
    }
}
