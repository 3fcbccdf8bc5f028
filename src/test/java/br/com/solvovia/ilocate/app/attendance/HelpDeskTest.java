/*
 * Drives the help desk screens end to end under Robolectric against a local backend that each test
 * starts in setUp and stops in tearDown, with a logged-in worker and two ticket topics set in the
 * backend's app configs. Tests build activities, click their views and either idle the main looper
 * or poll a condition for network results, then read the visible texts back through recursive view
 * walks. Helpers compose the user flows: creating a ticket picks a topic and subject, attaches a
 * camera photo, waits for its upload, confirms the send and reads the new ticket's id from the
 * backend's recorded requests. Other tests stop the backend to check error handling, or check
 * model rules such as status sections and read state.
 */
package br.com.solvovia.ilocate.app.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.attendance.helpdesk.interactor.HelpDeskInteractor;
import br.com.solvovia.ilocate.app.attendance.helpdesk.model.HelpDeskSection;
import br.com.solvovia.ilocate.app.attendance.helpdesk.navigator.HelpDeskActivity;
import br.com.solvovia.ilocate.app.attendance.ticket.details.navigator.TicketDetailsActivity;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.TicketMessage;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.TicketUser;
import br.com.solvovia.ilocate.app.attendance.ticket.list.view.TicketsListFragment;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator.NewTicketMessageCreationActivity;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator.ReplyTicketMessageCreationActivity;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.chat.ChatHelper;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;
import br.com.solvovia.ilocate.app.view.attachment.AttachmentListView;
import br.com.solvovia.ilocate.app.view.spinners.PlaceholderSpinner;
import localbackend.Backend;

import com.zendesk.sdk.network.impl.ZendeskConfig;

@RunWith(RobolectricTestRunner.class)
public class HelpDeskTest {

    /**
     * A new backend per test: setUp starts it and tearDown stops it, and tests read its recorded
     * state, such as support requests.
     */
    private Backend backend;

