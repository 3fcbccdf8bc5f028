/*
 * Carries one ShiftPeriod as the Serializable payload of CustomBaseRequest, through the nested
 * Data holder with a plain getter and setter for that single field.
 */
package br.com.solvovia.ilocate.app.model.shift2;

import br.com.solvovia.ilocate.app.model.CustomBaseRequest;

import java.io.Serializable;

public class ShiftPeriodResponse extends CustomBaseRequest<ShiftPeriodResponse.Data> {

    public static class Data implements Serializable{

        private ShiftPeriod shiftPeriod;

        public ShiftPeriod getShiftPeriod() {
            return shiftPeriod;
        }

        public void setShiftPeriod(ShiftPeriod shiftPeriod) {
            this.shiftPeriod = shiftPeriod;
        }
    }
}
