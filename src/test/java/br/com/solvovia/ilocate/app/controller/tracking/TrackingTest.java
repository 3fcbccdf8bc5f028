/*
 * Background-reporting tests against a local backend, with a login for worker 101 saved before
 * each test. Fixes go into TrackingQueue, and TrackingManager then sends the newest fix or judges
 * whether it is mocked. The backend's recorded state (tracks, deviceInfos, lastPing) shows what
 * arrived. The device-state service and the heartbeat service are built by hand from their
 * intents, because Robolectric records service starts without running them. The device-state test
 * also moves the main looper's clock forward to reach the service's next scheduled send.
 */
package br.com.solvovia.ilocate.app.controller.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.controller.receiver.PollSendHeartBeatReceiver;
import br.com.solvovia.ilocate.app.controller.service.SendHeartBeatService;
import br.com.solvovia.ilocate.app.controller.service.TrackDeviceService;
import br.com.solvovia.ilocate.app.util.LocationAwareUtil;
import localbackend.Backend;

/**
 * What the app reports in the background; while MQTT is down it falls back to HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.startBackend();
        app = RuntimeEnvironment.getApplication();
        // The worker id 101 saved here is the one the track and heartbeat assertions look for.
        TestServers.saveLogin(101);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds a GPS fix at fixed coordinates stamped with the current time; only the mock flag
     * changes between calls.
     */
    private static Location fix(boolean mock) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.55);
        location.setLongitude(-46.63);
        location.setTime(System.currentTimeMillis());
        location.setMock(mock);
        return location;
    }

    @Test
    public void theNewestFixIsSentOverHttpWhenMqttIsDown() throws Exception {
        // Initialised before the fix is queued and sent.
        LocationAwareUtil.getInstance().init(app);
        TrackingQueue.getInstance().onLocationChanged(fix(false));
        TrackingManager.sendNewestTracking(app);
        // The send is asynchronous, so the test polls until the backend has recorded at least one
        // track.
        TestServers.waitUntil(() -> !backend.getState().tracks.isEmpty());

        // The first recorded track carries the saved worker id 101.
        assertEquals(101, backend.getState().tracks.get(0).get("workerId").getAsLong());
    }

    @Test
    public void aMockedFixIsDetected() {
        TrackingQueue.getInstance().onLocationChanged(fix(false));
        // The answer follows the last fix given to the queue: false after a real fix, then true
        // after a mocked one.
        assertFalse(TrackingManager.isMockLocationEnabled(app));
        TrackingQueue.getInstance().onLocationChanged(fix(true));
        assertTrue(TrackingManager.isMockLocationEnabled(app));
    }

    @Test
    public void aTrackWithoutAFixKeepsItsEvaluationAgainstOneWithAFix() {
        // A track with no location is evaluated against one that has a fix; its translated
        // evaluation must still be GOOD_TRACKING.
        TrackingProxy none = new TrackingProxy(null);
        none.evaluate(new TrackingProxy(fix(false)));
        assertEquals(Integer.valueOf(TrackingProxy.GOOD_TRACKING), none.translate(app).getEvaluation());
    }

    @Test
    public void theDeviceStateIsSentOverHttpWhenMqttIsDown() throws Exception {
        // Start id 1 begins the first reporting round.
        ServiceController<TrackDeviceService> service = Robolectric.buildService(TrackDeviceService.class).create().startCommand(0, 1);
        TestServers.waitUntil(() -> !backend.getState().deviceInfos.isEmpty());

        // The first device state the backend recorded must report a battery level of 80.
        assertEquals(80, backend.getState().deviceInfos.get(0).get("batteryLevel").getAsInt());

        // a second start (the next login) joins the running round: one send each five minutes
        TestServers.waitUntil(() -> logged("Delivered") == 1);
        // The first delivery is logged before this second start, so the counts below begin at one;
        // start id 2 is the later start.
        service.startCommand(0, 2);
        // Moves the main looper's clock forward five minutes so the next scheduled round runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        TestServers.waitUntil(() -> logged("Delivered") >= 2);
        // Exactly two transmissions: one from the first round and one after five minutes, so the
        // second start added no send of its own.
        assertEquals(2, logged("Would have transmitted"));
        service.destroy();
    }

    /** The device state sends (and deliveries) the service logged. */
    private static long logged(String start) {
        // ShadowLog keeps each message logged under the tag; this counts the ones starting with
        // the given prefix.
        return ShadowLog.getLogsForTag("TrackDeviceService").stream().filter(l -> l.msg.startsWith(start)).count();
    }

    @Test
    public void theHeartbeatAlarmPingsTheBackend() throws Exception {
        // The receiver is called straight away with an empty intent; the heartbeat service it
        // starts is then built from the recorded intent and given a start command.
        new PollSendHeartBeatReceiver().onReceive(app, new Intent());
        Intent started = TestServers.startedService(SendHeartBeatService.class);
        Robolectric.buildService(SendHeartBeatService.class, started).create().startCommand(0, 1);
        // The backend records pings keyed by worker id as a long, so 101L is looked up.
        TestServers.waitUntil(() -> backend.getState().lastPing.containsKey(101L));
    }
}
