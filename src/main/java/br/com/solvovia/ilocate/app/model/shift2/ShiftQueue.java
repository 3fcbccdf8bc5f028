package br.com.solvovia.ilocate.app.model.shift2;

/**
 * The worker's place in a shift's hub queue; leftQueue when the worker left the hub.
 */
public class ShiftQueue {

    private String shiftId;
    private boolean leftQueue;
    private Integer position;

    public ShiftQueue(String shiftId, boolean leftQueue) {
        this.shiftId = shiftId;
        this.leftQueue = leftQueue;
    }

    public ShiftQueue at(Integer position) {
        this.position = position;
        return this;
    }

    public String getShiftId() {
        return shiftId;
    }

    public boolean isLeftQueue() {
        return leftQueue;
    }

    public Integer getPosition() {
        return position;
    }
}
