/*
 * Walks the SOS questionnaire for worker 101 and job 7 on a plain host activity against a local
 * backend. setUp presents it and waits for its first dialog. After that, choose() clicks a list
 * item in the newest dialog and shown() reads its visible texts. Both first run the main looper's
 * pending work, so each reads the dialog a choice has just opened. The second test follows one
 * option into the support chat. It then closes that chat through the backend's admin route.
 */
package br.com.solvovia.ilocate.app.sos.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.attendance.ticket.details.navigator.TicketDetailsActivity;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.chat.ChatHelper;
import localbackend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SOSPresenterTest {

    private Backend backend;
    /**
     * The host activity the questionnaire is shown over; the chat intent is later read from it.
     */
    private Activity job;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.startBackend();
        SharedPreferencesManager.shared().setLoginBean(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":101,\"workerName\":\"João Silva\"}}", LoginRequest.class));
        job = Robolectric.buildActivity(Activity.class).setup().get();
        // The chat text checked in the second test carries these two ids: "entregador 101, entrega
        // 7".
        new SOSPresenter(101L, 7L).presentOver(job);
        // The dialog appears asynchronously, so setUp polls for it before any test reads it.
        TestServers.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
    }

    @After
    public void tearDown() throws Exception {
        TestServers.stop(backend);
    }

    /**
     * Collects only visible views: a hidden ViewGroup is not entered, so its children are skipped
     * even when visible themselves.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static AlertDialog dialog() {
        // Always the newest dialog, so after a choice opens another step, that one is inspected.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> shown() {
        // Runs pending main-thread work first, so a dialog shown after the last action is already
        // on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return texts(dialog().getWindow().getDecorView());
    }

    private static void choose(int option) {
        // No row view is needed; the option index serves as both position and id.
        dialog().getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J18: a problem is chosen and the questionary ends with its advice. */
    @Test
    public void theQuestionaryIsWalkedToItsEnd() {
        // The first step shows the question and both problems.
        assertTrue(shown().containsAll(java.util.Arrays.asList("Qual é o problema?", "Cliente ausente", "Endereço não encontrado")));
        choose(0);
        List<String> advice = shown();
        assertTrue(advice.toString(), advice.contains("Cliente ausente"));
        // Choosing problem 0 shows its title and then, as the second visible text, its advice.
        assertTrue(advice.get(1).startsWith("Aguarde 10 minutos"));
        // Kept so its state can still be checked after the positive button is clicked.
        Dialog last = dialog();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Entendi", ((AlertDialog) last).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The final step's button reads "Entendi", and clicking it closes the dialog.
        assertFalse(last.isShowing());
    }

    /** J17, J18: the chat started from the questionary has the job's notes; once support solves it, it is over. */
    @Test
    public void anOptionLeadsToTheNextStepOrToTheChatWithTheJobsNotesUntilSupportSolvesIt() throws Exception {
        // Problem 1 leads to a further step rather than advice; its option 0 is "Falar com o
        // suporte", which opens the chat.
        choose(1);
        assertTrue(shown().containsAll(java.util.Arrays.asList("Endereço não encontrado", "Falar com o suporte")));
        choose(0);
        TestServers.waitUntil(ChatHelper.shared()::isChatOpen);

        // The chat screen is opened from the host activity, so its intent is recorded there.
        Intent chat = shadowOf(job).getNextStartedActivity();
        assertEquals(TicketDetailsActivity.class.getName(), chat.getComponent().getClassName());
        Activity conversation = Robolectric.buildActivity(TicketDetailsActivity.class, chat).setup().get();
        // The first message is built from the worker id, the job id and the labels of both
        // choices.
        TestServers.waitUntil(() -> texts(conversation.getWindow().getDecorView())
                .contains("SOS - entregador 101, entrega 7: Endereço não encontrado - Falar com o suporte"));

        // Marking request "1" solved on the backend's admin route must make the app close the
        // chat.
        TestServers.http(backend, "POST", "admin/helpdesk/status", "{\"requestId\":\"1\",\"status\":\"solved\"}");
        TestServers.waitUntil(() -> !ChatHelper.shared().isChatOpen());
    }
}
