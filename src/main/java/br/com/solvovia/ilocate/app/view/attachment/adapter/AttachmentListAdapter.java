/*
 * Backs a list of attachment rows, each showing either an image downloaded from its picture URL or
 * a bitmap already held in memory, with a loader view and an optional remove button. The adapter
 * never removes items itself: a remove click is reported to the Delegate with the row's current
 * position, and the list changes only through the two setters. Each view holder owns one image
 * downloader, which is cancelled and replaced whenever the holder is bound to another item.
 */
package br.com.solvovia.ilocate.app.view.attachment.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.model.AttachmentViewModel;
import br.com.solvovia.ilocate.app.util.network.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class AttachmentListAdapter extends RecyclerView.Adapter<AttachmentListAdapter.AttachmentViewHolder> {

    private List<AttachmentViewModel> attachmentViewModelList = new ArrayList<>();
    private Delegate delegate;
    private boolean showRemoveButton = false;

    public AttachmentListAdapter(Delegate delegate){
        this.delegate = delegate;
    }

    @Override
    public int getItemCount() {
        return attachmentViewModelList.size();
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.attachment_row, viewGroup, false);

        return new AttachmentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AttachmentViewHolder holder, int position) {
        AttachmentViewModel attachmentViewModel = attachmentViewModelList.get(position);
        holder.bindViewModel(attachmentViewModel);

        // Listener and visibility are set on every bind because recycled holders keep whatever the
        // previous item configured.
        if (showRemoveButton) {
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's position at click time rather than at
                    // bind time, and is RecyclerView.NO_POSITION while the row is being removed.
                    delegate.removeAttachmentAtPosition(holder.getAdapterPosition());
                }
            });
            holder.removeButton.setVisibility(View.VISIBLE);
        } else {
            holder.removeButton.setVisibility(View.GONE);
        }
    }

    public void setAttachmentViewModelList(List<AttachmentViewModel> attachmentViewModelList) {
        // The caller's list is kept by reference, so later changes to it appear only after another
        // notify.
        this.attachmentViewModelList = attachmentViewModelList;
        notifyDataSetChanged();
    }

    public void setAttachmentListUrls(List<String> listUrls) {
        // Each URL becomes a model with only its picture URL set, so every row downloads its
        // image; two URLs give two rows, each showing the loader until its download returns.
        this.attachmentViewModelList = new ArrayList<>();
        for (String url : listUrls) {
            AttachmentViewModel model = new AttachmentViewModel();
            model.setPictureUrl(url);
            this.attachmentViewModelList.add(model);
        }

        notifyDataSetChanged();
    }

    public boolean showRemoveButton() {
        return showRemoveButton;
    }

    public void setShowRemoveButton(boolean showRemoveButton) {
        this.showRemoveButton = showRemoveButton;
    }

    class AttachmentViewHolder extends RecyclerView.ViewHolder implements ImageDownloader.Callback {

        private View removeButton;
        private View loader;
        private ImageView imageView;
        /**
         * Created up front so the first bind has a downloader to cancel.
         */
        private ImageDownloader imageDownloader = new ImageDownloader(this);

        AttachmentViewHolder(View itemView) {
            super(itemView);

            this.imageView = (ImageView) itemView.findViewById(R.id.image_view);
            this.removeButton = itemView.findViewById(R.id.remove_button);
            this.loader = itemView.findViewById(R.id.loader);
        }

        void bindViewModel(AttachmentViewModel attachmentViewModel) {
            // Cancelling the earlier download keeps a late result for the item this holder showed
            // before from replacing the new item's image.
            imageDownloader.cancel(true);
            imageDownloader = new ImageDownloader(this);

            // A URL takes priority over a bitmap; with neither, the image and loader keep whatever
            // the previous item left. While downloading, the old image stays until onBitmapResult.
            if (attachmentViewModel.getPictureUrl() != null) {
                loader.setVisibility(View.VISIBLE);
                imageDownloader.execute(attachmentViewModel.getPictureUrl());
            } else if (attachmentViewModel.getBitmap() != null) {
                imageView.setImageBitmap(attachmentViewModel.getBitmap());
                // An UPLOADING bitmap keeps the loader over the preview, NORMAL hides it, and any
                // other status leaves it as it was.
                switch (attachmentViewModel.getStatus()) {
                    case NORMAL:
                        loader.setVisibility(View.GONE);
                        break;
                    case UPLOADING:
                        loader.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

        @Override
        public void onBitmapResult(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
            loader.setVisibility(View.GONE);
        }
    }

    public interface Delegate {
        void removeAttachmentAtPosition(int position);
    }
}
