/*
 * Contract between the ticket-message screen and its presenter. The presenter fills and resets the
 * subject and topic choices, shows hints for missing required fields, toggles loading and
 * connection errors, and drives the attachments area. It reads back the selected subject, the
 * selected topic and the composed message through the getters.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.view;

import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.model.AttachmentViewModel;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.presenter.ITicketMessageCreationPresenter;

import java.util.List;

public interface ITicketMessageCreationView {

    void showRequiredSubjectHint();
    void resetSubjects();
    void setSubjects(List<String> subjectList);
    String getSelectedSubject();

    void showRequiredTopicHint();
    void resetTopics();
    void setTopics(List<String> topicList);
    String getSelectedTopic();

    void showRequiredMessageHint();
    String getComposedMessage();

    void setSubject(String subjectCategory);
    void setSubjectVisibility(boolean visible);

    void setPresenter(ITicketMessageCreationPresenter presenter);

    void setLoading(boolean loading);
    void showConnectionError();

    void setAttachmentsContainerVisibility(boolean visibility);
    void refreshAttachmentsViewModelList(List<AttachmentViewModel> attachmentsViewModelList);
    void setAttachmentsCounter(String text);

    void showAttachmentsLoadingHint();
}
