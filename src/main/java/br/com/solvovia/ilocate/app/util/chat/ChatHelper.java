package br.com.solvovia.ilocate.app.util.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.Request;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.attendance.ticket.details.navigator.TicketDetailsActivity;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

/**
 * The support chat: a help desk conversation (a Zendesk request) opened on the ticket screen,
 * where the worker reads and replies. The chat stays open until support solves or closes it.
 */
public class ChatHelper {

    private static final ChatHelper instance = new ChatHelper();
    private static final String PREFERENCES = "chat";
    private static final String KEY_REQUEST_ID = "requestId";

    private Context context;

    public static ChatHelper shared() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The answer of the check started here counts from the next call on. */
    public boolean isChatOpen() {
        forgetChatIfEnded();
        return chatRequestId() != null;
    }

    /** Opens the chat, starting one when none is open. */
    public void showChat(Context context) {
        showChat(context, context.getString(R.string.chat_notes,
                String.valueOf(SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId())));
    }

    /**
     * Opens the chat; a new one starts with the notes as its first message, which support reads
     * first.
     */
    public void showChat(final Context context, String notes) {
        if (chatRequestId() != null) {
            open(context, chatRequestId());
            return;
        }
        CreateRequest request = new CreateRequest();
        request.setSubject(context.getString(R.string.chat));
        request.setDescription(notes);
        ZendeskConfig.INSTANCE.provider().requestProvider().createRequest(request, new ZendeskCallback<CreateRequest>() {
            @Override
            public void onSuccess(CreateRequest created) {
                preferences().edit().putString(KEY_REQUEST_ID, created.getId()).apply();
                open(context, created.getId());
            }

            @Override
            public void onError(ErrorResponse error) {
                android.widget.Toast.makeText(context, R.string.connection_error, android.widget.Toast.LENGTH_LONG).show();
            }
        });
    }

    private void open(Context context, String requestId) {
        Ticket ticket = new Ticket();
        ticket.setRequestId(requestId);
        ticket.setSubject(context.getString(R.string.chat));
        ticket.setStatus(Ticket.Status.OPEN);
        Intent intent = new Intent(context, TicketDetailsActivity.class);
        intent.putExtra(TicketDetailsActivity.EXTRA_TICKET, GsonHelper.getInstance().toJson(ticket));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A chat that support solved or closed is over. */
    private void forgetChatIfEnded() {
        final String requestId = chatRequestId();
        if (requestId == null) {
            return;
        }
        ZendeskConfig.INSTANCE.provider().requestProvider().getRequests("solved,closed", new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(List<Request> requests) {
                for (Request request : requests) {
                    if (requestId.equals(request.getId())) {
                        preferences().edit().remove(KEY_REQUEST_ID).apply();
                    }
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                // checked again on the next start
            }
        });
    }

    private String chatRequestId() {
        return preferences().getString(KEY_REQUEST_ID, null);
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
