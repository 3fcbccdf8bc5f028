package br.com.solvovia.ilocate.app.controller.tracking;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Singleton for holding received location fixes.
 * Each new point gets its time and distance from the previous one calculated,
 * and points are released from the queue once they are at least 60 seconds old
 * @see LocationListener
 */
public final class TrackingQueue implements LocationListener {

    private ConcurrentLinkedQueue<TrackingProxy> queue;

    private TrackingProxy newestTracking;

    private TrackingQueue() {
        queue = new ConcurrentLinkedQueue<>();
    }

    public static TrackingQueue getInstance() {
        return TrackingQueueHolder.INSTANCE;
    }

    /**
     * The fix is queued before the lock. Its differences are taken against the previous newest
     * fix, and that must happen before newestTracking moves on to it.
     */
    @Override
    public void onLocationChanged(Location location) {
        TrackingProxy aux = new TrackingProxy(location);

        queue.add(aux);

        synchronized (TrackingQueue.class) {
            if (this.newestTracking != null) {
                aux.calculateDifferences(this.newestTracking);
            }

            this.newestTracking = aux;
        }
    }

    /**
     * Returns null when the queue is empty. The head is removed only once it is at least 60 whole
     * seconds old (59.9 s truncates to 59). A younger head is returned but stays queued.
     */
    public synchronized TrackingProxy getOldest() {
        TrackingProxy head = queue.peek();

        if (head != null) {
            long now = System.currentTimeMillis();
            long delta = (now - head.getTimestamp()) / 1000;

            if (delta >= 60) {
                head = queue.poll();
            }
        }

        return head;
    }

    public TrackingProxy getNewest() {
        return newestTracking;
    }

    /**
     * The holder class creates the single instance on the first getInstance() call.
     */
    private static class TrackingQueueHolder {
        public static final TrackingQueue INSTANCE = new TrackingQueue();
    }
}
