package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator;

import android.os.Bundle;

import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.presenter.ITicketMessageCreationPresenter;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.presenter.NewTicketMessageCreationPresenter;
import br.com.solvovia.ilocate.app.model.TicketTopic;
import br.com.solvovia.ilocate.app.util.GsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link NewTicketMessageCreationActivity} extends {@link TicketMessageCreationActivity} and is responsible
 * for creating a new Ticket request.
 * <p/>
 * Besides the message and attachments, when creating a new Ticket message it's necessary to
 * enter the desired topic/subject.
 */
public class NewTicketMessageCreationActivity extends TicketMessageCreationActivity implements INewTicketMessageCreationNavigator {
    public static final String EXTRA_STRING_TOPICS = "NewTicketMessageCreationActivity.EXTRA_STRING_TOPICS";
    private List<TicketTopic> topics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Topics arrive as a JSON array string. Without this extra, topics stays null and
        // getTopics returns null.
        if (getIntent().hasExtra(EXTRA_STRING_TOPICS)) {
            String topicsString = getIntent().getStringExtra(EXTRA_STRING_TOPICS);
            TicketTopic[] topicsArray = GsonHelper.getInstance().parseString(topicsString, TicketTopic[].class);
            topics = new ArrayList<>(Arrays.asList(topicsArray));
        }
        // The presenter is built only after topics are parsed, because its constructor reads them
        // through getTopics to fill the view.
        ITicketMessageCreationPresenter presenter = new NewTicketMessageCreationPresenter(ticketMessageCreatorFragment, this);
        ticketMessageCreatorFragment.setPresenter(presenter);
    }

    @Override
    public List<TicketTopic> getTopics() {
        return topics;
    }
}
