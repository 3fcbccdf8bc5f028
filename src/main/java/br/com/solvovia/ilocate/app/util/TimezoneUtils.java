/*
 * Stores the offset between a server-supplied time and the device clock so that local time can be
 * corrected.
 */
package br.com.solvovia.ilocate.app.util;

import android.text.format.Time;

public class TimezoneUtils {

    public static void setTimestamp(Long networkTime) {

        Time time = new Time();
        time.setToNow();
        // The offset is positive when network time is ahead: 10,000 minus 9,000 local stores
        // 1,000.
        SharedPreferencesManager.shared().setDeltaTime(networkTime - time.toMillis(false));
    }

    public static void setTimestamp(String networkTimeString) {

        // Text that is not a number throws NumberFormatException.
        Long networkTime = Long.parseLong(networkTimeString);
        setTimestamp(networkTime);
    }

}
