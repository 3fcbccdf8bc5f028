// Stand-in for Fabric Answers (not served by any registry): events are not recorded or sent.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logLogin(LoginEvent event) {
    }

    public void logCustom(CustomEvent event) {
    }
}
