/*
 * Builds the list, its presenter and its adapter in onCreateView, with this fragment as both view
 * and navigator. The presenter then drives loading, the ticket list and the empty state through
 * the view methods. Taps go through the adapter to the presenter and come back as showTicket,
 * which opens the details screen with the ticket as JSON. setStatus and setEmptyStateText can be
 * called before the view exists, while askToRefresh does nothing until then.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.list.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.attendance.ticket.details.navigator.TicketDetailsActivity;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;
import br.com.solvovia.ilocate.app.attendance.ticket.list.navigator.ITicketListNavigator;
import br.com.solvovia.ilocate.app.attendance.ticket.list.presenter.ITicketListPresenter;
import br.com.solvovia.ilocate.app.attendance.ticket.list.presenter.TicketListPresenter;
import br.com.solvovia.ilocate.app.attendance.ticket.list.view.adapter.TicketListAdapter;
import br.com.solvovia.ilocate.app.util.GsonHelper;

/**
 * One help desk tab: the tickets of the given statuses. The status and empty text are set before
 * the view exists, so they are kept here and applied when it is made.
 */
public class TicketsListFragment extends Fragment implements ITicketListView, ITicketListNavigator {

    /**
     * Set by the host through setStatus and returned as it stands by getStatus.
     */
    private Ticket.Status[] status;
    private String emptyStateText;

    private ITicketListPresenter presenter;
    private TicketListAdapter adapter;
    private TextView emptyStateTextView;
    private View loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tickets_list, container, false);
        emptyStateTextView = (TextView) view.findViewById(R.id.empty_state_text_view);
        emptyStateTextView.setText(emptyStateText);
        // Starts hidden, whatever the text, until setEmptyStateVisible shows it.
        emptyStateTextView.setVisibility(View.GONE);
        loader = view.findViewById(R.id.loader);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.tickets_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // A new presenter is made each time the view is made, for example when the tab comes back
        // from the back stack, so it always belongs to the current views.
        presenter = new TicketListPresenter(this, this);
        adapter = new TicketListAdapter(getContext(), presenter);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * A tab not made yet loads on its own when it is.
     */
    public void askToRefresh() {
        // The presenter is null before the first onCreateView.
        if (presenter != null) {
            presenter.refreshTickets();
        }
    }

    //region ITicketListView
    @Override
    public void setEmptyStateText(String text) {
        emptyStateText = text;
        if (emptyStateTextView != null) {
            emptyStateTextView.setText(text);
        }
    }

    @Override
    public void setEmptyStateVisible(boolean isVisible) {
        // Needs the view to exist, because emptyStateTextView is set only in onCreateView.
        emptyStateTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showTickets(List<Ticket> tickets) {
        // The adapter also got the presenter when it was made.
        adapter.setTickets(tickets);
    }

    @Override
    public void setLoading(boolean loading) {
        // Like the empty text, this needs onCreateView to have run.
        loader.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showConnectionError() {
        // The view's context, since the failure may arrive after the fragment has left its screen.
        Toast.makeText(loader.getContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
    }
    //endregion

    //region ITicketListNavigator
    @Override
    public void showTicket(Ticket ticket) {
        Intent intent = new Intent(getActivity(), TicketDetailsActivity.class);
        // The ticket goes across as JSON under TicketDetailsActivity.EXTRA_TICKET, and that
        // activity parses it back.
        intent.putExtra(TicketDetailsActivity.EXTRA_TICKET, GsonHelper.getInstance().toJson(ticket));
        startActivity(intent);
    }

    @Override
    public Ticket.Status[] getStatus() {
        return status;
    }

    /**
     * Can be called before onCreateView, because only the field is written.
     */
    @Override
    public void setStatus(Ticket.Status[] value) {
        status = value;
    }
    //endregion
}
