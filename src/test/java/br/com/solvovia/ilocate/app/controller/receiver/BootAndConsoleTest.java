/*
 * Checks two entry points outside the normal login flow. The boot broadcast must restart the
 * stored worker's start sequence, and the console screen shows connection data and starts the
 * geofence test. setUp starts the local backend and saves a login for worker 101; tearDown stops
 * the backend.
 */
package br.com.solvovia.ilocate.app.controller.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.console.ConsoleActivity;
import br.com.solvovia.ilocate.app.console.MqttConsoleData;
import br.com.solvovia.ilocate.app.controller.service.ShiftService;
import localbackend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BootAndConsoleTest {

    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.startBackend();
        app = RuntimeEnvironment.getApplication();
        TestServers.saveLogin(101);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void onBootTheLoggedInWorkersSequenceStartsAgain() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The sequence runs asynchronously, so the test waits until the backend has issued a token
        // and then checks it was issued for worker 101.
        TestServers.waitUntil(() -> !backend.getState().tokens.isEmpty());

        assertEquals(Long.valueOf(101), backend.getState().tokens.values().iterator().next());
    }

    @Test
    public void theConsoleShowsTheConnectionAndStartsTheGeofenceTest() throws Exception {
        // Posted as sticky before the activity exists, so the console still receives it when it
        // registers on the bus.
        EventBus.getDefault().postSticky(new MqttConsoleData().success("MQTT Server", "tcp://127.0.0.1:1884"));
        Activity console = Robolectric.buildActivity(ConsoleActivity.class).setup().get();
        assertTrue(((TextView) console.findViewById(R.id.console_text)).getText().toString().contains("tcp://127.0.0.1:1884"));

        console.findViewById(R.id.console_start).performClick();
        // The start button starts ShiftService with the DEBUG_GEOFENCE action, read back from the
        // recorded service intent.
        assertEquals("DEBUG_GEOFENCE", TestServers.startedService(ShiftService.class).getAction());
    }
}
