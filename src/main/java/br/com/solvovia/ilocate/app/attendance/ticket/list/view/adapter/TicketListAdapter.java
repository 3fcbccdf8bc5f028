/*
 * Binds tickets to card rows in a RecyclerView, showing date, subject, description, comment count
 * and a coloured status label, and forwards row clicks to the presenter. The list is replaced
 * wholesale through setTickets, which redraws every row. bindTicket gives read tickets a lighter
 * subject font and unread tickets a medium one.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.list.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;
import br.com.solvovia.ilocate.app.attendance.ticket.list.presenter.ITicketListPresenter;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.TicketViewHolder> {

    /**
     * Starts empty so getItemCount returns zero before any tickets are set.
     */
    private List<Ticket> tickets = new ArrayList<>();
    private ITicketListPresenter presenter;
    private Context mContext;

    public TicketListAdapter(Context context, ITicketListPresenter presenter) {
        mContext = context;
        this.presenter = presenter;
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without attaching, since RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.ticket_row, viewGroup, false);
        return new TicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TicketViewHolder viewHolder, int position) {
        // Any exception while binding a row is logged to Crashlytics instead of crashing the list,
        // which may leave that row partly filled.
        try {
            final Ticket ticket = tickets.get(position);

            viewHolder.bindTicket(ticket);

            // The listener captures this position's ticket, so a recycled holder gets a fresh
            // listener on each bind.
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.ticketSelected(ticket);
                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    public void setTickets(List<Ticket> tickets) {
        // Keeps the caller's list reference rather than copying it, then redraws all rows because
        // no finer change is known.
        this.tickets = tickets;
        notifyDataSetChanged();
    }

    class TicketViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView subjectTextView;
        private TextView counterTextView;
        private TextView creationDateTextView;
        private TextView descriptionTextView;
        private TextView statusTextView;
        private CardView statusLabelView;

        private TicketViewHolder(View view) {
            super(view);

            mView = view;
            subjectTextView = (TextView) view.findViewById(R.id.subject_textview);
            counterTextView = (TextView) view.findViewById(R.id.counter_textview);
            creationDateTextView = (TextView) view.findViewById(R.id.date_text_view);
            descriptionTextView = (TextView) view.findViewById(R.id.description_textview);
            statusTextView = (TextView) view.findViewById(R.id.status_label_textview);
            statusLabelView = (CardView) view.findViewById(R.id.status_label_view);

        }

        /**
         * Fills one row from a ticket; the deprecation warning is suppressed for the
         * single-argument getColor call below.
         */
        @SuppressWarnings("deprecation")
        private void bindTicket (Ticket ticket){

            creationDateTextView.setText(creationDateToString(ticket.getCreatedAt()));

            subjectTextView.setText(ticket.getSubject());

            descriptionTextView.setText(ticket.getDescription());
            statusTextView.setText(ticket.getStatus().getRawValue());

            Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);
            final Typeface medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);

            // Unread tickets get the heavier subject font so they stand out.
            if (ticket.isRead()) {
                subjectTextView.setTypeface(light);
            } else {
                subjectTextView.setTypeface(medium);
            }


            // Formats the count with the default locale so its digits match the device's locale.
            counterTextView.setText(String.format(Locale.getDefault(), "%d", ticket.getCommentCount()));

            // Replaces the raw status text set above with the localized label resource for the
            // status.
            statusTextView.setText(mContext.getString(ticket.getStatus().getLabelResId()));
            statusLabelView.setCardBackgroundColor(mContext.getResources().getColor(ticket.getStatus().getColorResId()));


        }
        //region Setup item views
        private String creationDateToString(Date creationDate) {
            // Builds the row date from a pattern string resource and the default locale, then
            // uppercases only the first character, so a result such as "mon 5" becomes "Mon 5".
            String dateFormat = mContext.getString(R.string.ticket_preview_date_format);
            String dateStr = new SimpleDateFormat(dateFormat, Locale.getDefault())
                    .format(creationDate);

            // capitalize first letter
            dateStr = dateStr.substring(0, 1).toUpperCase() + dateStr.substring(1);
            return dateStr;
        }

        //endregion
    }
}
