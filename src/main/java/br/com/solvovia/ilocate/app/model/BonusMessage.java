/*
 * Holds a bonus start timestamp in milliseconds and a lifespan in minutes, and derives from them
 * validity, remaining time and a percentage countdown. Every method unboxes both Long fields, so
 * neither may be null.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class BonusMessage implements Serializable {

    private Long timestamp;

    private Long lifespan;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getLifespan() {
        return lifespan;
    }

    public void setLifespan(Long lifespan) {
        this.lifespan = lifespan;
    }

    /**
     * Valid while start plus lifespan, converted to milliseconds, is still after the current time.
     */
    public boolean isValid() {
        long mlifespan = TimeUnit.MILLISECONDS.convert(lifespan, TimeUnit.MINUTES);
        return (timestamp + mlifespan) > System.currentTimeMillis();
    }

    /**
     * Negative once expired; the conversion truncates, so 90 s remaining in MINUTES gives 1.
     */
    public long getRemaining(TimeUnit unit) {
        long mlifespan = TimeUnit.MILLISECONDS.convert(lifespan, TimeUnit.MINUTES);
        long remaining = (timestamp + mlifespan) - System.currentTimeMillis();

        return unit.convert(remaining, TimeUnit.MILLISECONDS);
    }

    /**
     * Percent of lifespan left, e.g. 30 min lifespan with 20 left gives 100*20/30 = 66 after
     * integer division; a lifespan of 0 throws ArithmeticException.
     */
    public Long getProgressCountdown() {
        return (100L * this.getRemaining(TimeUnit.MINUTES)) / this.lifespan;
    }
}
