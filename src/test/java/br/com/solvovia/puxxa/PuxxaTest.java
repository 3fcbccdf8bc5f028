/*
 * Tests the push module's subscription against a local backend. registerOnUpdate() saves a login
 * and broadcasts a package update, then runs the GCM service from the intent that the broadcast
 * started. It waits until a subscriber is stored, and only then do topic and notification calls
 * reach the backend as a subscribed device. The second test skips that step to show the failure an
 * unsubscribed device gets.
 */
package br.com.solvovia.puxxa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.puxxa.model.Notification;
import br.com.solvovia.puxxa.model.Topic;
import localbackend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PuxxaTest {

    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The app updated: it registers with GCM, and the id GCM gives subscribes the device. */
    private void registerOnUpdate() throws Exception {
        // The login is saved before the broadcast, so the registration that follows has a worker.
        TestServers.saveLogin(101);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Idling the main looper lets the receivers of the broadcast run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent registration = TestServers.startedService(PuxxaGCMService.class);
        // The service is built from the intent the update started, and onStartCommand is called on
        // it directly.
        Robolectric.buildService(PuxxaGCMService.class, registration).create().get().onStartCommand(registration, 0, 1);
        // Done once a subscriber id is stored for the app.
        TestServers.waitUntil(() -> Puxxa.getSubscriber(app) != null);
    }

    @Test
    public void anUpdatedAppSubscribesFollowsATopicAndListsItsNotifications() throws Exception {
        registerOnUpdate();

        final List<Topic> topics = new ArrayList<>();
        Puxxa.getTopics(app, callback(topics));
        // The backend answers with two topics, and the callback adds them to the list.
        TestServers.waitUntil(() -> topics.size() == 2);
        final List<Topic> updated = new ArrayList<>();
        // Updates the first topic with the flag true and waits for the callback's list.
        Puxxa.updateTopic(app, topics.get(0), true, callback(updated));
        TestServers.waitUntil(() -> !updated.isEmpty());

        final List<Notification> notifications = new ArrayList<>();
        Puxxa.getNotifications(app, new NotificationCallback() {
            @Override
            public void onSucess(List<Notification> list) {
                notifications.addAll(list);
            }

            @Override
            public void onFail(String message) {
            }
        });
        TestServers.waitUntil(() -> !notifications.isEmpty());
        // Exactly one notification is listed.
        assertEquals(1, notifications.size());
    }

    @Test
    public void aDeviceNotSubscribedIsToldSo() throws Exception {
        // A one-element array so the anonymous callback can store the message.
        final String[] failure = new String[1];
        // No registration ran in this test, so the call must fail instead of listing
        // notifications.
        Puxxa.getNotifications(app, new NotificationCallback() {
            @Override
            public void onSucess(List<Notification> list) {
            }

            @Override
            public void onFail(String message) {
                failure[0] = message;
            }
        });
        TestServers.waitUntil(() -> failure[0] != null);
        assertEquals("This device was not subscribed yet.", failure[0]);
    }

    /**
     * Adds each listed topic to the given list and ignores failures, so after a failure the list
     * stays empty and the wait that follows keeps waiting.
     */
    private static TopicCallback callback(final List<Topic> into) {
        return new TopicCallback() {
            @Override
            public void onSuccess(List<Topic> topics) {
                into.addAll(topics);
            }

            @Override
            public void onFail(String message) {
            }
        };
    }
}