    /**
     * Topic 'Pagamentos' has two subjects and 'Outros' has none. Tests pick topic 0 and subject 1,
     * which the assertions expect to show as the label 'Pagamentos/Pagamento atrasado'.
     */
    @Before
    public void setUp() throws Exception {
        backend = TestServers.startBackend();
        SharedPreferencesManager.shared().setLoginBean(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":101,\"workerName\":\"João Silva\"}}", LoginRequest.class));
        // ATTENDANCE_CONFIGS holds a JSON document as a string value, hence the double escaping:
        // the inner document is parsed apart from the outer one.
        TestServers.appConfigs(backend, "{\"ATTENDANCE_CONFIGS\":\"{\\\"ticketTopics\\\":["
                + "{\\\"name\\\":\\\"Pagamentos\\\",\\\"subjects\\\":[\\\"Valor incorreto\\\",\\\"Pagamento atrasado\\\"]},"
                + "{\\\"name\\\":\\\"Outros\\\",\\\"subjects\\\":[]}]}\"}");
    }

    @After
    public void tearDown() throws Exception {
        TestServers.stop(backend);
    }

    /**
     * Runs the tasks queued on the main looper, so posted UI updates and callbacks happen before
     * the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the text of each visible TextView, depth-first. A hidden view is skipped together
     * with its children, so a gone empty-state text or loader label does not count, and EditTexts
     * and buttons are included because they are TextViews.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Returns the first view, depth-first, whose text equals the given one exactly, or null.
     * Unlike texts it ignores visibility.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The top-level view of the window, so searches also reach views outside the content layout.
     */
    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Serializes the topics that HelpDeskInteractor returns into the extra the creator screen
     * reads; setup() takes the activity through create, start and resume.
     */
    private static Activity newTicketActivity() {
        Intent intent = new Intent().putExtra(NewTicketMessageCreationActivity.EXTRA_STRING_TOPICS,
                GsonHelper.getInstance().toJson(new HelpDeskInteractor().getTopics()));
        return Robolectric.buildActivity(NewTicketMessageCreationActivity.class, intent).setup().get();
    }

    /**
     * Calls the spinner's item-click handler directly, with the position as both position and id
     * and no parent or row view.
     */
    private static void pick(Activity activity, int spinnerId, int position) {
        ((PlaceholderSpinner) activity.findViewById(spinnerId)).onItemClick(null, null, position, position);
    }

    /** Attach, camera, and the camera hands back a picture. */
    private static void attachPhoto(Activity activity) {
        // The first chooser item is taken as the camera; the assertion below checks that the
        // started intent is an image capture.
        activity.findViewById(R.id.attach_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An image capture without an output file returns its picture as a bitmap in the 'data'
        // extra, so the result carries a small one there.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /** Sends, and confirms the dialog that tells the help desk took it. */
    private static void sendAndConfirm(Activity activity) throws Exception {
        // Kept to tell the confirmation from the dialog shown before it, such as the attach
        // chooser, because ShadowDialog reports only the latest.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.send_button).performClick();
        // Sending goes over the network, so the test polls for a new dialog instead of idling
        // once.
        TestServers.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so that whatever the positive button posts runs before the finish and the result
        // code are checked.
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** Until the attachment's row shows no loading. */
    private static void waitUploaded(Activity creator) throws Exception {
        // Each attachment row has a loader. It must first exist, since the row appears only after
        // attaching, and then turn GONE when the upload ends.
        View attachments = creator.findViewById(R.id.attachment_list_view);
        TestServers.waitUntil(() -> attachments.findViewById(R.id.loader) != null
                && attachments.findViewById(R.id.loader).getVisibility() == View.GONE);
    }

    /** The new ticket's id at the help desk. */
    private String createTicket(String message) throws Exception {
        Activity creator = newTicketActivity();
        pick(creator, R.id.topic_spinner, 0);
        pick(creator, R.id.subject_spinner, 1);
        ((EditText) creator.findViewById(R.id.message_edit_text)).setText(message);
        attachPhoto(creator);
        waitUploaded(creator);
        sendAndConfirm(creator);
        // The newest support request on the backend is the one just sent, so its id is read from
        // the last entry.
        return backend.getState().supportRequests.get(backend.getState().supportRequests.size() - 1).get("id").getAsString();
    }

    /** The help desk screen, once both its lists are loaded. */
    private static Activity helpDesk() throws Exception {
        Activity helpDesk = Robolectric.buildActivity(HelpDeskActivity.class).setup().get();
        // The two lists load separately. Each counts as loaded when it shows either its empty text
        // or a ticket's status label: 'Novo' or 'Aberto' for the open list, 'Fechado' for the
        // closed one.
        TestServers.waitUntil(() -> {
            List<String> shown = texts(root(helpDesk));
            return (shown.contains("Nenhum chamado aberto") || shown.contains("Novo") || shown.contains("Aberto"))
                    && (shown.contains("Nenhum chamado fechado") || shown.contains("Fechado"));
        });
        return helpDesk;
    }

    /** J43, J41: a ticket with a photo is created and listed in the open tab only; once support closes it, in the closed tab. */
    @Test
    public void aTicketCreatedWithAPhotoIsListedAsOpenThenClosed() throws Exception {
        String id = createTicket("O pagamento da semana não chegou.");

        List<String> shown = texts(root(helpDesk()));
        // The subject label joins topic and subject with a slash, from topic 0 and subject 1
        // picked in createTicket.
        assertTrue(shown.toString(), shown.contains("Pagamentos/Pagamento atrasado"));
        assertTrue(shown.contains("Novo"));
        assertTrue(shown.contains("Nenhum chamado fechado"));
        // texts skips hidden views, so the open list's empty text is absent once that list has a
        // ticket.
        assertFalse(shown.contains("Nenhum chamado aberto"));

        // Closes the ticket through the backend's admin route. A new help desk screen is then
        // built so both lists load again.
        TestServers.http(backend, "POST", "admin/helpdesk/status", "{\"requestId\":\"" + id + "\",\"status\":\"closed\"}");
        shown = texts(root(helpDesk()));
        assertTrue(shown.toString(), shown.contains("Pagamentos/Pagamento atrasado"));
        assertTrue(shown.contains("Fechado"));
        assertTrue(shown.contains("Nenhum chamado aberto"));
    }

    /** J42, J44: the ticket opens with its message, photo and support's answer; a reply is read back. */
    @Test
    public void aTicketOpensWithSupportsAnswerAndAReplyIsReadBack() throws Exception {
        String id = createTicket("Valor errado.");
        // Support's comment is added before the lists load, so the details screen fetches it
        // together with the worker's message.
        TestServers.http(backend, "POST", "admin/helpdesk/comment", "{\"requestId\":\"" + id + "\",\"body\":\"Já corrigimos o valor.\"}");
        Activity helpDesk = helpDesk();
        ((View) withText(root(helpDesk), "Pagamentos/Pagamento atrasado").getParent().getParent()).performClick();
        Intent open = shadowOf(helpDesk).getNextStartedActivity();
        assertEquals(TicketDetailsActivity.class.getName(), open.getComponent().getClassName());

        // Robolectric records started activities without launching them, so the recorded intent is
        // replayed into a new activity.
        Activity details = Robolectric.buildActivity(TicketDetailsActivity.class, open).setup().get();
        // Support's answer appears only after the messages load from the backend, so the test
        // waits for it before reading the screen.
        TestServers.waitUntil(() -> texts(root(details)).contains("Já corrigimos o valor."));
        List<String> shown = texts(root(details));
        assertTrue(shown.toString(), shown.contains("Responder"));
        assertTrue(shown.contains("Você"));
        assertTrue(shown.contains("Valor errado."));
        assertTrue(shown.contains("Suporte"));
        // The attachments container shows because createTicket attached a photo to the first
        // message.
        assertEquals(View.VISIBLE, details.findViewById(R.id.attachments_container).getVisibility());

        withText(root(details), "Responder").performClick();
        Intent reply = shadowOf(details).getNextStartedActivityForResult().intent;
        // The reply screen gets the ticket from the intent the details screen started, and it must
        // show the ticket's subject.
        Activity replier = Robolectric.buildActivity(ReplyTicketMessageCreationActivity.class, reply).setup().get();
        assertTrue(texts(root(replier)).contains("Pagamentos/Pagamento atrasado"));
        ((EditText) replier.findViewById(R.id.message_edit_text)).setText("Segue o comprovante.");
        sendAndConfirm(replier);
        // The details screen's result handler is driven by hand with RESULT_OK, after which the
        // reply must appear among its messages.
        shadowOf(details).receiveResult(reply, Activity.RESULT_OK, null);
        android.support.v7.widget.RecyclerView messages = details.findViewById(R.id.messages_recycler_view);
        TestServers.waitUntil(() -> {
            // A RecyclerView binds only the rows in view, so scrolling to the end on each poll
            // lets the newest row's text be found.
            messages.scrollToPosition(messages.getAdapter().getItemCount() - 1); // the newest is last
            return texts(root(details)).contains("Segue o comprovante.");
        });
    }

    /** J17: the chat opens as a conversation with support, started with the notes. */
    @Test
    public void theChatStartsAConversationWithTheNotes() throws Exception {
        Activity helpDesk = Robolectric.buildActivity(HelpDeskActivity.class).setup().get();
        // Starts from no open chat, so the wait below observes the open that showChat causes.
        assertFalse(ChatHelper.shared().isChatOpen());
        ChatHelper.shared().showChat(helpDesk, "SOS - entrega 7");
        TestServers.waitUntil(ChatHelper.shared()::isChatOpen);

        Intent chat = shadowOf(helpDesk).getNextStartedActivity();
        // The chat opens as a TicketDetailsActivity, and the notes passed to showChat must show up
        // in its conversation.
        Activity conversation = Robolectric.buildActivity(TicketDetailsActivity.class, chat).setup().get();
        TestServers.waitUntil(() -> texts(root(conversation)).contains("SOS - entrega 7"));
    }

    /** A ticket as the list hands it to its details and reply screens. */
    private static Ticket ticket(String requestId, String subject) {
        // Only the id, subject and an OPEN status are set, which is enough for the details and
        // reply screens to be built from the extra.
        Ticket ticket = new Ticket();
        ticket.setRequestId(requestId);
        ticket.setSubject(subject);
        ticket.setStatus(Ticket.Status.OPEN);
        return ticket;
    }

    /**
     * The message is dated now and has an empty attachment list. A null user gives a message with
     * no author.
     */
    private static TicketMessage message(String body, TicketUser user) {
        TicketMessage message = new TicketMessage();
        message.setBody(body);
        message.setCreationDate(new Date());
        message.setAttachmentList(new ArrayList<String>());
        message.setUser(user);
        return message;
    }

    /** Waits for a new toast; its text. */
    private static String nextToast(int shownBefore) throws Exception {
        // Comparing counts tells a new toast from an earlier one with the same text, which
        // comparing texts alone could not.
        TestServers.waitUntil(() -> ShadowToast.shownToastCount() > shownBefore);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String connectionError() {
        return RuntimeEnvironment.getApplication().getString(R.string.connection_error);
    }

    /** With the help desk out of reach, both lists and a ticket's messages stop loading and say so. */
    @Test
    public void theListsAndATicketStopLoadingAndSaySoWhenTheHelpDeskIsOutOfReach() throws Exception {
        // Stopping the backend before any screen is built makes each request fail.
        backend.stop();
        HelpDeskActivity helpDesk = Robolectric.buildActivity(HelpDeskActivity.class).setup().get();
        // Both tabs must exist and each must have hidden its loader, showing that its failed load
        // has ended.
        TestServers.waitUntil(() -> {
            List<android.support.v4.app.Fragment> tabs = helpDesk.getSupportFragmentManager().getFragments();
            return tabs.size() == 2 && tabs.stream().allMatch(tab ->
                    tab.getView() != null && tab.getView().findViewById(R.id.loader).getVisibility() == View.GONE);
        });
        // Only the latest toast is checked, so the check holds whether one tab or both showed the
        // error.
        assertEquals(connectionError(), ShadowToast.getTextOfLatestToast());

        int shown = ShadowToast.shownToastCount();
        // A ticket with id '1' is opened with the backend still down, so the details load fails on
        // its own request.
        Intent open = new Intent().putExtra(TicketDetailsActivity.EXTRA_TICKET, GsonHelper.getInstance().toJson(ticket("1", "Outros")));
        Activity details = Robolectric.buildActivity(TicketDetailsActivity.class, open).setup().get();
        assertEquals(connectionError(), nextToast(shown));
        assertEquals(View.GONE, details.findViewById(R.id.loader).getVisibility());
    }

    /** A tab whose statuses are not set (as the fragment manager makes it again) makes no request and shows no loading. */
    @Test
    public void aTabWithoutStatusesShowsNoLoading() {
        HelpDeskActivity helpDesk = Robolectric.buildActivity(HelpDeskActivity.class).setup().get();
        // The no-argument constructor leaves the statuses unset, as when a fragment manager makes
        // the fragment again.
        TicketsListFragment tab = new TicketsListFragment();
        // commitNow attaches the fragment at once, so its view exists for the check.
        helpDesk.getSupportFragmentManager().beginTransaction().add(tab, "tab").commitNow();
        assertEquals(View.GONE, tab.getView().findViewById(R.id.loader).getVisibility());
    }

    /** Made again (as after a rotation), the help desk lists the tickets in its tabs and refreshes them after a new one. */
    @Test
    public void theTabsListAndRefreshTheTicketsAfterTheScreenIsMadeAgain() throws Exception {
        // The ticket goes straight to the backend's requests route, not through the creator
        // screen.
        TestServers.http(backend, "POST", "zendesk/requests", "{\"subject\":\"Pagamentos/Valor incorreto\",\"description\":\"Valor errado.\"}");
        ActivityController<HelpDeskActivity> controller = Robolectric.buildActivity(HelpDeskActivity.class).setup();
        TestServers.waitUntil(() -> texts(root(controller.get())).contains("Pagamentos/Valor incorreto"));
        // recreate destroys the activity and builds a new one, as a configuration change does, and
        // the new screen's tabs must list the ticket again.
        controller.recreate();
        HelpDeskActivity helpDesk = controller.get();
        TestServers.waitUntil(() -> {
            List<String> shown = texts(root(helpDesk));
            return shown.contains("Pagamentos/Valor incorreto") && shown.contains("Nenhum chamado fechado");
        });

        // The second ticket is added without the screen knowing, so only the refresh below can
        // bring 'Outros' into the list.
        TestServers.http(backend, "POST", "zendesk/requests", "{\"subject\":\"Outros\",\"description\":\"Oi\"}");
        helpDesk.refreshAllSections();
        TestServers.waitUntil(() -> texts(root(helpDesk)).contains("Outros"));
    }

    /** A cached config without service configs: a new ticket opens with no topics. */
    @Test
    public void aNewTicketOpensWithNoTopicsWhenTheConfigHasNoServiceConfigs() {
        // The cached app config has data but no serviceConfigs, so no topics can be read from it.
        LocalCache.get().updateField(PreferenceKey.APP_CONFIG, GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{}}", AppConfigsRequest.class));
        HelpDeskActivity helpDesk = Robolectric.buildActivity(HelpDeskActivity.class).setup().get();
        // Without a scheduling address the button opens the creator directly, with no type dialog,
        // as the next assertions expect.
        helpDesk.findViewById(R.id.add_ticket_button).performClick();
        Intent creator = shadowOf(helpDesk).getNextStartedActivityForResult().intent;
        assertEquals(NewTicketMessageCreationActivity.class.getName(), creator.getComponent().getClassName());
        // No topics serialize to an empty JSON array.
        assertEquals("[]", creator.getStringExtra(NewTicketMessageCreationActivity.EXTRA_STRING_TOPICS));
    }

    /** With a scheduling address, a new ticket asks its type, and the scheduling type opens that address. */
    @Test
    public void theSchedulingTypeOpensTheSchedulingAddress() {
        // ATTENDANCE_CONFIGS again holds a JSON string, this time with only a scheduling address
        // and no topics.
        LocalCache.get().updateField(PreferenceKey.APP_CONFIG, GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"serviceConfigs\":{\"ATTENDANCE_CONFIGS\":"
                        + "\"{\\\"schedulingUrl\\\":\\\"http://127.0.0.1:8080/agenda\\\"}\"}}}", AppConfigsRequest.class));
        HelpDeskActivity helpDesk = Robolectric.buildActivity(HelpDeskActivity.class).setup().get();
        helpDesk.findViewById(R.id.add_ticket_button).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the type dialog is the scheduling type.
        dialog.getListView().performItemClick(null, 1, 1);
        idle();
        Intent opened = shadowOf(helpDesk).getNextStartedActivity();
        // The address is opened with an ACTION_VIEW intent carrying it as the data URI.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1:8080/agenda", opened.getDataString());
    }

    /** A failed upload leaves the list and says so; a failed send stops loading and says so; neither is tried again. */
    @Test
    public void aFailedUploadOrSendStopsAndSaysSo() throws Exception {
        Activity creator = newTicketActivity();
        pick(creator, R.id.topic_spinner, 0);
        pick(creator, R.id.subject_spinner, 1);
        ((EditText) creator.findViewById(R.id.message_edit_text)).setText("O pagamento não chegou.");
        // The backend stops only after topic, subject and message are filled, so the validations
        // pass and only the upload and the send fail.
        backend.stop();
        int shown = ShadowToast.shownToastCount();
        attachPhoto(creator);
        assertEquals(connectionError(), nextToast(shown));
        // The failed attachment is taken off the list, so the counter reads 0.
        assertEquals("0", ((TextView) creator.findViewById(R.id.attachments_counter_text_view)).getText().toString());

        shown = ShadowToast.shownToastCount();
        creator.findViewById(R.id.send_button).performClick(); // no upload holds it back
        assertEquals(connectionError(), nextToast(shown));
        assertEquals(View.GONE, creator.findViewById(R.id.loader).getVisibility());
        // After a failed send the button is enabled again and the screen stays open, so the user
        // can send again.
        assertTrue(creator.findViewById(R.id.send_button).isEnabled());
        assertFalse(creator.isFinishing());

        Intent reply = new Intent().putExtra(ReplyTicketMessageCreationActivity.EXTRA_TICKET,
                GsonHelper.getInstance().toJson(ticket("1", "Outros")));
        // The reply screen is built from the ticket extra alone while the backend is still down.
        Activity replier = Robolectric.buildActivity(ReplyTicketMessageCreationActivity.class, reply).setup().get();
        ((EditText) replier.findViewById(R.id.message_edit_text)).setText("Segue o comprovante.");
        shown = ShadowToast.shownToastCount();
        replier.findViewById(R.id.send_button).performClick();
        assertEquals(connectionError(), nextToast(shown));
        assertEquals(View.GONE, replier.findViewById(R.id.loader).getVisibility());
        assertFalse(replier.isFinishing());
    }

    /** An attachment removed after its upload, whose deletion the help desk refuses, is asked for once. */
    @Test
    public void aRefusedRemovalIsAskedOnce() throws Exception {
        // Counts the DELETE requests that reach the backend for the uploaded token.
        AtomicInteger deletions = new AtomicInteger();
        com.google.gson.JsonObject upload = new com.google.gson.JsonObject();
        upload.addProperty("token", "t1");
        // Every upload on this route answers with token t1, and every deletion fails with
        // NOT_FOUND.
        backend.post("refusing/uploads", r -> Backend.Answer.ok(null, upload));
        backend.delete("refusing/uploads/{token}", r -> {
            deletions.incrementAndGet();
            throw new Backend.Fail(Backend.NOT_FOUND, "No upload with token " + r.p("token"));
        });
        // Points the Zendesk SDK config at the local backend's 'refusing/' prefix, so uploads and
        // deletions from the creator reach the two routes above.
        ZendeskConfig.INSTANCE.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + backend.getPort() + "/refusing/", null, null);
        Activity creator = newTicketActivity();
        attachPhoto(creator);
        waitUploaded(creator);
        ((AttachmentListView) creator.findViewById(R.id.attachment_list_view)).removeAttachmentAtPosition(0);
        TestServers.waitUntil(() -> deletions.get() > 0);
        // Two rounds of sleeping and idling give any retry time to be scheduled and run, and the
        // count must still be one.
        Thread.sleep(500);
        idle();
        Thread.sleep(500);
        idle();
        assertEquals(1, deletions.get());
    }

    /** A message whose author is unknown shows its own text; a row made again for a message without a picture shows no earlier picture. */
    @Test
    public void messageRowsShowTheirOwnAuthor() throws Exception {
        // Creates a request on the backend, so the details screen for id '1' has something to
        // load.
        TestServers.http(backend, "POST", "zendesk/requests", "{\"subject\":\"Outros\",\"description\":\"Oi\"}");
        Intent open = new Intent().putExtra(TicketDetailsActivity.EXTRA_TICKET, GsonHelper.getInstance().toJson(ticket("1", "Outros")));
        TicketDetailsActivity details = Robolectric.buildActivity(TicketDetailsActivity.class, open).setup().get();
        // Waits for the screen's own load to end, so it cannot overwrite the tickets that
        // showTicket shows next.
        TestServers.waitUntil(() -> details.findViewById(R.id.loader).getVisibility() == View.GONE);

        TicketUser agent = new TicketUser();
        agent.setName("Suporte");
        agent.setAgent(true);
        Ticket ticket = ticket("1", "Outros");
        // The second message has no user, and its row must still show its own body.
        ticket.setMessageList(Arrays.asList(message("Bom dia.", agent), message("Mensagem sem autor", null)));
        details.showTicket(ticket);
        idle();
        assertTrue(texts(root(details)).toString(), texts(root(details)).contains("Mensagem sem autor"));

        // A 4x4 PNG in a temporary file gives the agent a picture URL that loads from local disk.
        File picture = File.createTempFile("suporte", ".png");
        ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        agent.setPictureUrl(picture.toURI().toString());
        TicketUser worker = new TicketUser();
        worker.setName("João Silva");
        // A message with a picture and then one without makes the list bind the same row again,
        // and that row must drop the earlier picture.
        ticket.setMessageList(Collections.singletonList(message("Com foto.", agent)));
        details.showTicket(ticket);
        idle();
        ticket.setMessageList(Collections.singletonList(message("Sem foto.", worker)));
        details.showTicket(ticket);
        idle();
        // Sleeping and then idling lets a picture load that is still running finish, so a late
        // load that would bring the old picture back is covered.
        Thread.sleep(500);
        idle();
        // With no picture, the row shows the initials of the worker's two-word name.
        assertTrue(texts(root(details)).contains("JS"));
        assertEquals(null, ((android.widget.ImageView) details.findViewById(R.id.picture_image_view)).getDrawable());
    }

    @Test
    public void statusesMapToTheirSections() {
        assertEquals("new,open,pending,hold", android.text.TextUtils.join(",", HelpDeskSection.OPEN_TICKET.getStatuses()));
        assertEquals("closed,solved", android.text.TextUtils.join(",", HelpDeskSection.CLOSED_TICKETS.getStatuses()));
        // fromRawValue accepts the upper-case 'HOLD' and falls back to OPEN for an unknown value.
        assertEquals(Ticket.Status.HOLD, Ticket.Status.fromRawValue("HOLD"));
        // PENDING is labeled open and SOLVED closed, matching the sections their raw values belong
        // to.
        assertEquals(R.string.status_open, Ticket.Status.PENDING.getLabelResId());
        assertEquals(R.string.status_closed, Ticket.Status.SOLVED.getLabelResId());
        assertEquals(Ticket.Status.OPEN, Ticket.Status.fromRawValue("unknown"));
    }

    @Test
    public void sendIsRefusedWhileAFieldIsEmptyOrAnUploadPends() {
        Activity creator = newTicketActivity();
        View send = creator.findViewById(R.id.send_button);

        ((EditText) creator.findViewById(R.id.message_edit_text)).setText("Oi");
        // Each click shows the first unmet condition. With a message but no topic, the topic comes
        // first.
        send.performClick();
        assertEquals("Escolha um tópico.", ShadowToast.getTextOfLatestToast());
        pick(creator, R.id.topic_spinner, 0);
        // The subject row appears once a topic with subjects is picked.
        assertEquals(View.VISIBLE, creator.findViewById(R.id.subject_container).getVisibility());
        send.performClick();
        assertEquals("Escolha um assunto.", ShadowToast.getTextOfLatestToast());

        pick(creator, R.id.topic_spinner, 1); // a topic without subjects needs none
        assertEquals(View.GONE, creator.findViewById(R.id.subject_container).getVisibility());
        ((EditText) creator.findViewById(R.id.message_edit_text)).setText(" ");
        send.performClick();
        assertEquals("Escreva a sua mensagem.", ShadowToast.getTextOfLatestToast());

        ((EditText) creator.findViewById(R.id.message_edit_text)).setText("Oi");
        attachPhoto(creator); // its upload answers only when the main looper runs
        // The main looper is not idled after attaching, so the upload is still pending when send
        // is clicked.
        send.performClick();
        assertEquals("Aguarde o envio dos anexos.", ShadowToast.getTextOfLatestToast());
        assertFalse(creator.isFinishing());
    }

    @Test
    public void aTicketIsReadOnceOpenedAfterItsLastUpdate() {
        Ticket ticket = new Ticket();
        // Read means opened after the last public update: with the update at 5000, an opening at
        // 4000 leaves the ticket unread and one at 6000 makes it read.
        ticket.setCreatedAt(new Date(1000));
        ticket.setPublicUpdatedAt(new Date(5000));
        ticket.setCommentCount(2);
        assertFalse(ticket.isRead());
        ticket.setLastTimeOpened(new Date(4000));
        assertFalse(ticket.isRead());
        ticket.setLastTimeOpened(new Date(6000));
        assertTrue(ticket.isRead());
        // Never opened, the ticket is unread with two comments but read with one.
        ticket.setLastTimeOpened(null);
        ticket.setCommentCount(1);
        assertTrue(ticket.isRead());
    }
}
