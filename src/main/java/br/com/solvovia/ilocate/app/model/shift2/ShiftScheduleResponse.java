/*
 * Carries one ShiftSchedule as the Serializable payload of CustomBaseRequest, through the nested
 * Data holder whose schedule field stays null until set.
 */
package br.com.solvovia.ilocate.app.model.shift2;

import br.com.solvovia.ilocate.app.model.CustomBaseRequest;

import java.io.Serializable;

public class ShiftScheduleResponse extends CustomBaseRequest<ShiftScheduleResponse.Data> {

    public static class Data implements Serializable{
        private ShiftSchedule schedule;

        public ShiftSchedule getSchedule() {
            return schedule;
        }

        public void setSchedule(ShiftSchedule schedule) {
            this.schedule = schedule;
        }
    }
}
