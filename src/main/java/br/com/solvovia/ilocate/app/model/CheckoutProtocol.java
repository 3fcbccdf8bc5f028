package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;

/**
 * What the courier filled in at checkout: the receiver's name and document, the invoice, and the
 * local paths of the signature and the photo (null when the protocol does not ask for them).
 */
public class CheckoutProtocol implements Serializable {
    private String name, document, invoice;
    private String signaturePath, photoPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getSignaturePath() {
        return signaturePath;
    }

    public void setSignaturePath(String signaturePath) {
        this.signaturePath = signaturePath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
