// Stand-in for Fabric Answers' LoginEvent (not served by any registry): an event nobody records.
package com.crashlytics.android.answers;

public class LoginEvent {

    public LoginEvent putSuccess(boolean success) {
        return this;
    }
}
