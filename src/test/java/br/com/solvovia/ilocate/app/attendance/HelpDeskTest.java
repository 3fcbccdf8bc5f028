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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.attendance.helpdesk.interactor.HelpDeskInteractor;
import br.com.solvovia.ilocate.app.attendance.helpdesk.model.HelpDeskSection;
import br.com.solvovia.ilocate.app.attendance.helpdesk.navigator.HelpDeskActivity;
import br.com.solvovia.ilocate.app.attendance.ticket.details.navigator.TicketDetailsActivity;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator.NewTicketMessageCreationActivity;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator.ReplyTicketMessageCreationActivity;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.chat.ChatHelper;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;
import br.com.solvovia.ilocate.app.view.spinners.PlaceholderSpinner;
import localbackend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HelpDeskTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.startBackend();
        SharedPreferencesManager.shared().setLoginBean(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":101,\"workerName\":\"João Silva\"}}", LoginRequest.class));
        LocalCache.get().updateField(PreferenceKey.APP_CONFIG, GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"serviceConfigs\":{\"ATTENDANCE_CONFIGS\":\"{\\\"ticketTopics\\\":["
                        + "{\\\"name\\\":\\\"Pagamentos\\\",\\\"subjects\\\":[\\\"Valor incorreto\\\",\\\"Pagamento atrasado\\\"]},"
                        + "{\\\"name\\\":\\\"Outros\\\",\\\"subjects\\\":[]}]}\"}}}", AppConfigsRequest.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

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

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static Activity newTicketActivity() {
        Intent intent = new Intent().putExtra(NewTicketMessageCreationActivity.EXTRA_STRING_TOPICS,
                GsonHelper.getInstance().toJson(new HelpDeskInteractor().getTopics()));
        return Robolectric.buildActivity(NewTicketMessageCreationActivity.class, intent).setup().get();
    }

    private static void pick(Activity activity, int spinnerId, int position) {
        ((PlaceholderSpinner) activity.findViewById(spinnerId)).onItemClick(null, null, position, position);
    }

    /** Attach, camera, and the camera hands back a picture. */
    private static void attachPhoto(Activity activity) {
        activity.findViewById(R.id.attach_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /** Sends, and confirms the dialog that tells the help desk took it. */
    private static void sendAndConfirm(Activity activity) throws Exception {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.send_button).performClick();
        TestServers.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The new ticket's id at the help desk. */
    private String createTicket(String message) throws Exception {
        Activity creator = newTicketActivity();
        pick(creator, R.id.topic_spinner, 0);
        pick(creator, R.id.subject_spinner, 1);
        ((EditText) creator.findViewById(R.id.message_edit_text)).setText(message);
        attachPhoto(creator);
        TestServers.waitUntil(() -> creator.findViewById(R.id.loader).getVisibility() == View.GONE);
        sendAndConfirm(creator);
        return backend.getState().supportRequests.get(backend.getState().supportRequests.size() - 1).get("id").getAsString();
    }

    /** The help desk screen, once both its lists are loaded. */
    private static Activity helpDesk() throws Exception {
        Activity helpDesk = Robolectric.buildActivity(HelpDeskActivity.class).setup().get();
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
        assertTrue(shown.toString(), shown.contains("Pagamentos/Pagamento atrasado"));
        assertTrue(shown.contains("Novo"));
        assertTrue(shown.contains("Nenhum chamado fechado"));
        assertFalse(shown.contains("Nenhum chamado aberto"));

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
        TestServers.http(backend, "POST", "admin/helpdesk/comment", "{\"requestId\":\"" + id + "\",\"body\":\"Já corrigimos o valor.\"}");
        Activity helpDesk = helpDesk();
        ((View) withText(root(helpDesk), "Pagamentos/Pagamento atrasado").getParent().getParent()).performClick();
        Intent open = shadowOf(helpDesk).getNextStartedActivity();
        assertEquals(TicketDetailsActivity.class.getName(), open.getComponent().getClassName());

        Activity details = Robolectric.buildActivity(TicketDetailsActivity.class, open).setup().get();
        TestServers.waitUntil(() -> texts(root(details)).contains("Já corrigimos o valor."));
        List<String> shown = texts(root(details));
        assertTrue(shown.toString(), shown.contains("Responder"));
        assertTrue(shown.contains("Você"));
        assertTrue(shown.contains("Valor errado."));
        assertTrue(shown.contains("Suporte"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.attachments_container).getVisibility());

        withText(root(details), "Responder").performClick();
        Intent reply = shadowOf(details).getNextStartedActivityForResult().intent;
        Activity replier = Robolectric.buildActivity(ReplyTicketMessageCreationActivity.class, reply).setup().get();
        assertTrue(texts(root(replier)).contains("Pagamentos/Pagamento atrasado"));
        ((EditText) replier.findViewById(R.id.message_edit_text)).setText("Segue o comprovante.");
        sendAndConfirm(replier);
        shadowOf(details).receiveResult(reply, Activity.RESULT_OK, null);
        android.support.v7.widget.RecyclerView messages = details.findViewById(R.id.messages_recycler_view);
        TestServers.waitUntil(() -> {
            messages.scrollToPosition(messages.getAdapter().getItemCount() - 1); // the newest is last
            return texts(root(details)).contains("Segue o comprovante.");
        });
    }

    /** J17: the chat opens as a conversation with support, started with the notes. */
    @Test
    public void theChatStartsAConversationWithTheNotes() throws Exception {
        Activity helpDesk = Robolectric.buildActivity(HelpDeskActivity.class).setup().get();
        assertFalse(ChatHelper.shared().isChatOpen());
        ChatHelper.shared().showChat(helpDesk, "SOS - entrega 7");
        TestServers.waitUntil(ChatHelper.shared()::isChatOpen);

        Intent chat = shadowOf(helpDesk).getNextStartedActivity();
        Activity conversation = Robolectric.buildActivity(TicketDetailsActivity.class, chat).setup().get();
        TestServers.waitUntil(() -> texts(root(conversation)).contains("SOS - entrega 7"));
    }

    @Test
    public void statusesMapToTheirSections() {
        assertEquals("new,open,pending,hold", android.text.TextUtils.join(",", HelpDeskSection.OPEN_TICKET.getStatuses()));
        assertEquals("closed,solved", android.text.TextUtils.join(",", HelpDeskSection.CLOSED_TICKETS.getStatuses()));
        assertEquals(Ticket.Status.HOLD, Ticket.Status.fromRawValue("HOLD"));
        assertEquals(R.string.status_open, Ticket.Status.PENDING.getLabelResId());
        assertEquals(R.string.status_closed, Ticket.Status.SOLVED.getLabelResId());
        assertEquals(Ticket.Status.OPEN, Ticket.Status.fromRawValue("unknown"));
    }

    @Test
    public void sendIsRefusedWhileAFieldIsEmptyOrAnUploadPends() {
        Activity creator = newTicketActivity();
        View send = creator.findViewById(R.id.send_button);

        ((EditText) creator.findViewById(R.id.message_edit_text)).setText("Oi");
        send.performClick();
        assertEquals("Escolha um tópico.", ShadowToast.getTextOfLatestToast());
        pick(creator, R.id.topic_spinner, 0);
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
        send.performClick();
        assertEquals("Aguarde o envio dos anexos.", ShadowToast.getTextOfLatestToast());
        assertFalse(creator.isFinishing());
    }

    @Test
    public void aTicketIsReadOnceOpenedAfterItsLastUpdate() {
        Ticket ticket = new Ticket();
        ticket.setCreatedAt(new Date(1000));
        ticket.setPublicUpdatedAt(new Date(5000));
        ticket.setCommentCount(2);
        assertFalse(ticket.isRead());
        ticket.setLastTimeOpened(new Date(4000));
        assertFalse(ticket.isRead());
        ticket.setLastTimeOpened(new Date(6000));
        assertTrue(ticket.isRead());
        ticket.setLastTimeOpened(null);
        ticket.setCommentCount(1);
        assertTrue(ticket.isRead());
    }
}
