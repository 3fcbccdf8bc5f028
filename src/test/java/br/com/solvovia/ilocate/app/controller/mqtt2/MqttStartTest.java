package br.com.solvovia.ilocate.app.controller.mqtt2;

import static org.junit.Assert.assertTrue;

import android.app.Application;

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
        TestServers.waitUntil(() -> !MqttManager.isConnected());
        backend.stop();
    }

    @Test
    public void afterLoginTheAppConnectsToTheBrokerAndSubscribesItsTopics() throws Exception {
        backend = TestServers.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        TestServers.saveLogin(101);

        OauthToMqttChoreographer.startSequence(app);
        TestServers.waitUntil(() -> MqttManager.getInstance() != null
                && MqttManager.getInstance().subscriptionHasListener("worker/101/cmd"));

        assertTrue(MqttManager.isConnected());
        assertTrue(SharedPreferencesManager.shared().getOauthBean().getAccessToken() != null);
    }

    @Test
    public void logOutEndsTheSessionAndTheNextWorkerConnectsUnderHerOwnIdAndTopics() throws Exception {
        backend = TestServers.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        TestServers.saveLogin(101);
        OauthToMqttChoreographer.startSequence(app);
        TestServers.waitUntil(() -> MqttManager.getInstance() != null
                && MqttManager.getInstance().subscriptionHasListener("worker/101/cmd"));

        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.logout_button).performClick();
        TestServers.waitUntil(() -> !MqttManager.isConnected());

        TestServers.saveLogin(102);
        OauthToMqttChoreographer.startSequence(app);
        TestServers.waitUntil(() -> MqttManager.getInstance().subscriptionHasListener("worker/102/cmd"));
        Field client = MqttManager.class.getDeclaredField("client");
        client.setAccessible(true);
        assertTrue(((MqttAndroidClient) client.get(MqttManager.getInstance())).getClientId().startsWith("102-"));
    }
}
