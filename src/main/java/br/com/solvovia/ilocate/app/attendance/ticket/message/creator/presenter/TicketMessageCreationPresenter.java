package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.presenter;

import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.interactor.ITicketMessageInteractor;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.model.AttachmentSource;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.model.AttachmentViewModel;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator.ITicketMessageCreationNavigator;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.view.ITicketMessageCreationView;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the attachment list and its upload state. Subclasses set the interactor and decide how the
 * message is sent.
 */
abstract class TicketMessageCreationPresenter implements ITicketMessageCreationPresenter, ITicketMessageCreationNavigator.AttachmentDelegate {
    protected ITicketMessageInteractor interactor;
    private List<AttachmentViewModel> attachmentList = new ArrayList<>();
    protected ITicketMessageCreationView view;
    protected ITicketMessageCreationNavigator navigator;

    TicketMessageCreationPresenter(ITicketMessageCreationView view, ITicketMessageCreationNavigator navigator) {
        this.view = view;
        this.navigator = navigator;
        // Both containers start hidden. Attachments appear with the first file, and subjects only
        // for topics that have them.
        view.setAttachmentsContainerVisibility(false);
        view.setSubjectVisibility(false);
    }

    /**
     * Returns a list of all tokens that have already been retrieved for the corresponding file
     * This is needed because uploading attachments isn't instantaneous, and while they aren't completely
     * uploaded, the user shouldn't be able to send the request
     */
    List<String> getAttachmentsTokens() {
        List<String> attachmentTokens = new ArrayList<>();

        // Entries without a token are left out, so a shorter list than attachmentList means
        // uploads are still pending.
        for (AttachmentViewModel viewModel : attachmentList) {
            if (viewModel.getToken() != null) {
                attachmentTokens.add(viewModel.getToken());
            }
        }

        return attachmentTokens;
    }

    /**
     * Checks if the new ticket message is ready to be sent
     */
    boolean isComplete() {
        String message = view.getComposedMessage();

        if (message == null || message.trim().length() == 0)
            return false;

        // Size of ids is less than size of attachments. There is one or more files still uploading
        return getAttachmentsTokens().size() == attachmentList.size();
    }

    void showRequiredFieldsHint() {
        String message = view.getComposedMessage();
        // The message hint takes priority, and the upload hint appears only once the message has
        // text.
        if (message == null || message.trim().length() == 0) {
            view.showRequiredMessageHint();
        } else if (getAttachmentsTokens().size() != attachmentList.size()) {
            view.showAttachmentsLoadingHint();
        }
    }

    @Override
    public void addAttachmentButtonTapped() {
        // Offers every AttachmentSource, with this presenter receiving the choice as the delegate.
        navigator.showAttachmentSourceQuestionWithOptions(AttachmentSource.values(), this);
    }

    @Override
    public void removeAttachmentAtPosition(final int position) {
        // The entry leaves the list and the view before the server call, so the UI does not wait
        // for it. The position must be a valid index.
        final AttachmentViewModel viewModel = attachmentList.remove(position);

        if (attachmentList.size() == 0) {
            view.setAttachmentsContainerVisibility(false);
        }

        refreshAttachmentsAndCounter();

        // An entry still uploading has no token yet: there is no upload to delete.
        if (viewModel.getToken() == null) {
            return;
        }

        interactor.removeAttachmentWithToken(viewModel.getToken(), new ITicketMessageInteractor.RemoveAttachmentCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                // The entry has already left the list, so its token is never sent.
            }
        });
    }

    private void refreshAttachmentsAndCounter() {
        view.refreshAttachmentsViewModelList(attachmentList);
        // The counter is formatted with the device's default locale.
        view.setAttachmentsCounter(String.format(Locale.getDefault(), "%d", attachmentList.size()));
    }

    @Override
    public void didSelectAttachmentSource(AttachmentSource source) {
        switch (source) {
            case GALLERY:
                navigator.showGalleryAttachmentSource(this);
                break;
            case CAMERA:
                navigator.showCameraAttachmentSource(this);
                break;
        }
    }

    @Override
    public void addAttachment(final File file) {
        final AttachmentViewModel viewModel = createNewViewModelWithFile(file);
        attachmentList.add(viewModel);
        refreshAttachmentsAndCounter();

        // The container is shown only when the list goes from zero entries to one.
        if (attachmentList.size() == 1) {
            view.setAttachmentsContainerVisibility(true);
        }

        // The entry is listed as UPLOADING before the upload starts. The callback updates that
        // same object, so it still works if positions shift in the meantime.
        interactor.addAttachment(file, new ITicketMessageInteractor.AddAttachmentCallback() {
            @Override
            public void onSuccess(String token) {
                // Once an entry has a token, getAttachmentsTokens counts it and isComplete can
                // pass.
                viewModel.setStatus(AttachmentViewModel.Status.NORMAL);
                viewModel.setToken(token);
                view.refreshAttachmentsViewModelList(attachmentList);
            }

            @Override
            public void onError() {
                // The entry leaves the list, so it no longer holds back the send, and the view
                // tells of the failure. An entry the user removed meanwhile is left as it is.
                if (attachmentList.remove(viewModel)) {
                    if (attachmentList.size() == 0) {
                        view.setAttachmentsContainerVisibility(false);
                    }
                    refreshAttachmentsAndCounter();
                    view.showConnectionError();
                }
            }
        });
    }

    private AttachmentViewModel createNewViewModelWithFile(File file) {
        AttachmentViewModel viewModel = new AttachmentViewModel();
        // The bitmap is decoded from the file path on the calling thread, for display in the
        // attachment list.
        viewModel.setBitmap(BitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath()));
        viewModel.setStatus(AttachmentViewModel.Status.UPLOADING);
        return viewModel;
    }
}
