/*
 * Screen-side operations that a presenter drives: offering the attachment sources, opening the
 * camera or gallery, and showing success. The delegate passed in receives the chosen source and
 * then the resulting file.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator;

import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.model.AttachmentSource;

import java.io.File;

public interface ITicketMessageCreationNavigator {
    void showAttachmentSourceQuestionWithOptions(AttachmentSource[] values, AttachmentDelegate attachmentDelegate);
    void showSuccessDialog();
    void showCameraAttachmentSource(AttachmentDelegate delegate);
    void showGalleryAttachmentSource(AttachmentDelegate delegate);

    interface AttachmentDelegate {
        void didSelectAttachmentSource(AttachmentSource source);
        void addAttachment(File file);
    }
}
