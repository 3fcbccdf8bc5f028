package br.com.solvovia.ilocate.app.sos.model;

import java.io.Serializable;
import java.util.List;

/**
 * One step of the SOS questionary: a question with options, or a closing message. An option leads
 * to the next step or ends in an action (such as "chat", with its notes).
 */
public class Questionary implements Serializable {

    private String title;
    private String message;
    private String dismissButtonTitle;
    private List<Option> options;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDismissButtonTitle() {
        return dismissButtonTitle;
    }

    public List<Option> getOptions() {
        return options;
    }

    public static class Option implements Serializable {
        private String text;
        private Questionary next;
        private String action;

        public String getText() {
            return text;
        }

        public Questionary getNext() {
            return next;
        }

        public String getAction() {
            return action;
        }
    }
}
