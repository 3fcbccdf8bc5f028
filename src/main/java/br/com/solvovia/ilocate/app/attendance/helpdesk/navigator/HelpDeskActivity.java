/*
 * Puts a tab pager and a new-ticket button on screen, with this activity acting as both view and
 * navigator for the presenter. The presenter fills the pager through presentSections and
 * refreshAllSections. The add button and the type choice in the dialog only forward to the
 * presenter. showNewTicketCreator starts the creator for a result and stores a callback, and
 * onActivityResult fires that callback once a ticket has been sent. showAttendanceScheduling opens
 * the configured scheduling URL in an external viewer.
 */
package br.com.solvovia.ilocate.app.attendance.helpdesk.navigator;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.attendance.helpdesk.model.HelpDeskSection;
import br.com.solvovia.ilocate.app.attendance.helpdesk.presenter.HelpDeskPresenter;
import br.com.solvovia.ilocate.app.attendance.helpdesk.presenter.IHelpDeskPresenter;
import br.com.solvovia.ilocate.app.attendance.helpdesk.view.IHelpDeskView;
import br.com.solvovia.ilocate.app.attendance.helpdesk.view.adapter.HelpDeskPagerAdapter;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator.NewTicketMessageCreationActivity;
import br.com.solvovia.ilocate.app.model.AnalyticsScreen;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.TicketTopic;
import br.com.solvovia.ilocate.app.util.AnalyticsSender;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

/**
 * The help desk: one tab of tickets per section and the button that opens a new ticket.
 */
public class HelpDeskActivity extends AppCompatActivity implements IHelpDeskView, IHelpDeskNavigator {

    /**
     * The only request code this screen uses; onActivityResult checks it before calling the
     * callback.
     */
    private static final int REQUEST_NEW_TICKET = 1;

    private IHelpDeskPresenter presenter;
    private HelpDeskPagerAdapter pagerAdapter;
    /**
     * Set by showNewTicketCreator and never cleared, so a later successful result calls the most
     * recent callback. While it is null, results are ignored.
     */
    private IHelpDeskNavigator.OnTicketCreatedCallback ticketCreatedCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_desk);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter must exist before the presenter, whose constructor presents the sections.
        pagerAdapter = new HelpDeskPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);

        // The activity is passed twice, once as the view and once as the navigator.
        setPresenter(new HelpDeskPresenter(this, this));

        findViewById(R.id.add_ticket_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap goes to the presenter, which decides what to show next.
                presenter.addNewTicketTapped();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back from the ticket creator is counted as a new view of
        // the screen.
        AnalyticsSender.sendScreenView(AnalyticsScreen.Attendance, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled creator or any other request code leaves the sections untouched.
        if (requestCode == REQUEST_NEW_TICKET && resultCode == RESULT_OK && ticketCreatedCallback != null) {
            ticketCreatedCallback.ticketCreated();
        }
    }

    //region IHelpDeskView
    @Override
    public void setPresenter(IHelpDeskPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void presentSections(HelpDeskSection[] sections) {
        // Arrays.asList wraps the array as a fixed-size list backed by it; it does not copy it.
        pagerAdapter.setSections(Arrays.asList(sections));
    }

    @Override
    public void refreshAllSections() {
        pagerAdapter.refreshAllSection();
    }
    //endregion

    //region IHelpDeskNavigator
    @Override
    public void showAttendanceScheduling() {
        // Needs the app config cached with the whole path to the scheduling URL present, because
        // the chain below has no null checks.
        AppConfigsRequest configs = LocalCache.get().peekField(PreferenceKey.APP_CONFIG, AppConfigsRequest.class);
        String url = configs.getData().getServiceConfigs().getAttendanceConfigs().getSchedulingUrl();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void showNewTicketTypeDialog(final Ticket.Type[] ticketTypeList) {
        // Titles keep the order of ticketTypeList, so the dialog's which index maps straight back
        // to the chosen type.
        String[] titles = new String[ticketTypeList.length];
        for (int i = 0; i < ticketTypeList.length; i++) {
            titles[i] = ticketTypeList[i].getTitle(this);
        }
        new AlertDialog.Builder(this)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, tapping the second title passes ticketTypeList[1].
                        presenter.userChoosedNewTicketOfType(ticketTypeList[which]);
                    }
                })
                .show();
    }

    @Override
    public void showNewTicketCreator(OnTicketCreatedCallback callback, ArrayList<TicketTopic> ticketTopicList) {
        ticketCreatedCallback = callback;
        Intent intent = new Intent(this, NewTicketMessageCreationActivity.class);
        // Topics travel as a JSON string made by the shared Gson helper, because the Intent
        // carries no TicketTopic objects.
        intent.putExtra(NewTicketMessageCreationActivity.EXTRA_STRING_TOPICS, GsonHelper.getInstance().toJson(ticketTopicList));
        // The result code is checked in onActivityResult; the creator sets RESULT_OK from its
        // success dialog.
        startActivityForResult(intent, REQUEST_NEW_TICKET);
    }

    @Override
    public void showFAQ() {
        // No FAQ address is configured for the app.
    }
    //endregion
}
