/*
 * RecyclerView adapter over a Vector of InboxMessages. Each row shows the title, a relative
 * received time, and a read or unread icon and background. setMessages copies the given list into
 * a new Vector, and addMessage prepends a new arrival and animates it. A tap hands the message in
 * a bundle to the weakly held click listener. Until setMessages gets a non-null list, the adapter
 * is empty and addMessage does nothing.
 */
package br.com.solvovia.ilocate.app.communication;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.communication.DialogMessage;
import br.com.solvovia.ilocate.app.model.communication.InboxMessage;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class InboxRecyclerAdapter extends RecyclerView.Adapter<InboxRecyclerAdapter.ViewHolder> {

    private Vector<InboxMessage> messages;
    /**
     * Taken from the parent on each onCreateViewHolder, so it is null until the first row is
     * created.
     */
    private WeakReference<Context> context;

    private WeakReference<OnInboxMessageClickListener> listener;

    public InboxRecyclerAdapter(OnInboxMessageClickListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_inbox_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        context = new WeakReference<>(parent.getContext());

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        final InboxMessage inboxMessage = messages.get(position);

        DialogMessage message = inboxMessage.getMessage();

        viewHolder.title.setText(message.getTitle());
        long diff = new Date().getTime() - inboxMessage.getReceived().getTime();
        // Whole days elapsed, truncated: 47 hours gives 1.
        long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

        String receivedIn;
        // Under 24 hours shows the time of day, even if that fell on the previous calendar day.
        // Exactly one whole day shows "Ontem", 2 to 5 days shows the count, and anything older
        // shows the date. A future receive time gives a negative diff and lands in this first
        // case.
        if (days <= 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            receivedIn = formatter.format(inboxMessage.getReceived());
        } else if (days == 1) {
            receivedIn = "Ontem";
        } else if (days <= 5) {
            receivedIn = days + " dias atrás";
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
            receivedIn = formatter.format(inboxMessage.getReceived());
        }
        viewHolder.date.setText(receivedIn);

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.get() != null) {

                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("inbox", inboxMessage);

                    // The holder's current position, which rows inserted above since the bind
                    // have moved.
                    listener.get().onClick(bundle, viewHolder.getAdapterPosition());
                }
            }
        });

        // If the context is gone, the icon and background keep whatever the recycled holder showed
        // before.
        if (inboxMessage.getVisualized()) {
            if (context != null && context.get() != null) {
                viewHolder.icon.setImageDrawable(context.get().getResources().getDrawable(R.mipmap.ic_inbox_read));
                viewHolder.container.setBackgroundResource(R.color.gray_background);
            }

        } else {
            if (context != null && context.get() != null) {
                viewHolder.icon.setImageDrawable(context.get().getResources().getDrawable(R.mipmap.ic_inbox_unread));
                viewHolder.container.setBackgroundResource(R.color.white);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0.
        return (messages != null && !messages.isEmpty()) ? messages.size() : 0;
    }

    public void setMessages(List<InboxMessage> messages) {

        // A null list clears the current messages rather than replacing the Vector. Neither branch
        // notifies the RecyclerView, so changes appear only after the caller refreshes it.
        if (messages != null) {
            Vector<InboxMessage> vector = new Vector<>();
            vector.addAll(messages);
            this.messages = vector;
        } else if (this.messages != null) {
            this.messages.clear();
        }
    }

    public void addMessage(InboxMessage message) {

        if (messages != null) {
            // Inserting at index 0 keeps the newest message on top.
            messages.add(0, message);
            notifyItemInserted(0);
        }
    }

    public List<InboxMessage> getMessages() {
        // Returns the adapter's own Vector, so changes made through it alter what the adapter
        // shows.
        return messages;
    }

    /**
     * Looks up the row's views once per inflated layout so binding can reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView title;
        TextView date;
        ImageView icon;

        public ViewHolder(View v) {
            super(v);

            container = (LinearLayout) v.findViewById(R.id.container);
            title = (TextView) v.findViewById(R.id.title);
            date = (TextView) v.findViewById(R.id.date);
            icon = (ImageView) v.findViewById(R.id.icon);

        }
    }
}
