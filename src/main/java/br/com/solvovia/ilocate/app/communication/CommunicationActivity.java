package br.com.solvovia.ilocate.app.communication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.mqtt2.MqttManager;
import br.com.solvovia.ilocate.app.controller.transport.TransportFacade;
import br.com.solvovia.ilocate.app.controller.transport.TransportListener;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.model.communication.ActionMessage;
import br.com.solvovia.ilocate.app.model.communication.CustomDialogMessage;
import br.com.solvovia.ilocate.app.model.communication.DialogMessage;
import br.com.solvovia.ilocate.app.model.communication.InboxMessage;
import br.com.solvovia.ilocate.app.model.communication.Selectable;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base das telas da inbox: toolbar com voltar, um container de conteúdo, a exibição de uma
 * mensagem e o envio das respostas aos botões (OnDispatchActionListener).
 */
public class CommunicationActivity extends AppCompatActivity implements OnDispatchActionListener {

    private static final String CONTENT_TAG = "inboxcontent";
    private static final String CONFIRMATION_TAG = "confirmation";

    /**
     * Último bundle cuja "action" já foi despachada, para que um novo showContent do mesmo bundle
     * não pergunte de novo.
     */
    private Bundle dispatchedBundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication);

        Toolbar toolbar = (Toolbar) findViewById(R.id.communication_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.inbox);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Set after setSupportActionBar, which installs its own navigation listener.
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
    }

    protected void setFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.communication_content, fragment, tag)
                .commit();
    }

    /**
     * Exibe a mensagem do bundle (chave "inbox") e a marca como lida. Quando o bundle também traz
     * "action" (botão de ação da notificação, com o botão em "selection"), a resposta é
     * despachada como se o botão tivesse sido tocado na tela.
     */
    protected void showContent(Bundle bundle) {
        InboxMessage inboxMessage = bundle != null ? (InboxMessage) bundle.getSerializable("inbox") : null;
        if (inboxMessage == null || inboxMessage.getMessage() == null) {
            Toast.makeText(this, R.string.inbox_message_unavailable, Toast.LENGTH_SHORT).show();
            if (getSupportFragmentManager().findFragmentById(R.id.communication_content) == null) finish();
            return;
        }

        // A message coming from a notification is a copy made when it arrived; the stored row
        // knows whether it was read or answered since.
        syncWithStored(inboxMessage);
        markAsRead(inboxMessage, bundle);

        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentById(R.id.communication_content);
        boolean sameContent = current instanceof InboxContentFragment
                && ((InboxContentFragment) current).getInboxMessage() != null
                && ((InboxContentFragment) current).getInboxMessage().getId() == inboxMessage.getId();
        if (sameContent) {
            ((InboxContentFragment) current).update(inboxMessage);
        } else {
            FragmentTransaction transaction = fm.beginTransaction()
                    .replace(R.id.communication_content, InboxContentFragment.newInstance(inboxMessage), CONTENT_TAG);
            // Back from a message returns to the list; a message shown alone just closes.
            if (current != null && !(current instanceof InboxContentFragment)) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        }

        ActionMessage action = (ActionMessage) bundle.getSerializable("action");
        if (action != null && bundle != dispatchedBundle) {
            dispatchedBundle = bundle;
            onDispatch(inboxMessage, inboxMessage.getMessage(),
                    (Selectable) bundle.getSerializable("selection"), action);
        }
    }

    /**
     * Marca como lida: salva, decrementa o contador de não lidas e atualiza as notificações.
     * Mensagens já lidas não mudam nada (a lista chama isto para as expiradas a cada carga).
     */
    protected void markAsRead(InboxMessage inboxMessage, Bundle bundle) {
        if (inboxMessage == null || Boolean.TRUE.equals(inboxMessage.getVisualized())) return;

        inboxMessage.setVisualized(true);
        // Id 0: never stored, so never counted as unread either.
        if (inboxMessage.getId() == 0L) return;

        SharedPreferencesManager.shared().saveInboxMessage(inboxMessage);
        if (SharedPreferencesManager.shared().getUnreadInboxMessagesCount() > 0) {
            SharedPreferencesManager.shared().decrementAndGetInboxMessagesCount();
        }
        InboxNotificationManager.getInstance().cancel(inboxMessage, this);
        InboxNotificationManager.getInstance().updateSummary(this);
    }

    /**
     * Botão tocado: sem ação, fecha a mensagem; com ação, pede confirmação
     * (ConfirmationFragment, que chama onConfirm no "Sim").
     */
    @Override
    public void onDispatch(InboxMessage inboxMessage, DialogMessage dialog, Selectable selection, ActionMessage action) {
        if (action == null) {
            closeContent();
            return;
        }

        DialogMessage target = dialog != null ? dialog : (inboxMessage != null ? inboxMessage.getMessage() : null);
        if (target == null) return;
        if (target.isAnswered()) {
            Toast.makeText(this, R.string.inbox_already_answered, Toast.LENGTH_SHORT).show();
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved() || fm.findFragmentByTag(CONFIRMATION_TAG) != null) return;

        String text = selection instanceof CustomDialogMessage.Button
                ? ((CustomDialogMessage.Button) selection).getText() : null;

        // Keys read by ConfirmationFragment ("selectable", not "selection").
        Bundle args = new Bundle();
        args.putString("msg", text != null ? getString(R.string.inbox_confirm_answer, text)
                : getString(R.string.inbox_confirm_answer_default));
        args.putSerializable("dialog", target);
        args.putSerializable("selectable", selection);
        args.putSerializable("action", action);
        args.putSerializable("inbox", inboxMessage);

        ConfirmationFragment confirmation = new ConfirmationFragment();
        confirmation.setArguments(args);
        confirmation.show(fm, CONFIRMATION_TAG);
    }

    /**
     * Envia a resposta (api/worker/&lt;id&gt;/inbox/response). Só depois do envio o botão fica
     * selecionado, a mensagem respondida e salva.
     */
    @Override
    public void onConfirm(InboxMessage inboxMessage, DialogMessage dialog, Selectable selection, ActionMessage action) {
        if (action == null) return;

        DialogMessage target = inboxMessage != null && inboxMessage.getMessage() != null
                ? inboxMessage.getMessage() : dialog;
        if (target == null) return;
        if (target.isAnswered()) {
            Toast.makeText(this, R.string.inbox_already_answered, Toast.LENGTH_SHORT).show();
            return;
        }

        // sendCommunicationResponse builds the topic from the logged-in worker's id.
        LoginRequest login = SharedPreferencesManager.shared().getLoginBean();
        if (login == null || login.getData() == null || login.getData().getWorkerId() == null) {
            Toast.makeText(this, R.string.inbox_answer_error, Toast.LENGTH_LONG).show();
            return;
        }

        Selectable choice = findSelection(target, selection, action);
        boolean connected = MqttManager.isConnected();

        TransportFacade.sendCommunicationResponse(target, action,
                new ResponseListener(this, inboxMessage, target, choice), getApplicationContext());

        // Without MQTT nothing is sent and the listener is never called (there is no HTTP route).
        if (!connected) {
            Toast.makeText(this, R.string.inbox_answer_error, Toast.LENGTH_LONG).show();
        }
    }

    private void closeContent() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) fm.popBackStack();
        else finish();
    }

    private void refreshContent(InboxMessage inboxMessage) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(CONTENT_TAG);
        if (f instanceof InboxContentFragment && ((InboxContentFragment) f).getInboxMessage() != null
                && ((InboxContentFragment) f).getInboxMessage().getId() == inboxMessage.getId()) {
            ((InboxContentFragment) f).update(inboxMessage);
        }
    }

    /**
     * O botão da própria mensagem que corresponde à escolha: o mesmo objeto, ou o de mesma ação.
     */
    private static Selectable findSelection(DialogMessage dialog, Selectable selection, ActionMessage action) {
        if (dialog instanceof CustomDialogMessage) {
            List<CustomDialogMessage.Button> buttons = ((CustomDialogMessage) dialog).getButtons();
            if (buttons != null) {
                for (CustomDialogMessage.Button button : buttons) {
                    if (button == selection) return button;
                }
                for (CustomDialogMessage.Button button : buttons) {
                    if (button.getAction() != null && button.getAction().getId() != null
                            && button.getAction().getId().equals(action.getId())) return button;
                }
            }
        }
        return selection;
    }

    private static void syncWithStored(InboxMessage inboxMessage) {
        if (inboxMessage.getId() == 0L) return;

        for (InboxMessage stored : SharedPreferencesManager.shared().getInboxMessages()) {
            if (stored.getId() == inboxMessage.getId()) {
                if (stored.getMessage() != null) inboxMessage.setMessage(stored.getValue(), stored.getType());
                inboxMessage.setVisualized(stored.getVisualized());
                return;
            }
        }
    }

    /**
     * Resultado do envio, tratado na thread principal (o MQTT responde na sua própria thread).
     */
    private static class ResponseListener implements TransportListener, Runnable {
        private final Context context;
        private final WeakReference<CommunicationActivity> activity;
        private final InboxMessage inboxMessage;
        private final DialogMessage dialog;
        private final Selectable selection;
        private volatile boolean sent;

        ResponseListener(CommunicationActivity activity, InboxMessage inboxMessage, DialogMessage dialog,
                Selectable selection) {
            this.context = activity.getApplicationContext();
            this.activity = new WeakReference<>(activity);
            this.inboxMessage = inboxMessage;
            this.dialog = dialog;
            this.selection = selection;
        }

        @Override
        public void onSuccess(Object response) {
            sent = true;
            new Handler(Looper.getMainLooper()).post(this);
        }

        @Override
        public void onError(Throwable error) {
            sent = false;
            new Handler(Looper.getMainLooper()).post(this);
        }

        @Override
        public void run() {
            if (!sent) {
                Toast.makeText(context, R.string.inbox_answer_error, Toast.LENGTH_LONG).show();
                return;
            }

            if (selection != null) selection.setSelected(true);
            dialog.setAnswered(true);
            if (inboxMessage != null && inboxMessage.getId() != 0L) {
                // saveInboxMessage unboxes visualized.
                if (inboxMessage.getVisualized() == null) inboxMessage.setVisualized(true);
                SharedPreferencesManager.shared().saveInboxMessage(inboxMessage);
            }
            Toast.makeText(context, R.string.inbox_answer_sent, Toast.LENGTH_SHORT).show();

            CommunicationActivity host = activity.get();
            if (host != null && !host.isFinishing() && inboxMessage != null) {
                host.refreshContent(inboxMessage);
            }
        }
    }

    /**
     * Routes the click to onBackPressed, so it behaves like the system Back key.
     */
    static class BackClickListener implements View.OnClickListener {
        final CommunicationActivity activity;

        BackClickListener(CommunicationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.onBackPressed();
        }
    }
}
