/*
 * Carries a data payload whose only field, checkErrors, holds an ErrorMessage returned by
 * getCheckErrors.
 */
package br.com.solvovia.ilocate.app.model;

public class JobUpdateRequest extends BaseRequest {
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        private ErrorMessage checkErrors;

        public ErrorMessage getCheckErrors() {
            return checkErrors;
        }
    }
}
