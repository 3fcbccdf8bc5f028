/*
 * Runs the app's real start sequence against the local backend and an MQTT broker, then checks the
 * connection, the stored OAuth token, what logout does, and the client id the MQTT client is built
 * with. connectAs stores a login and waits until the worker's command topic has a listener, and
 * every test uses that as its sign of a finished start. MqttManager is a shared singleton, so
 * tearDown disconnects it and waits for the disconnection before the next test connects again.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.controller.activity.SettingsActivity;
import br.com.solvovia.ilocate.app.util.OauthToMqttChoreographer;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import localbackend.Backend;

/**
 * Needs the broker of .ci/run: mosquitto, anonymous, on 127.0.0.1:1884.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttStartTest {

    private Backend backend;

    @After
    public void tearDown() throws Exception {
        MqttManager.getInstance().disconnect();
        // The wait keeps the next test from starting while a connection from this one is still up.
        TestServers.waitUntil(() -> !MqttManager.isConnected());
        backend.stop();
    }

    @Test
    public void afterLoginTheAppConnectsToTheBrokerAndSubscribesItsTopics() throws Exception {
        backend = TestServers.startBackend();
        connectAs(101);

        assertTrue(MqttManager.isConnected());
        // A connection alone is not enough: the start sequence must also have stored an OAuth
        // access token.
        assertTrue(SharedPreferencesManager.shared().getOauthBean().getAccessToken() != null);
    }

    @Test
    public void logOutEndsTheSessionAndTheNextWorkerConnectsUnderHerOwnIdAndTopics() throws Exception {
        backend = TestServers.startBackend();
        connectAs(101);

        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.logout_button).performClick();
        // Logout is triggered from the settings screen's button, and the test waits for the
        // terminated state rather than a plain disconnect.
        TestServers.waitUntil(MqttManager::isTerminated); // disconnected, and not to be reconnected

        connectAs(102);
        // The client is a private field of MqttManager, read by reflection to see the id it
        // connected with.
        Field client = MqttManager.class.getDeclaredField("client");
        client.setAccessible(true);
        // The id begins with the new worker's id, not the one that logged out.
        assertTrue(((MqttAndroidClient) client.get(MqttManager.getInstance())).getClientId().startsWith("102-"));
    }

    @Test
    public void whereThePlatformRefusesTheDeviceIdTheClientIdTakesTheStoredUuid() throws Exception {
        backend = TestServers.startBackend();
        // The permission is granted, yet the TelephonyManager shadow still refuses to read phone
        // state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false); // as from API 29, for an app that is not privileged
        connectAs(101);

        Field client = MqttManager.class.getDeclaredField("client");
        client.setAccessible(true);
        // With the device id refused, the client id is the worker id, a dash and the UUID kept in
        // preferences.
        assertEquals("101-" + SharedPreferencesManager.shared().getUUID(),
                ((MqttAndroidClient) client.get(MqttManager.getInstance())).getClientId());
    }

    /** The worker's login is saved and the app's start sequence runs until the worker's command topic is subscribed. */
    private static void connectAs(long workerId) throws Exception {
        TestServers.saveLogin(workerId);
        OauthToMqttChoreographer.startSequence(RuntimeEnvironment.getApplication());
        // getInstance can be null until the sequence creates the manager, so it is checked before
        // asking for the listener.
        TestServers.waitUntil(() -> MqttManager.getInstance() != null
                && MqttManager.getInstance().subscriptionHasListener("worker/" + workerId + "/cmd"));
    }
}
