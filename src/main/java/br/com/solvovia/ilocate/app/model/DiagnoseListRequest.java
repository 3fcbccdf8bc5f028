/*
 * Response wrapper whose data holds a list of Diagnostic entries. data has no setter here and
 * stays null until filled from outside.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;
import java.util.List;

public class DiagnoseListRequest extends BaseRequest implements Serializable {

    private DiagnoseList data;

    public class DiagnoseList {

        private List<Diagnostic> diagnostic;

        public DiagnoseList() {
        }

        /**
         * Returns the field named diagnostic; the getter and setter names differ.
         */
        public List<Diagnostic> getDiagnoseList() {
            return diagnostic;
        }

        public void setDiagnostic(List<Diagnostic> diagnostic) {
            this.diagnostic = diagnostic;
        }
    }

    public DiagnoseListRequest() {
    }

    public DiagnoseList getData() {
        return data;
    }

}
