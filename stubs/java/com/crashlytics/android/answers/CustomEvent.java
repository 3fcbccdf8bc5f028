// Stand-in for Fabric Answers' CustomEvent (not served by any registry): an event nobody records.
package com.crashlytics.android.answers;

public class CustomEvent {

    public CustomEvent(String name) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
