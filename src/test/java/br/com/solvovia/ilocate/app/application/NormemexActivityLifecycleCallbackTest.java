/*
 * Checks how the lifecycle callback picks the current activity from resume and pause order. A
 * pause from an activity that is no longer current leaves the newer one in place, and a pause from
 * the current one leaves none.
 */
package br.com.solvovia.ilocate.app.application;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NormemexActivityLifecycleCallbackTest {

    @Test
    public void theCurrentActivityIsTheResumedOne() {
        NormemexActivityLifecycleCallback callback = new NormemexActivityLifecycleCallback();
        // get() without setup() gives activities whose lifecycle never ran, so the test drives the
        // callback by hand.
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();

        callback.onActivityResumed(first);
        callback.onActivityResumed(second);
        // the first one pausing after the second resumed leaves the second current
        callback.onActivityPaused(first);
        assertSame(second, callback.getCurrentActivity());

        callback.onActivityPaused(second);
        // Once the current activity pauses, getCurrentActivity returns null.
        assertNull(callback.getCurrentActivity());
    }
}
