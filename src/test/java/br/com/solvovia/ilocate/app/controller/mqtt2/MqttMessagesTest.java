/*
 * Feeds backend-pushed messages to their parsers and checks the visible results: the clock delta,
 * an info dialog, the shift list, a geofence check-in, and the hub queue position shown on a shift
 * row. Each test starts a local backend and stores a login for worker 101, and tearDown stops that
 * backend. Work that lands asynchronously, such as dialogs, list updates, backend events and MQTT
 * subscriptions, is awaited with TestServers.waitUntil rather than asserted at once.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.controller.activity.HomeActivity;
import br.com.solvovia.ilocate.app.controller.adapter.ShiftListAdapter;
import br.com.solvovia.ilocate.app.controller.mqtt2.parser.SimpleDialogParser;
import br.com.solvovia.ilocate.app.controller.service.GeofenceEventIntentService;
import br.com.solvovia.ilocate.app.controller.service.ShiftService;
import br.com.solvovia.ilocate.app.geofence.GeofenceStrategy;
import br.com.solvovia.ilocate.app.geofence.GeofenceStrategyFactory;
import br.com.solvovia.ilocate.app.geofence.ShiftGeofenceBuilder;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.model.mqtt.ShiftMessage;
import br.com.solvovia.ilocate.app.util.OauthToMqttChoreographer;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import localbackend.Backend;

/**
 * The messages the backend pushes, handed to the parsers that Subscriptions names for their topics.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttMessagesTest {

    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before each test so every test works against a fresh backend whose recorded
        // state the assertions read.
        backend = TestServers.startBackend();
        app = RuntimeEnvironment.getApplication();
        // The stored login supplies the worker id 101 that appears in the check-in event below.
        SharedPreferencesManager.shared().setLoginBean(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":101,\"workerName\":\"João\"}}", LoginRequest.class));
    }

    @After
    public void tearDown() {
        // Stopped after each test, matching the fresh start in setUp.
        backend.stop();
    }

    @Test
    public void aTimeCommandSetsTheClockDelta() throws Exception {
        // The server clock is put one minute ahead of the device clock.
        long serverTime = System.currentTimeMillis() + 60_000;
        Subscriptions.CMD.getListener().parse("{\"code\":1,\"param\":\"" + serverTime + "\"}", app);

        long delta = SharedPreferencesManager.shared().getDeltaTime();
        // The delta should be about 60 000 ms; the 5 000 ms slack absorbs the time between reading
        // the clock here and the parser reading it.
        assertTrue("delta " + delta, Math.abs(delta - 60_000) < 5_000);
    }

    @Test
    public void anInfoDialogShowsOnTheCurrentActivity() throws Exception {
        // A started HomeActivity gives the dialog a current activity to show on.
        Robolectric.buildActivity(HomeActivity.class).setup();
        new SimpleDialogParser().parse("{\"title\":\"Aviso\",\"msg\":\"Chuva forte\"}", app);
        // The dialog is not checked right after parse; the test waits until it appears.
        TestServers.waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Chuva forte", message.getText().toString());
    }

    @Test
    public void theShiftStatusShowsOnHomeAndEnteringTheHubChecksIn() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Starting ShiftService leads to the home list showing the worker's shift, and the test
        // waits for that single row.
        Robolectric.buildService(ShiftService.class).create().startCommand(0, 1);
        TestServers.waitUntil(() -> ((RecyclerView) home.findViewById(R.id.shift_list)).getAdapter().getItemCount() == 1);

        Location hub = new Location(LocationManager.GPS_PROVIDER);
        hub.setLatitude(-23.5505);
        hub.setLongitude(-46.6333);
        hub.setTime(System.currentTimeMillis());
        // A GPS fix at the hub's coordinates is fed to the shadow LocationManager before the
        // geofence event is handled.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .simulateLocation(hub);
        // Robolectric only records a started service's intent, so the test takes the intent sent
        // to GeofenceEventIntentService and runs the service with it itself.
        Intent event = TestServers.startedService(GeofenceEventIntentService.class);
        GeofenceEventIntentService service = Robolectric.buildService(GeofenceEventIntentService.class, event).create().get();
        service.onStartCommand(event, 0, 1);
        TestServers.waitUntil(() -> !backend.getState().hubEvents.isEmpty());

        // The backend records the check-in as the worker id from setUp followed by 7, the same
        // shift id used in the queue topic of the next test.
        assertEquals("checkin 101 7", backend.getState().hubEvents.get(0));
    }

    @Test
    public void theHubQueuePositionShowsOnTheShiftNoticeUntilTheWorkerLeavesTheHub() throws Exception {
        // This test needs a live MQTT connection, so the start sequence runs first and the wait
        // below includes isConnected.
        OauthToMqttChoreographer.startSequence(app);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Robolectric.buildService(ShiftService.class).create().startCommand(0, 1);
        RecyclerView shifts = (RecyclerView) home.findViewById(R.id.shift_list);
        // getChildCount counts laid-out rows, so waiting for one child also ensures the row view
        // exists before queuePosition reads it.
        TestServers.waitUntil(() -> MqttManager.isConnected() && shifts.getChildCount() == 1);
        ShiftMessage shift = ((ShiftListAdapter) shifts.getAdapter()).getList().get(0);
        GeofenceStrategy strategy = GeofenceStrategyFactory.getStrategy(GeofenceStrategyFactory.SHIFT_EVENT);

        // Entering the hub subscribes the shift's queue topic; a publish made before that
        // subscription exists would not reach the app, hence the wait for a listener first.
        strategy.execute(1, ShiftGeofenceBuilder.createEnterEventParams(shift));
        TestServers.waitUntil(() -> MqttManager.getInstance().subscriptionHasListener("worker/shift/7/queue"));
        // The backend's admin endpoint publishes position 3 on the queue topic, which the row
        // shows as "Posição na fila: 3".
        TestServers.http(backend, "POST", "admin/publish", "{\"topic\":\"worker/shift/7/queue\",\"payload\":{\"position\":3}}");
        TestServers.waitUntil(() -> queuePosition(shifts).getVisibility() == View.VISIBLE);
        assertEquals("Posição na fila: 3", queuePosition(shifts).getText().toString());

        // Leaving the hub hides the queue position again.
        strategy.execute(2, ShiftGeofenceBuilder.createExitEventParams(shift));
        TestServers.waitUntil(() -> queuePosition(shifts).getVisibility() == View.GONE);
        // tearDown only stops the backend, so the MQTT connection opened here is closed at the end
        // of the test.
        MqttManager.getInstance().disconnect();
    }

    private static TextView queuePosition(RecyclerView shifts) {
        // Reads from the first laid-out row, so callers must wait until that row exists.
        return (TextView) shifts.getChildAt(0).findViewById(R.id.queuePosition);
    }

    @Test
    public void aShiftNoticeWithoutTimesShowsNoneOnTheRowItReuses() {
        ShiftMessage timed = new ShiftMessage();
        timed.setTimeFrom(System.currentTimeMillis());
        timed.setTimeTo(System.currentTimeMillis() + 3_600_000);
        ShiftMessage untimed = new ShiftMessage();
        ShiftListAdapter adapter = new ShiftListAdapter(app);
        adapter.setList(new ArrayList<>(Arrays.asList(timed, untimed)));
        // One holder is created and bound to both notices in turn, as a recycled row would be.
        ShiftListAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);

        adapter.onBindViewHolder(row, 0);
        assertTrue(row.timeFrom.getText().length() > 0);
        adapter.onBindViewHolder(row, 1);
        // The untimed notice must clear both time fields rather than keep the timed notice's text.
        assertEquals("", row.timeFrom.getText().toString());
        assertEquals("", row.timeTo.getText().toString());
    }
}
