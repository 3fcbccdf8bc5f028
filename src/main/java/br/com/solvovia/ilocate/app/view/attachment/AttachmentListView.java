/*
 * A horizontally scrolling RecyclerView that shows attachment thumbnails through its own
 * AttachmentListAdapter and forwards its setters to it. The adapter reports remove clicks back to
 * this view, which relays the position to the Delegate set by the owner; with no delegate set the
 * click is ignored.
 */
package br.com.solvovia.ilocate.app.view.attachment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.model.AttachmentViewModel;
import br.com.solvovia.ilocate.app.view.attachment.adapter.AttachmentListAdapter;

import java.util.List;

public class AttachmentListView extends RecyclerView implements AttachmentListAdapter.Delegate {

    private AttachmentListAdapter mAdapter;
    private Delegate delegate;
    private boolean showRemoveButton = false;

    public AttachmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        mAdapter = new AttachmentListAdapter(this);
        setAdapter(mAdapter);
    }

    public void setAttachmentViewModelList(List<AttachmentViewModel> attachmentViewModelList) {
        // The list is handed to the adapter as is, and every row is redrawn.
        mAdapter.setAttachmentViewModelList(attachmentViewModelList);
    }

    public void setAttachmentListUrls(List<String> listUrls) {
        mAdapter.setAttachmentListUrls(listUrls);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The adapter is not notified, so the new value applies only to rows bound afterwards; rows
     * already on screen keep their button state until they are rebound.
     */
    public void setShowRemoveButton(boolean showRemoveButton) {
        mAdapter.setShowRemoveButton(showRemoveButton);
    }

    @Override
    public void removeAttachmentAtPosition(int position) {
        if (delegate != null) {
            delegate.removeAttachmentAtPosition(position);
        }
    }

    public interface Delegate {
        void removeAttachmentAtPosition(int position);
    }
}
