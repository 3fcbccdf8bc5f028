/*
 * Lists a ticket's messages in a RecyclerView, with a tappable reply row first while the ticket is
 * neither closed nor solved. setTicket stores the ticket and refreshes the list. getItemCount and
 * getItemViewType derive the rows from the message list and the status, and onBindViewHolder
 * shifts positions past the reply row before binding a message. Reply taps go to the Delegate, and
 * each message row loads its author's picture asynchronously, showing initials until a bitmap
 * arrives.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.details.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.Ticket;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.TicketMessage;
import br.com.solvovia.ilocate.app.attendance.ticket.list.model.TicketUser;
import br.com.solvovia.ilocate.app.util.network.ImageDownloader;
import br.com.solvovia.ilocate.app.view.attachment.AttachmentListView;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TicketDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on when creating and binding
     * holders; they only need to differ from each other.
     */
    private final int REPLY_VIEW_TYPE = 1;
    private final int MESSAGE_VIEW_TYPE = 2;

    private Context mContext;
    /**
     * Null until setTicket is called; while it is null, getItemCount reports zero, so no row is
     * created or bound.
     */
    private Ticket ticket;
    private Delegate delegate;

    /**
     * Implemented by whoever hosts the list; called when the reply row is clicked.
     */
    public interface Delegate {
        void replyTapped();
    }

    public TicketDetailsAdapter(Context context, Delegate delegate) {
        this.mContext = context;
        this.delegate = delegate;
    }

    /**
     * The row count is the number of messages, plus one for the reply row while the ticket is
     * open. For example, three messages on an open ticket give four rows, and on a solved ticket
     * three. A null ticket or null message list gives zero rows, even for an open ticket.
     */
    @Override
    public int getItemCount() {

        int itemCount = 0;

        if (ticket != null && ticket.getMessageList() != null) {
            itemCount = ticket.getMessageList().size();

            if (!isTicketClosed(ticket)) {
                itemCount++;
            }
        }

        return itemCount;
    }

    /**
     * Only position 0 of an open ticket is the reply row, and every other position is a message.
     * The ticket is read without a null check; the RecyclerView asks for types only when
     * getItemCount is above zero, which requires a ticket.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == 0 && !isTicketClosed(ticket)) {
            return REPLY_VIEW_TYPE;
        } else {
            return MESSAGE_VIEW_TYPE;
        }
    }

    /**
     * Both CLOSED and SOLVED count as closed, and either one hides the reply row.
     */
    private boolean isTicketClosed(Ticket t){
        return (t.getStatus().equals(Ticket.Status.CLOSED) || t.getStatus().equals(Ticket.Status.SOLVED));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The holder stays null for any view type other than the two codes above.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case REPLY_VIEW_TYPE:
                View replyView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reply_ticket_row, viewGroup, false);
                holder = new ReplyView(replyView);
                break;
            case MESSAGE_VIEW_TYPE:
                View messageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ticket_message_row, viewGroup, false);
                holder = new MessageView(messageView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Recomputes the view type from the position so the branch matches the holder kind that
        // onCreateViewHolder made for it.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case REPLY_VIEW_TYPE:
                // The reply row has no content to fill in; binding only attaches the click
                // listener that forwards to the delegate.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delegate.replyTapped();
                    }
                });
                break;
            case MESSAGE_VIEW_TYPE:

                // The reply row takes the first position while the ticket is open
                if (!isTicketClosed(ticket)) {
                    position--;
                }

                // On an open ticket, adapter position 1 becomes message index 0. Any exception
                // while binding, such as an index past the end of the list, is logged to
                // Crashlytics, and the row keeps whatever it showed before.
                try {
                    if (ticket.getMessageList() != null) {
                        TicketMessage ticketMessage = ticket.getMessageList().get(position);
                        MessageView messageView = (MessageView) viewHolder;
                        messageView.bindTicketMessage(ticketMessage);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                break;
        }
    }

    /**
     * Replaces the whole ticket and redraws every row, so both the row count and the presence of
     * the reply row follow the new ticket's messages and status.
     */
    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
        notifyDataSetChanged();
    }

    private class ReplyView extends RecyclerView.ViewHolder {

        ReplyView(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for one message row. It is also the callback for its own picture download, so a
     * bitmap is applied to whichever message the row shows at that moment.
     */
    private class MessageView extends RecyclerView.ViewHolder implements ImageDownloader.Callback {
        /**
         * Created up front so bindTicketMessage can always cancel a downloader, even on the first
         * bind before any download has started.
         */
        private ImageDownloader pictureImageDownloader = new ImageDownloader(this);
        private ImageView pictureImageView;
        private CardView pictureImageViewContainer;
        private TextView initialsTextView;
        private TextView nameTextView;
        private TextView bodyMessageTextView;
        private TextView timeTextView;
        private TextView dateTextView;
        private View attachmentsContainer;
        private AttachmentListView attachmentListView;

        MessageView(View itemView) {
            super(itemView);

            pictureImageView = (ImageView) itemView.findViewById(R.id.picture_image_view);
            pictureImageViewContainer = (CardView) itemView.findViewById(R.id.picture_image_view_container);
            initialsTextView = (TextView) itemView.findViewById(R.id.name_initials_text_view);
            nameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
            bodyMessageTextView = (TextView) itemView.findViewById(R.id.message_body_text_view);
            timeTextView = (TextView) itemView.findViewById(R.id.time_text_view);
            dateTextView = (TextView) itemView.findViewById(R.id.date_text_view);
            attachmentsContainer = itemView.findViewById(R.id.attachments_container);
            attachmentListView = (AttachmentListView) itemView.findViewById(R.id.attachments_list_view);
        }

        /**
         * Fills the row from one message. Rows are reused, so every view that varies per message
         * is set or reset here.
         */
        private void bindTicketMessage(TicketMessage ticketMessage) {

            // A message whose author is not in the ticket's user list carries no user: it is shown
            // without a name or picture.
            TicketUser user = ticketMessage.getUser();
            if (user == null) {
                user = new TicketUser();
                user.setName("");
            }

            // Cancelling the previous download stops a late bitmap for an earlier message from
            // landing on this reused row, and an earlier message's picture is cleared. A fresh
            // downloader is then started for the new URL.
            pictureImageDownloader.cancel(true);
            pictureImageView.setImageDrawable(null);
            if (user.getPictureUrl() != null) {
                pictureImageDownloader = new ImageDownloader(this);
                pictureImageDownloader.execute(user.getPictureUrl());
            }

            setupInitialsTextView(user.getName());

            // onBitmapResult hides the initials once a picture arrives; making them visible again
            // undoes that for the message now bound to a reused row.
            initialsTextView.setVisibility(View.VISIBLE);

            bodyMessageTextView.setText(ticketMessage.getBody());
            nameTextView.setText(user.getName());

            // The date and time are formatted in the device locale from the message's creation
            // date. The date pattern comes from a string resource, and the time uses a 24-hour
            // hour without a leading zero, such as 9:05 or 14:30.
            dateTextView.setText(new SimpleDateFormat(mContext.getString(R.string.ticket_message_date_format), Locale.getDefault()).format(ticketMessage.getCreationDate()));

            timeTextView.setText(new SimpleDateFormat("H:mm", Locale.getDefault()).format(ticketMessage.getCreationDate()));

            // Without attachments the container is hidden, so a reused row does not keep showing a
            // previous message's attachments.
            if (hasAttachments(ticketMessage)) {
                attachmentListView.setAttachmentListUrls(ticketMessage.getAttachmentList());
                attachmentsContainer.setVisibility(View.VISIBLE);
            } else {
                attachmentsContainer.setVisibility(View.GONE);
            }

            // The picture card's background tells agent authors apart from other users and is set
            // on every bind.
            int backgroundColorRes = (user.isAgent()) ? R.color.agent_background_color : R.color.user_background_color;
            pictureImageViewContainer.setCardBackgroundColor(mContext.getResources().getColor(backgroundColorRes));
        }

        /**
         * Reads the attachment list without a null check; an empty list counts as having no
         * attachments.
         */
        private boolean hasAttachments(TicketMessage ticketMessage) {
            return (ticketMessage.getAttachmentList().size() > 0);
        }

        /**
         * Takes the upper-cased first character of each space-separated word and skips the empty
         * pieces left by repeated spaces. For example, "maria  da silva" gives "MDS", and an empty
         * name gives an empty string.
         */
        private void setupInitialsTextView(String name) {
            String[] strArray = name.split(" ");
            StringBuilder builder = new StringBuilder();

            for (String s : strArray) {
                if (!s.isEmpty()) {
                    builder.append(s.substring(0, 1).toUpperCase());
                }
            }

            initialsTextView.setText(builder.toString());
        }

        /**
         * Called with the downloaded bitmap; it hides the initials so the picture shows in their
         * place.
         */
        @Override
        public void onBitmapResult(Bitmap bitmap) {
            initialsTextView.setVisibility(View.GONE);
            pictureImageView.setImageBitmap(bitmap);
        }
    }
}
