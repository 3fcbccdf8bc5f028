/*
 * Creates a new Zendesk request from a subject, message and attachment tokens, adds one fixed
 * custom field, and reports the outcome to the caller's callback. Attachment upload and removal
 * come from the TicketMessageInteractor base class.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.interactor;

import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

public class NewTicketMessageInteractor extends TicketMessageInteractor implements INewTicketMessageInteractor {

    @Override
    public void sendTicket(String subject, String message, List<String> attachmentTokens, final NewTicketCallback callback) {
        CreateRequest request = createRequest(subject, message, attachmentTokens);

        RequestProvider requestProvider = ZendeskConfig.INSTANCE.provider().requestProvider();
        // The SDK answers asynchronously; its result and error details are dropped, so the caller
        // learns only success or failure.
        requestProvider.createRequest(request, new ZendeskCallback<CreateRequest>() {
            @Override
            public void onSuccess(CreateRequest createRequest) {
                callback.onSuccess();
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                callback.onError();
            }
        });
    }


    private CreateRequest createRequest(String subject, String message, List<String> attachmentTokens) {
        CreateRequest request = new CreateRequest();
        request.setSubject(subject);
        request.setDescription(message);
        request.setAttachments(attachmentTokens);

        // Every new request carries the same single custom field, with a fixed id and value.
        List<CustomField> customFields = new ArrayList<>();

        customFields.add(new CustomField(81017267L,"sou_normemex"));
        request.setCustomFields(customFields);

        return request;
    }
}
