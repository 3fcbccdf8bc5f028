/*
 * Exercises the worker inbox on Robolectric. Messages arrive through the dialog and webview
 * subscription listeners or through the push messaging service. They are stored in shared
 * preferences with an unread count and raise notifications whose intents open
 * InboxContentActivity. Each test starts a fresh local backend and saves a login for worker 101,
 * then stops the backend afterwards. One test also connects a Paho MQTT client to a local broker
 * to catch the answer the app publishes when a dialog button is confirmed. The notification helper
 * finds a posted notification by its content text, so messages posted together can be told apart.
 */
package br.com.solvovia.ilocate.app.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.controller.activity.SplashActivity;
import br.com.solvovia.ilocate.app.controller.mqtt2.MqttManager;
import br.com.solvovia.ilocate.app.controller.mqtt2.Subscriptions;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.Firebase.SouNormemexMessagingService;
import br.com.solvovia.ilocate.app.util.OauthToMqttChoreographer;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import localbackend.Backend;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /**
     * A dialog message with id 77 and two answer buttons whose actions carry ids 1 and 2. A second
     * message is derived from it by plain string replacement of the id, the title word and the
     * text, so each of those substrings must occur only once in the JSON.
     */
    private static final String DIALOG = "{\"id\":77,\"priority\":1,\"title\":\"Escala de domingo\",\"msg\":\"Você pode trabalhar?\","
            + "\"buttons\":[{\"text\":\"Posso\",\"action\":{\"id\":1,\"code\":10}},"
            + "{\"text\":\"Não posso\",\"action\":{\"id\":2,\"code\":20}}]}";

    /**
     * Started anew in setUp and stopped in tearDown, so server-side state from one test is not
     * seen by the next.
     */
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.startBackend();
        app = RuntimeEnvironment.getApplication();
        // Worker 101 must match the worker id in the answer topic subscribed to in the list test.
        TestServers.saveLogin(101);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private int unread() {
        // Reads the count from the preferences that the listeners and the inbox screens update,
        // not from any view.
        return SharedPreferencesManager.shared().getUnreadInboxMessagesCount();
    }

    @Test
    public void aPushedDialogIsKeptCountedAndNotified() throws Exception {
        // The subscription's listener is called directly, so no broker connection is needed here.
        Subscriptions.DIALOG.getListener().parse(DIALOG, app);

        assertEquals(1, SharedPreferencesManager.shared().getInboxMessages().size());
        assertEquals(1, unread());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Only checks that some notification was posted, not what it says.
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** Two messages notified in the same second: each notification opens its own. */
    @Test
    public void eachNotificationOpensItsOwnMessage() throws Exception {
        Subscriptions.DIALOG.getListener().parse(DIALOG, app);
        // The second message differs in id (79), title and text; its text is what notification()
        // looks it up by.
        Subscriptions.DIALOG.getListener().parse(DIALOG.replace("77", "79").replace("domingo", "sábado")
                .replace("Você pode trabalhar?", "E no sábado?"), app);

        // Pairs of notification text and the title the opened screen must show; if both
        // notifications carried the same intent, one of the two pairs would fail.
        String[][] shown = {{"Você pode trabalhar?", "Escala de domingo"}, {"E no sábado?", "Escala de sábado"}};
        for (String[] message : shown) {
            // getSavedIntent reads the intent packed into the PendingIntent, and the activity is
            // built from it directly rather than by sending the PendingIntent.
            Intent opens = shadowOf(notification(message[0]).contentIntent).getSavedIntent();
            Activity content = Robolectric.buildActivity(InboxContentActivity.class, opens).setup().get();
            assertEquals(message[1], ((TextView) content.findViewById(R.id.inbox_content_title)).getText().toString());
        }
    }

    /** An answer button of the notification asks once; declined, it is not asked again when the screen is made anew. */
    @Test
    public void aNotificationsAnswerButtonAsksOnce() throws Exception {
        Subscriptions.DIALOG.getListener().parse(DIALOG, app);
        // actions[0] is the notification's first answer button; its intent opens the content
        // screen with a confirmation request.
        Intent answer = shadowOf(notification("Você pode trabalhar?").actions[0].actionIntent).getSavedIntent();
        ActivityController<InboxContentActivity> content = Robolectric.buildActivity(InboxContentActivity.class, answer).setup();
        assertNotNull(content.get().getSupportFragmentManager().findFragmentByTag("confirmation"));
        // button2 is the dialog's negative button, so this declines; idling the main looper lets
        // the work queued by the click finish before the screen is recreated.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // recreate rebuilds the activity from its saved state with the same intent, so the missing
        // confirmation fragment afterwards shows the decline was remembered rather than asked
        // again.
        content.recreate();
        assertNull(content.get().getSupportFragmentManager().findFragmentByTag("confirmation"));
        assertEquals("Escala de domingo", ((TextView) content.get().findViewById(R.id.inbox_content_title)).getText().toString());
    }

    @Test
    public void theListShowsTheMessagesAndOpeningOneReadsItAndItsAnswerIsPublished() throws Exception {
        // A separate client on the local broker receives what the worker's app publishes; its
        // topic embeds worker 101 from setUp.
        MqttClient listener = new MqttClient("tcp://127.0.0.1:1884", "inbox-test", new MemoryPersistence());
        listener.connect();
        AtomicReference<String> answer = new AtomicReference<>();
        // The callback runs on the client's own thread, so the payload is handed over through an
        // AtomicReference and polled for with waitUntil.
        listener.subscribe("api/worker/101/inbox/response", (topic, message) -> answer.set(new String(message.getPayload(), "UTF-8")));
        OauthToMqttChoreographer.startSequence(app);
        // The app's own MQTT connection is waited for before the message arrives, so the answer
        // sent later has a connection to publish on.
        TestServers.waitUntil(() -> MqttManager.isConnected());
        Subscriptions.DIALOG.getListener().parse(DIALOG, app);

        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        RecyclerView list = inbox.findViewById(R.id.inbox_list_recycler);
        // The list fills asynchronously, so its row count is polled before a row is clicked.
        TestServers.waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.container).performClick();
        TestServers.waitUntil(() -> inbox.findViewById(R.id.inbox_content_title) != null);
        // Opening the message in the list's screen marks it read: the count drops from 1 to 0.
        assertEquals(0, unread());

        LinearLayout buttons = inbox.findViewById(R.id.inbox_content_buttons);
        buttons.getChildAt(0).performClick();
        TestServers.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // button1 is the dialog's positive button, which confirms sending the answer of the first
        // button, action id 1.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestServers.waitUntil(() -> answer.get() != null);
        listener.disconnect();

        // The payload is passed as the assertion message, so a failure shows what was published.
        assertTrue(answer.get(), answer.get().contains("\"actionId\":1") && answer.get().contains("\"msgId\":77"));
    }

    @Test
    public void aMessagePastItsDisplayTimeIsLeftOutAndCountedRead() throws Exception {
        Subscriptions.DIALOG.getListener().parse(DIALOG, app);
        // displayTime 0 makes this message out of date as soon as it is stored, yet it still
        // counts as unread, so the count is 2 before the inbox is opened.
        Subscriptions.WEBVIEW.getListener().parse("{\"id\":78,\"priority\":0,\"displayTime\":0,\"title\":\"Velha\","
                + "\"msg\":\"já passou\",\"url\":\"http://127.0.0.1:8080/\"}", app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals(2, unread());
        // The notification with id 100 carries the unread count in its text.
        assertTrue(shadowOf(notifications).getNotification(100).extras.getCharSequence("android.text").toString().contains("2"));

        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        RecyclerView list = inbox.findViewById(R.id.inbox_list_recycler);
        TestServers.waitUntil(() -> list.getChildCount() == 1);
        // Opening the list leaves the expired message out, one row, and counts it read, so the
        // count falls from 2 to 1.
        assertEquals(1, unread());
    }

    @Test
    public void aPushMessageIsNotified() {
        Map<String, String> data = new HashMap<>();
        data.put("message", "Sua conta foi atualizada");
        // A data-only RemoteMessage is passed straight to onMessageReceived of a service
        // Robolectric created; no push server takes part.
        Robolectric.buildService(SouNormemexMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals("Sua conta foi atualizada", shadowOf(shadowOf(notifications).getNotification(0)).getContentText());
    }

    /** A push campaign: the inbox flag lists it and its notification opens it; without the flag it opens the link. */
    @Test
    public void aCampaignPushGoesToTheInboxAndItsNotificationOpensIt() {
        // One service receives both pushes from one reused map; only the flag and text change, so
        // the second keeps the first's title and open_url.
        SouNormemexMessagingService service = Robolectric.buildService(SouNormemexMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("send_to_inbox", "true");
        data.put("title", "Novas regras");
        data.put("message", "Leia as regras");
        data.put("open_url", "http://127.0.0.1:8080/regras");
        service.onMessageReceived(new RemoteMessage(data));
        data.remove("send_to_inbox");
        data.put("message", "Veja o bônus");
        service.onMessageReceived(new RemoteMessage(data));

        // Only the flagged push was stored in the inbox.
        assertEquals(1, SharedPreferencesManager.shared().getInboxMessages().size());
        Intent opens = shadowOf(notification("Leia as regras").contentIntent).getSavedIntent();
        Activity content = Robolectric.buildActivity(InboxContentActivity.class, opens).setup().get();
        assertEquals("Novas regras", ((TextView) content.findViewById(R.id.inbox_content_title)).getText().toString());
        Intent link = shadowOf(notification("Veja o bônus").contentIntent).getSavedIntent();
        // Without the flag the notification starts the splash screen with the link as an extra
        // instead of opening the inbox.
        assertEquals(SplashActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/regras", link.getStringExtra(Constants.EXTRA_URL_TO_OPEN));
    }

    /**
     * Looks through every posted notification for the one whose content text equals the given
     * text. String.valueOf turns a null text into a string, so equals never throws. When none
     * matches it fails with an AssertionError, so callers never get null.
     */
    private Notification notification(String text) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (text.equals(String.valueOf(shadowOf(n).getContentText()))) {
                return n;
            }
        }
        throw new AssertionError("no notification " + text);
    }
}
