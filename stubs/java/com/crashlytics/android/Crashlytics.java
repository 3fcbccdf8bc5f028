// Stand-in for Crashlytics (Fabric SDK, not served by any registry): crash reports are not recorded or sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
    }

    public static void setUserName(String name) {
    }

    public static void setUserEmail(String email) {
    }
}
