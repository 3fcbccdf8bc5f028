/*
 * User actions the screen forwards to a presenter: sending, adding or removing attachments,
 * choosing a source or topic, and receiving a picked file.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.presenter;

import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.model.AttachmentSource;

import java.io.File;

public interface ITicketMessageCreationPresenter {
    void sendButtonTapped();
    void addAttachmentButtonTapped();
    void removeAttachmentAtPosition(int position);
    void didSelectAttachmentSource(AttachmentSource source);
    void addAttachment(File file);
    void userSelectedTopicAtIndex(int index);
}
