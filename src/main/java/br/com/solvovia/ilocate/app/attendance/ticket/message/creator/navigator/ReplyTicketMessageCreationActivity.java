package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator;

import android.os.Bundle;

import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.presenter.ITicketMessageCreationPresenter;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.presenter.ReplyTicketMessageCreationPresenter;
import br.com.solvovia.ilocate.app.util.GsonHelper;

/**
 * {@link ReplyTicketMessageCreationActivity} extends {@link TicketMessageCreationActivity} and is responsible
 * for replying to Ticket requests that are already opened.
 * <p/>
 * When replying to an existing Ticket it's necessary to supply both the requestId and the request subject
 */
public class ReplyTicketMessageCreationActivity extends TicketMessageCreationActivity implements IReplyTicketMessageCreationNavigator {
    public static final String EXTRA_TICKET = "ReplyTicketMessageCreationActivity.EXTRA_TICKET";
    private Ticket mTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ticket arrives as a JSON string. Without this extra, mTicket stays null and both
        // getters return null.
        if (getIntent().hasExtra(EXTRA_TICKET)) {
            mTicket = GsonHelper.getInstance().parseString(getIntent().getStringExtra(EXTRA_TICKET), Ticket.class);
        }

        // Created after parsing, because the presenter constructor reads the subject through
        // getSubject.
        ITicketMessageCreationPresenter presenter = new ReplyTicketMessageCreationPresenter(ticketMessageCreatorFragment, this);
        ticketMessageCreatorFragment.setPresenter(presenter);
    }

    @Override
    public String getRequestId() {
        return mTicket != null ? mTicket.getRequestId() : null;
    }

    @Override
    public String getSubject() {
        return mTicket != null ? mTicket.getSubject() : null;
    }
}
