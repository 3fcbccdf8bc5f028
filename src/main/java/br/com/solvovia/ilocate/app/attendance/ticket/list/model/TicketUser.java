/*
 * A mutable bean with no logic: name and pictureUrl start null, and agent starts false until set.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.list.model;

/**
 * The author of a ticket message: the worker or a support agent.
 */
public class TicketUser {

    private String name;
    /**
     * True for a support agent and false for the worker.
     */
    private boolean agent;
    private String pictureUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAgent() {
        return agent;
    }

    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
