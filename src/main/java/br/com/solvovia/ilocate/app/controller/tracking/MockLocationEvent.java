/*
 * Carries either a boolean verdict or a numeric mock status to subscribers; each constructor sets
 * only its own field, leaving the other false or 0.
 */
package br.com.solvovia.ilocate.app.controller.tracking;

/**
 * Event posted when the mock location state changes
 */

public class MockLocationEvent {

    private boolean mocked;
    private int mockStatus;

    public MockLocationEvent(int mockStatus) {
        this.mockStatus = mockStatus;
    }

    public MockLocationEvent(boolean mocked) {
        this.mocked = mocked;
    }

    public int getStatus(){
        return mockStatus;
    }

    public boolean isMocked() {
        return mocked;
    }
}
