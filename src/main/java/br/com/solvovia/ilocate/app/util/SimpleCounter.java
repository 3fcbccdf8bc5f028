/*
 * Measures elapsed wall-clock time that can be paused and resumed, logging each change under the
 * counter's name. start holds the millisecond time the current run began, or 0 when not running.
 * total holds the milliseconds gathered from finished runs. pause folds the current run into
 * total, and stop pauses, returns the total and resets. The mutating methods are synchronized and
 * the getters are not.
 */
package br.com.solvovia.ilocate.app.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SimpleCounter {

    private final String name;
    private long start;
    private long total;

    public SimpleCounter(String name) {
        this.name = name;

        Log.d(name, "Created");
    }

    public SimpleCounter() {
        this("SimpleCounter");
    }

    public synchronized void start() {
        long now = System.currentTimeMillis();
        // Calling start while already running changes nothing, so the current interval is not
        // lost.
        if (isRunning()) {
            Log.d(name, "Pause, stop or reset first");
        } else {
            // Both branches set start the same way; a positive total only changes the log message
            // to "Resumed".
            if (total > 0) {
                start = now;
                Log.d(name, "Resumed");
            } else {
                this.start = now;
                Log.d(name, String.format("Started in %d", now));
            }
        }
    }

    /**
     * Backdates the start so the current run already counts the given milliseconds. It overwrites
     * start even while running. A result below 0 is clamped to 0, which isRunning reads as not
     * running.
     */
    public synchronized void startBefore(long milliseconds) {
        start = System.currentTimeMillis() - milliseconds;

        if (start < 0L) {
            start = 0L;
        }
    }

    public long getStart() {
        return this.start;
    }

    public String getStart(SimpleDateFormat simpleDateFormat) {
        if (simpleDateFormat != null) {
            return simpleDateFormat.format(new Date(this.start));
        }

        return null;
    }

    public synchronized void pause() {
        if (isRunning()) {
            long now = System.currentTimeMillis();
            total += now - start;
            // Zero marks the counter as stopped, because isRunning tests start > 0.
            start = 0;

            Log.d(name, String.format("Paused in %d. Mark is: %d seconds", now, getMark(TimeUnit.SECONDS)));
        } else {
            Log.d(name, "Not running. Nothing changes");
        }
    }

    /**
     * Mid-run the total would miss the current interval, so a paused counter is required.
     */
    public long getTotal(TimeUnit timeUnit) throws IllegalStateException {
        if (isRunning()) {
            throw new IllegalStateException("You should pause first");
        }
        return timeUnit.convert(total, TimeUnit.MILLISECONDS);
    }

    /**
     * Unlike getTotal this never throws and counts finished runs only. The conversion truncates,
     * so 90,500 ms reads as 90 seconds.
     */
    public long getMark(TimeUnit timeUnit) {
        return timeUnit.convert(total, TimeUnit.MILLISECONDS);
    }

    public synchronized void reset() {
        start = 0;
        total = 0;
        Log.d(name, "Reseted");
    }

    public boolean isRunning() {
        return start > 0;
    }

    /**
     * Pausing first adds the running interval, so the returned milliseconds include it. The reset
     * then leaves the counter ready to start from zero.
     */
    public synchronized long stop() {
        Log.d(name, "----------- stop ------------");
        this.pause();

        long aux = total;
        this.reset();

        Log.d(name, "-----------------------------");

        return aux;
    }

    public synchronized Long stop(TimeUnit timeUnit) {
        return timeUnit.convert(stop(), TimeUnit.MILLISECONDS);
    }
}
