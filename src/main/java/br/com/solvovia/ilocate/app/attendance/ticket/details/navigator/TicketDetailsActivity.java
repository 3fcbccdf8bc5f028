/*
 * Reads the ticket from its JSON extra, titles the screen with its subject and builds a presenter
 * that uses this activity as view and navigator. The presenter drives showTicket, setLoading and
 * showConnectionError. A tap on the reply row reaches replyTapped through the adapter delegate and
 * goes on to the presenter. showReply opens the reply screen for a result, sending the same ticket
 * as JSON, and keeps a callback that onActivityResult fires when a reply is sent. Callers must set
 * EXTRA_TICKET.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.details.navigator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.attendance.ticket.details.presenter.ITicketDetailsPresenter;
import br.com.solvovia.ilocate.app.attendance.ticket.details.presenter.TicketDetailsPresenter;
import br.com.solvovia.ilocate.app.attendance.ticket.details.view.ITicketDetailsView;
import br.com.solvovia.ilocate.app.attendance.ticket.details.view.adapter.TicketDetailsAdapter;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator.ReplyTicketMessageCreationActivity;
import br.com.solvovia.ilocate.app.model.AnalyticsScreen;
import br.com.solvovia.ilocate.app.util.AnalyticsSender;
import br.com.solvovia.ilocate.app.util.GsonHelper;

/**
 * One ticket with its messages; while it is open, the first row replies to it.
 */
public class TicketDetailsActivity extends AppCompatActivity implements ITicketDetailsView, ITicketDetailsNavigator, TicketDetailsAdapter.Delegate {

    /**
     * Holds the ticket as a JSON string; TicketsListFragment.showTicket fills it.
     */
    public static final String EXTRA_TICKET = "TicketDetailsActivity.EXTRA_TICKET";
    /**
     * The only request code here; onActivityResult checks it.
     */
    private static final int REQUEST_REPLY = 1;

    /**
     * Parsed once in onCreate. getTicket exposes it, and showReply serializes it again for the
     * reply screen.
     */
    private Ticket ticket;
    private ITicketDetailsPresenter presenter;
    private TicketDetailsAdapter adapter;
    private View loader;
    private OnTicketReplyCallback replyCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details);

        loader = findViewById(R.id.loader);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.messages_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This activity is passed both as the context and as the adapter's delegate for reply
        // taps.
        adapter = new TicketDetailsAdapter(this, this);
        recyclerView.setAdapter(adapter);

        // Read before the presenter, whose constructor fetches the comments at once.
        ticket = GsonHelper.getInstance().parseString(getIntent().getStringExtra(EXTRA_TICKET), Ticket.class);
        setTitle(ticket.getSubject());
        setPresenter(new TicketDetailsPresenter(this, this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsSender.sendScreenView(AnalyticsScreen.TicketDetails, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply that succeeded reaches the callback; a cancelled reply screen changes
        // nothing.
        if (requestCode == REQUEST_REPLY && resultCode == RESULT_OK && replyCallback != null) {
            replyCallback.ticketReplied();
        }
    }

    //region ITicketDetailsView
    @Override
    public void setPresenter(ITicketDetailsPresenter ticketDetailsPresenter) {
        presenter = ticketDetailsPresenter;
    }

    @Override
    public void showTicket(Ticket ticket) {
        // The adapter gets the ticket that the presenter passes in, which may differ from the
        // field parsed at start.
        adapter.setTicket(ticket);
    }

    @Override
    public void setLoading(boolean loading) {
        // GONE rather than INVISIBLE, so the hidden loader takes no space in the layout.
        loader.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showConnectionError() {
        Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
    }
    //endregion

    //region ITicketDetailsNavigator
    @Override
    public void showReply(OnTicketReplyCallback callback) {
        // Kept for onActivityResult; each call replaces the earlier callback.
        replyCallback = callback;
        Intent intent = new Intent(this, ReplyTicketMessageCreationActivity.class);
        // Sends the ticket as it was parsed in onCreate, not the one last shown through
        // showTicket.
        intent.putExtra(ReplyTicketMessageCreationActivity.EXTRA_TICKET, GsonHelper.getInstance().toJson(ticket));
        startActivityForResult(intent, REQUEST_REPLY);
    }

    @Override
    public Ticket getTicket() {
        return ticket;
    }
    //endregion

    @Override
    public void replyTapped() {
        // Called through TicketDetailsAdapter.Delegate and simply forwarded.
        presenter.replyButtonTapped();
    }
}
