/*
 * Plain bean pairing a scheduling URL with a list of ticket topics. Both fields start as null and
 * are set only through the setters.
 */
package br.com.solvovia.ilocate.app.model;

import java.util.List;

public class AttendanceConfigs {
    private String schedulingUrl;
    private List<TicketTopic> ticketTopics;

    public String getSchedulingUrl() {
        return schedulingUrl;
    }

    public void setSchedulingUrl(String schedulingUrl) {
        this.schedulingUrl = schedulingUrl;
    }

    public List<TicketTopic> getTicketTopics() {
        return ticketTopics;
    }

    public void setTicketTopics(List<TicketTopic> ticketTopics) {
        this.ticketTopics = ticketTopics;
    }
}
