/*
 * Wraps a Schedule array as the Serializable payload type of CustomBaseRequest; ScheduleWeekList
 * is that payload despite its name, and an unset list stays null.
 */
package br.com.solvovia.ilocate.app.model.shift;

import br.com.solvovia.ilocate.app.model.CustomBaseRequest;

import java.io.Serializable;

@Deprecated
public class ScheduleResponse extends CustomBaseRequest<ScheduleResponse.ScheduleWeekList> {

    public static class ScheduleWeekList implements Serializable{
        private Schedule[] scheduleList;

        public Schedule[] getScheduleList() {
            return scheduleList;
        }

        public void setScheduleList(Schedule[] scheduleList) {
            this.scheduleList = scheduleList;
        }
    }
}
