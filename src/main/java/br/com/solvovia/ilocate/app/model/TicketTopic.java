package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A help desk topic and the subjects a ticket about it may have.
 */
public class TicketTopic implements Serializable {

    private String name;
    private List<String> subjects;

    public String getName() {
        return name;
    }

    public List<String> getSubjects() {
        return subjects;
    }
}
