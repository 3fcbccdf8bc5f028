package br.com.solvovia.ilocate.app.attendance.ticket.list.view;

import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;

import java.util.List;

public interface ITicketListView {
    void setEmptyStateText(String text);

    void setEmptyStateVisible(boolean isVisible);
    void showTickets(List<Ticket> tickets);

    /**
     * Turned on when a fetch starts and off when its response or its failure arrives.
     */
    void setLoading(boolean loading);

    void showConnectionError();
}
