/*
 * Carries one ShiftDate as the Serializable payload of CustomBaseRequest, through the nested Data
 * holder whose shiftDate stays null until set.
 */
package br.com.solvovia.ilocate.app.model.shift2;

import br.com.solvovia.ilocate.app.model.CustomBaseRequest;

import java.io.Serializable;

public class ShiftDeleteResponse extends CustomBaseRequest<ShiftDeleteResponse.Data> {

    public static class Data implements Serializable{
        private ShiftDate shiftDate;

        public ShiftDate getShiftDate() {
            return shiftDate;
        }

        public void setShiftDate(ShiftDate shiftDate) {
            this.shiftDate = shiftDate;
        }
    }
}
