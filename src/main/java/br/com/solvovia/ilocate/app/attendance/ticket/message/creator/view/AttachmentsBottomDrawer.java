/*
 * Custom layout that inflates a bottom-sheet attachment picker, adds it to itself, and attaches a
 * BottomSheetBehavior to the inner drawer container. Whether the sheet shows is controlled by its
 * peek height: show sets a 44dp peek, hide sets it to zero and collapses the sheet, and isVisible
 * reads the peek height back. Tapping the handle toggles between expanded and collapsed. Sliding
 * the sheet fades the attachment counter and rotates the arrow. The list contents and the counter
 * text are set from outside through the setters.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.view;

import android.content.Context;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.model.AttachmentViewModel;
import br.com.solvovia.ilocate.app.view.attachment.AttachmentListView;

import java.util.List;

public class AttachmentsBottomDrawer extends RelativeLayout {

    private BottomSheetBehavior mBottomSheetBehavior;
    private View attachmentsCounterContainer;
    private TextView attachmentsCounterTextView;
    private ImageView arrowImageView;
    private AttachmentListView attachmentListView;

    public AttachmentsBottomDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public AttachmentsBottomDrawer(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent, so the root's layout params from the XML are not applied; the
        // root is added to this layout at the end of initView.
        View view = LayoutInflater.from(context).inflate(R.layout.attachments_picker_bottom_sheet, null);

        attachmentsCounterContainer = view.findViewById(R.id.attachments_counter_container);
        attachmentsCounterTextView = (TextView) view.findViewById(R.id.attachments_counter_text_view);
        arrowImageView = (ImageView) view.findViewById(R.id.disclosure_indicator_image_view);
        attachmentListView = (AttachmentListView) view.findViewById(R.id.attachment_list_view);

        // BottomSheetBehavior.from throws IllegalArgumentException unless drawer_container is a
        // CoordinatorLayout child whose params carry a BottomSheetBehavior.
        mBottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.drawer_container));
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetCallback());

        setupHandleView(view.findViewById(R.id.handle_view));

        attachmentListView.setShowRemoveButton(true);
        // The MATRIX scale type is required for the image matrix set in onSlide to take effect;
        // other scale types compute their own matrix.
        arrowImageView.setScaleType(ImageView.ScaleType.MATRIX);

        this.addView(view);
    }

    private void setupHandleView(View handleView) {
        handleView.setOnClickListener(new OnClickListener() {
            // Only the expanded and collapsed states toggle, so a tap while the sheet is dragging,
            // settling or hidden does nothing.
            @Override
            public void onClick(View v) {
                // Expande e contrai de acordo
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
    }

    void setAttachmentListViewDelegate(AttachmentListView.Delegate delegate) {
        attachmentListView.setDelegate(delegate);
    }

    public void show() {
        // The peek height is what makes the collapsed sheet visible; hide and isVisible rely on it
        // being non-zero only after show.
        mBottomSheetBehavior.setPeekHeight(dpToPixel(44));
    }

    private int dpToPixel(float dp) {
        // Scales dp by the screen density, and the cast truncates the result: 44dp at density 1.5
        // gives 66 px, and at 2.625 gives 115 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void hide() {
        // A zero peek gives the collapsed sheet no visible height; collapsing as well pulls down
        // an expanded sheet so it disappears.
        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public boolean isVisible() {
        // Reads the peek height rather than the sheet state, so after hide this returns false even
        // while the behavior reports a collapsed state.
        return mBottomSheetBehavior.getPeekHeight() != 0;
    }

    /**
     * Used only for its slide animation; state changes need no handling here.
     */
    private class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Do nothing
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // The offset runs from 0 when collapsed to 1 when expanded and goes negative toward
            // hidden; clamping keeps the alpha at most 1 and the rotation at zero or more.
            if (slideOffset < 0)
                slideOffset = 0F;

            // At offset 0.25 the counter's alpha is 0.75; it is fully transparent when the sheet
            // is expanded.
            attachmentsCounterContainer.setAlpha(1 - slideOffset);

            float px = arrowImageView.getDrawable().getBounds().width() / 2;
            float py = arrowImageView.getDrawable().getBounds().height() / 2;

            Matrix matrix = new Matrix();
            // A fresh matrix on each call keeps the rotation from accumulating; offset 0.5 gives
            // 90 degrees about the drawable's centre, and full expansion flips the arrow by 180.
            matrix.postRotate(180 * slideOffset, px, py);
            arrowImageView.setImageMatrix(matrix);
        }
    }

    public void setAttachmentViewModelList(List<AttachmentViewModel> attachmentViewModelList) {
        attachmentListView.setAttachmentViewModelList(attachmentViewModelList);
    }

    public void setAttachmentsCounter(String text) {
        attachmentsCounterTextView.setText(text);
    }

}
