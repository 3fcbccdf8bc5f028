/*
 * Request envelope whose data object carries a single Questionary.
 */
package br.com.solvovia.ilocate.app.model;

import br.com.solvovia.ilocate.app.sos.model.Questionary;

import java.io.Serializable;

public class QuestionaryRequest extends BaseRequest implements Serializable {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Non-static inner class, so each Data instance holds a reference to an enclosing
     * QuestionaryRequest.
     */
    public class Data {
        private Questionary questionary;

        public Questionary getQuestionary() {
            return questionary;
        }
    }

}
