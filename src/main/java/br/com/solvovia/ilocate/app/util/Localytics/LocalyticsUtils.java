/*
 * Sends analytics to Localytics under fixed display names. Event and Dimension map constants to
 * the exact strings the dashboards use, trackScreenView tags a screen by its raw value, and
 * fireCustomEvent converts a typed payload into the string map that Localytics expects.
 */
package br.com.solvovia.ilocate.app.util.Localytics;

import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

import br.com.solvovia.ilocate.app.model.AnalyticsScreen;

/**
 * Localytics events and screens, with the names the dashboards use.
 */
public class LocalyticsUtils {

    public enum Event {
        ShowRatingClick("Show Rating Click"),
        OngoingJobAction("Ongoing Job Action");

        /**
         * The name Localytics records; the enum constant names never leave this class.
         */
        private final String rawValue;

        Event(String rawValue) {
            this.rawValue = rawValue;
        }
    }

    public enum Dimension {
        INTERACTION_SOURCE("Interaction Source"),
        WORKER_ID("Worker Id"),
        RATING("Rating"),
        JOB_ID("Job Id"),
        ACTION_CODE("Action Code");

        private final String rawValue;

        Dimension(String rawValue) {
            this.rawValue = rawValue;
        }
    }

    public static void trackScreenView(AnalyticsScreen screen) {
        Localytics.tagScreen(screen.getRawValue());
    }

    /**
     * payload must not be null; an empty map sends the event with no attributes.
     */
    public static void fireCustomEvent(Event event, Map<Dimension, String> payload) {
        Map<String, String> attributes = new HashMap<>();
        for (Map.Entry<Dimension, String> entry : payload.entrySet()) {
            // For example, {WORKER_ID: "12"} becomes {"Worker Id": "12"}.
            attributes.put(entry.getKey().rawValue, entry.getValue());
        }
        Localytics.tagEvent(event.rawValue, attributes);
    }
}
