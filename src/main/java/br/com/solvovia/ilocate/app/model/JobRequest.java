/*
 * Carries a data payload holding one Job; Data is a non-static inner class, so each Data belongs
 * to an enclosing JobRequest.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;

public class JobRequest extends BaseRequest implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data implements Serializable {
        private Job job;

        public Job getJob() {
            return job;
        }
    }
}
