/*
 * Defines the two help-desk ticket sections. Each pairs a title string resource, an empty-state
 * string resource and the ticket statuses it groups. Open covers new, open, pending and hold;
 * closed covers closed and solved. Text is resolved through a Context passed in, so the enum
 * itself holds only resource ids.
 */
package br.com.solvovia.ilocate.app.attendance.helpdesk.model;

import android.content.Context;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;

public enum HelpDeskSection {
    OPEN_TICKET(R.string.open_tickets, R.string.no_open_tickets, openStatuses()),
    CLOSED_TICKETS(R.string.closed_tickets, R.string.no_closed_tickets, closedStatuses());

    int titleRes;
    int emptyStateRes;
    Ticket.Status[] statuses;

    HelpDeskSection(int titleRes, int emptyStateRes, Ticket.Status[] statuses) {
        this.titleRes = titleRes;
        this.emptyStateRes = emptyStateRes;
        this.statuses = statuses;
    }

    static Ticket.Status[] openStatuses() {
        return new Ticket.Status[]{
                Ticket.Status.NEW,
                Ticket.Status.OPEN,
                Ticket.Status.PENDING,
                Ticket.Status.HOLD
        };
    }

    static Ticket.Status[] closedStatuses() {
        return new Ticket.Status[]{
                Ticket.Status.CLOSED,
                Ticket.Status.SOLVED
        };
    }

    /**
     * The string is looked up on every call, so it follows the given context's resources, such as
     * its locale.
     */
    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    public String getEmptyState(Context context) {
        return context.getString(emptyStateRes);
    }

    public Ticket.Status[] getStatuses() {
        return statuses;
    }
}
