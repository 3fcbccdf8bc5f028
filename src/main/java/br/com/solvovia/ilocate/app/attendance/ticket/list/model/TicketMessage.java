/*
 * A mutable bean with no logic: each field starts null and holds what its setter last stored.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.list.model;

import java.util.Date;
import java.util.List;

/**
 * One public comment of a ticket, with its author and the URLs of its attachments.
 */
public class TicketMessage {

    private String body;
    private Date creationDate;
    /**
     * Stored and returned as given, with no copy, so the caller and this object share the same
     * list.
     */
    private List<String> attachmentList;
    private TicketUser user;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public List<String> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<String> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public TicketUser getUser() {
        return user;
    }

    public void setUser(TicketUser user) {
        this.user = user;
    }
}
