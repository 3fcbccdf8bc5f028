/*
 * Drives the help desk screen. On construction it hands the view every section, then routes the
 * new-ticket button one of two ways. When the cached app config holds a scheduling URL, it opens a
 * type-choice dialog whose answer picks online creation or scheduling; otherwise it goes straight
 * to the ticket creator. It registers itself as the creation callback, so a new ticket refreshes
 * every section.
 */
package br.com.solvovia.ilocate.app.attendance.helpdesk.presenter;

import br.com.solvovia.ilocate.app.attendance.helpdesk.interactor.HelpDeskInteractor;
import br.com.solvovia.ilocate.app.attendance.helpdesk.interactor.IHelpDeskInteractor;
import br.com.solvovia.ilocate.app.attendance.helpdesk.model.HelpDeskSection;
import br.com.solvovia.ilocate.app.attendance.helpdesk.navigator.IHelpDeskNavigator;
import br.com.solvovia.ilocate.app.attendance.helpdesk.view.IHelpDeskView;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

public class HelpDeskPresenter implements IHelpDeskPresenter, IHelpDeskNavigator.OnTicketCreatedCallback {

    private IHelpDeskView view;
    private IHelpDeskNavigator navigator;
    private IHelpDeskInteractor interactor = new HelpDeskInteractor();

    public HelpDeskPresenter(IHelpDeskView view, IHelpDeskNavigator navigator) {
        this.view = view;
        this.navigator = navigator;
        view.presentSections(HelpDeskSection.values());
    }

    @Override
    public void addNewTicketTapped() {
        if (showSchedulingAttendance()) {
            navigator.showNewTicketTypeDialog(Ticket.Type.values());
        } else {
            createNewTicket();
        }
    }

    /**
     * True only when every link from the cached app config down to the scheduling URL is present.
     * Any missing link, including no cached config at all, yields false, and the type dialog is
     * skipped.
     */
    private boolean showSchedulingAttendance() {
        final AppConfigsRequest appConfigsRequest = LocalCache.get().peekField(PreferenceKey.APP_CONFIG, AppConfigsRequest.class);
        return appConfigsRequest != null && appConfigsRequest.getData() != null
                && appConfigsRequest.getData().getServiceConfigs() != null
                && appConfigsRequest.getData().getServiceConfigs().getAttendanceConfigs() != null
                && appConfigsRequest.getData().getServiceConfigs().getAttendanceConfigs().getSchedulingUrl() != null;
    }

    private void createNewTicket() {
        // Passes itself as the callback so that ticketCreated runs once the ticket exists.
        navigator.showNewTicketCreator(this, interactor.getTopics());
    }

    @Override
    public void userChoosedNewTicketOfType(Ticket.Type type) {
        // Types other than ONLINE and SCHEDULING fall through and do nothing.
        switch (type) {
            case ONLINE:
                createNewTicket();
                break;
            case SCHEDULING:
                navigator.showAttendanceScheduling();
                break;
        }
    }

    @Override
    public void ticketCreated() {
        view.refreshAllSections();
    }
}
