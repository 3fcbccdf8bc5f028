/*
 * Groups one week of ScheduleDate entries with its id, Hub and a rule message as a Serializable
 * bean with plain accessors.
 */
package br.com.solvovia.ilocate.app.model.shift;

import java.io.Serializable;

@Deprecated
public class ScheduleWeek implements Serializable {

    private Integer id;
    private Hub hub;
    private String ruleMessage;
    /**
     * The array is stored and returned as the same reference, so edits made through either side
     * affect this week.
     */
    private ScheduleDate[] dates;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Hub getHub() {
        return hub;
    }

    public void setHub(Hub hub) {
        this.hub = hub;
    }

    public String getRuleMessage() {
        return ruleMessage;
    }

    public void setRuleMessage(String ruleMessage) {
        this.ruleMessage = ruleMessage;
    }

    public ScheduleDate[] getDates() {
        return dates;
    }

    public void setDates(ScheduleDate[] dates) {
        this.dates = dates;
    }
}
