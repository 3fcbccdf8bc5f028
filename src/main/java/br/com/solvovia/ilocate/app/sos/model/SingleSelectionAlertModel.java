/*
 * Holds the title, message, dismiss button text and option list for a single-choice alert. Each
 * field starts as an empty string or empty list, and each setter returns the same instance so
 * calls can be chained.
 */
package br.com.solvovia.ilocate.app.sos.model;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectionAlertModel {


    private String title = "";
    private String message = "";
    private String dismissButtonTitle = "";
    /**
     * Empty by default. The dialog builder shows these items when the list has any, and shows the
     * message only when it is empty.
     */
    private List<String> items = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public SingleSelectionAlertModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public SingleSelectionAlertModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getDismissButtonTitle() {
        return dismissButtonTitle;
    }

    public SingleSelectionAlertModel setDismissButtonTitle(String dismissButtonTitle) {
        this.dismissButtonTitle = dismissButtonTitle;
        return this;
    }

    public List<String> getItems() {
        return items;
    }

    public SingleSelectionAlertModel setItems(List<String> items) {
        // Stored as passed. Callers should give a non-null list because the builder calls size()
        // on it.
        this.items = items;
        return this;
    }
}
