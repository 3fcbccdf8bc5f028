/*
 * Models a support ticket as the list screen shows it, with plain accessors over its text, dates,
 * request id, optional messages and comment count. isRead derives the read state from the comment
 * count and the dates. The nested Status enum maps each server status string to a label and colour
 * resource, falling back to OPEN for unknown strings, and Type gives localized titles for the two
 * ticket kinds.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.list.model;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;

import br.com.solvovia.ilocate.app.R;

import java.util.Date;
import java.util.List;

public class Ticket {


    private String   subject;
    private String   description;
    private Status   status;
    private Date     createdAt;
    private Date     publicUpdatedAt;
    /**
     * Compared against publicUpdatedAt, or against createdAt when that is null, to decide whether
     * the ticket counts as read.
     */
    private Date     lastTimeOpened;
    private String   requestId;
    /**
     * A ticket may carry no message list at all, so readers must check for null before use.
     */
    @Nullable
    private List<TicketMessage> messageList;
    private int commentCount;
    //region Getters & Setters
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getPublicUpdatedAt() {
        return publicUpdatedAt;
    }

    public void setPublicUpdatedAt(Date publicUpdatedAt) {
        this.publicUpdatedAt = publicUpdatedAt;
    }

    public Date getLastTimeOpened() {
        return lastTimeOpened;
    }

    public void setLastTimeOpened(Date lastTimeOpened) {
        this.lastTimeOpened = lastTimeOpened;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Nullable
    public List<TicketMessage> getMessageList() {
        return messageList;
    }

    public void setMessageList(@Nullable List<TicketMessage> messageList) {
        this.messageList = messageList;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    //endregion
    public boolean isRead() {
        // Read when exactly one comment exists; otherwise read only if the ticket was opened
        // strictly after its last public update, or after its creation when no update time is set.
        // Example: opened at 10:00 and updated at 9:30 gives read; opened and updated at the same
        // instant gives unread because after is strict; never opened with three comments gives
        // unread.
        boolean read = false;

        if (commentCount == 1) {
            read = true;
        } else if (lastTimeOpened != null) {
            if (publicUpdatedAt != null) {
                read = lastTimeOpened.after(publicUpdatedAt);
            } else {
                read = lastTimeOpened.after(createdAt);
            }
        }

        return read;
    }


    /**
     * Each constant holds the raw server string plus string and colour resource ids; PENDING and
     * HOLD share OPEN's label and colour, and SOLVED and CLOSED share one label and colour.
     */
    public enum Status {
        NEW("new", R.string.status_new, R.color.status_new),
        OPEN("open", R.string.status_open,R.color.status_open),
        PENDING("pending",R.string.status_open,R.color.status_open),
        HOLD("hold",R.string.status_open,R.color.status_open),
        SOLVED("solved",R.string.status_closed,R.color.status_solved),
        CLOSED("closed",R.string.status_closed,R.color.status_solved);

        private String rawValue;
        private int labelResId;
        private int colorResId;

        Status(String rawValue, int labelResId, int colorResId) {
            this.rawValue = rawValue;
            this.labelResId = labelResId;
            this.colorResId = colorResId;
        }

        public String getRawValue() {
            return this.rawValue;
        }

        /**
         * Matches ignoring case, so "Solved" maps to SOLVED; a string matching no constant,
         * including null, yields OPEN rather than an error.
         */
        public static Status fromRawValue(String rawValue) {
            for (Status status : Status.values()) {
                if (status.rawValue.equalsIgnoreCase(rawValue)) {
                    return status;
                }
            }
            return OPEN;
        }

        public int getLabelResId() {
            return labelResId;
        }

        public int getColorResId() {
            return colorResId;
        }

        @Override
        public String toString() {
            return rawValue;
        }
    }


    public enum Type {
        ONLINE, SCHEDULING;

        /**
         * Looks the title up in the given context's resources, so it follows the app's localized
         * strings.
         */
        public String getTitle(Context context) {
            Resources resources = context.getResources();
            switch (this) {
                case ONLINE:
                    return resources.getString(R.string.ticket_type_online);
                case SCHEDULING:
                    return resources.getString(R.string.ticket_type_scheduling);
                default:
                    return "";
            }
        }
    }
}
