/*
 * Carries a single ScheduleWeek as the Serializable payload of CustomBaseRequest, through the
 * nested ScheduleWeekParam holder with plain getWeek and setWeek.
 */
package br.com.solvovia.ilocate.app.model.shift;

import br.com.solvovia.ilocate.app.model.CustomBaseRequest;

import java.io.Serializable;

@Deprecated
public class ScheduleWeekResponse extends CustomBaseRequest<ScheduleWeekResponse.ScheduleWeekParam>{

    public static class ScheduleWeekParam implements Serializable{
        private ScheduleWeek week;

        public ScheduleWeek getWeek() {
            return week;
        }

        public void setWeek(ScheduleWeek week) {
            this.week = week;
        }
    }
}
