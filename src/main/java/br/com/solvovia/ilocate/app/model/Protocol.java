/*
 * Serializable model of a protocol's requirements: Boolean flags named for required items,
 * troubleshooting and photo description text, a survey list, and document options held as JSON
 * text. Only the id can be set; every other field is read through getters, and
 * getDocumentsOptionsList turns the stored JSON text into a list when asked.
 */
package br.com.solvovia.ilocate.app.model;

import br.com.solvovia.ilocate.app.util.GsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Protocol extends BaseModel implements Serializable {
    private Long id;
    /**
     * Boxed Booleans, so any flag never assigned stays null, and unboxing one into a boolean
     * throws a NullPointerException.
     */
    private Boolean needsPhoto, needsSignature, needsInvoice, needsDocument, needsName, includesFirstJobItem, needsSuccessConfirmation;
    private String troubleshooting, photoDescription;
    // JSON array of document options
    private String documentsOptions;

    private List<Survey> surveyList;

    public String getTroubleshooting() {
        return troubleshooting;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getNeedsPhoto() {
        return needsPhoto;
    }

    public String getPhotoDescription() {
        return photoDescription;
    }

    public Boolean getNeedsSignature() {
        return needsSignature;
    }

    public Boolean getNeedsInvoice() {
        return needsInvoice;
    }

    public Boolean getNeedsDocument() {
        return needsDocument;
    }

    public Boolean getNeedsName() {
        return needsName;
    }

    public Boolean getIncludesFirstJobItem() {
        return includesFirstJobItem;
    }

    public Boolean getNeedsSuccessConfirmation() {
        return needsSuccessConfirmation;
    }

    public List<Survey> getSurveyList() {
        return surveyList;
    }

    public String getDocumentsOptions() {
        return documentsOptions;
    }

    /**
     * Parses documentsOptions through GsonHelper on every call, with no caching, into a raw
     * ArrayList; for example, text of ["A","B"] gives a two-element list.
     */
    public ArrayList<String> getDocumentsOptionsList() {
        return GsonHelper.getInstance().parseString(documentsOptions, ArrayList.class);
    }
}
