/*
 * Loads support requests through the Zendesk SDK, converts them into Ticket objects and hands them
 * to the presenter, while keeping a local record of when each ticket was last opened. The read
 * list is loaded from LocalCache once, in the constructor. It is merged into every fetched ticket
 * by request id and written back to the cache each time a ticket is marked as read. Results and
 * errors reach the presenter through handleTicketListResponse and handleTicketListError.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.list.interactor;

import android.text.TextUtils;

import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;
import br.com.solvovia.ilocate.app.attendance.ticket.list.presenter.ITicketListPresenter;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

import com.crashlytics.android.Crashlytics;
import com.zendesk.sdk.model.request.Request;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TicketListInteractor implements ITicketListInteractor {
    /**
     * Shared cache holding the array of read tickets under READ_TICKETS.
     */
    private LocalCache LOCAL_CACHE = LocalCache.get();
    private ITicketListPresenter presenter;
    /**
     * In-memory copy of the tickets marked as read, used as the source of lastTimeOpened for
     * fetched tickets; markTicketAsRead replaces any entry with the same request id.
     */
    private List<Ticket> readTicketList;

    public TicketListInteractor(ITicketListPresenter presenter) {
        this.presenter = presenter;
        fetchReadTickets();
    }

    /**
     * Copies the cached array into a mutable list so markTicketAsRead can add and remove entries;
     * with nothing cached, the list starts empty.
     */
    private void fetchReadTickets() {
        Ticket[] readTickets = LOCAL_CACHE.peekField(PreferenceKey.READ_TICKETS, Ticket[].class);

        if (readTickets != null) {
            readTicketList = new ArrayList<>(Arrays.asList(readTickets));
        } else {
            readTicketList = new ArrayList<>();
        }
    }

    @Override
    public void requestTickets(final Ticket.Status[] status) {

        // The statuses are sent as one string, with each status's toString value joined by commas.
        String statusString = TextUtils.join(",", status);

        RequestProvider provider = ZendeskConfig.INSTANCE.provider().requestProvider();
        provider.getRequests(statusString, new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(List<Request> requests) {
                // If converting any request fails, the exception is logged and the presenter
                // receives neither a response nor an error call.
                try {
                    List<Ticket> ticketList = new ArrayList<>();

                    for (Request request : requests) {
                        Ticket ticket = ticketFromZendeskRequest(request);

                        for (Ticket readTicket : readTicketList) {
                            if (readTicket.getRequestId().equals(ticket.getRequestId())) {
                                ticket.setLastTimeOpened(readTicket.getLastTimeOpened());
                                break;
                            }
                        }

                        ticketList.add(ticket);
                    }

                    presenter.handleTicketListResponse(ticketList);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                presenter.handleTicketListError();
            }
        });
    }

    /**
     * Copies the SDK request's fields onto a new Ticket, maps the raw status through
     * Status.fromRawValue, and leaves the comment count at the Ticket default when the request has
     * none.
     */
    private Ticket ticketFromZendeskRequest(Request request) {
        Ticket ticket = new Ticket();
        ticket.setSubject(request.getSubject());
        ticket.setDescription(request.getDescription());
        ticket.setStatus(Ticket.Status.fromRawValue(request.getStatus()));
        ticket.setCreatedAt(request.getCreatedAt());
        ticket.setPublicUpdatedAt(request.getPublicUpdatedAt());
        if (request.getCommentCount() != null) {
            ticket.setCommentCount(request.getCommentCount());
        }
        ticket.setRequestId(request.getId());

        for (Ticket readTicket : readTicketList) {
            if (readTicket.getRequestId().equals(ticket.getRequestId())) {
                ticket.setLastTimeOpened(readTicket.getLastTimeOpened());
                break;
            }
        }

        return ticket;
    }

    /**
     * Drops any earlier entry with the same request id, stamps the ticket with the current time
     * and appends it, then writes the whole list back to the cache. A ticket opened twice
     * therefore keeps only its latest time. The break right after the removal means the loop never
     * continues over the list it has just changed.
     */
    @Override
    public void markTicketAsRead(Ticket ticket) {
        for (Ticket aTicket : readTicketList) {
            if (aTicket.getRequestId().equals(ticket.getRequestId())) {
                readTicketList.remove(aTicket);
                break;
            }
        }

        ticket.setLastTimeOpened(new Date());
        readTicketList.add(ticket);

        LOCAL_CACHE.updateField(PreferenceKey.READ_TICKETS, readTicketList.toArray(new Ticket[readTicketList.size()]));
    }
}
