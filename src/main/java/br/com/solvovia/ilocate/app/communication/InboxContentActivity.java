/*
 * Shows one inbox message's content, opened either from a tapped notification (the "message"
 * extra) or from a notification action button (the "action" extra). Each extra is consumed after
 * showContent, so later resumes do not show it again. For a confirmed action, onConfirm
 * substitutes the matching button and the message's dialog before delegating to
 * CommunicationActivity.
 */
package br.com.solvovia.ilocate.app.communication;

import android.os.Bundle;

import br.com.solvovia.ilocate.app.model.communication.ActionMessage;
import br.com.solvovia.ilocate.app.model.communication.CustomDialogMessage;
import br.com.solvovia.ilocate.app.model.communication.DialogMessage;
import br.com.solvovia.ilocate.app.model.communication.InboxMessage;
import br.com.solvovia.ilocate.app.model.communication.Selectable;

import java.util.List;

/**
 * Activity que exibe o conteúdo da inbox message selecionada pelo usuário
 */
public class InboxContentActivity extends CommunicationActivity {

    @Override
    protected void onResume() {
        super.onResume();

        // Both extras are checked on the same resume, so an intent carrying both shows content
        // twice, message first.
        if (getIntent().hasExtra("message")) {
            Bundle message = getIntent().getBundleExtra("message");
            if (message != null) {
                showContent(message);
                /* evita exibir novamente no próximo onResume */
                getIntent().removeExtra("message");
            }
        }

        // Handles a tap on a notification action button. The bundle holds "inbox", "action" and
        // "selection"; it is removed once shown, as the "message" one is.
        if (getIntent().hasExtra("action")) {
            Bundle actBundle = getIntent().getBundleExtra("action");
            if (actBundle != null) {
                InboxMessage inboxMessage = (InboxMessage) actBundle.getSerializable("inbox");
                ActionMessage actionMessage = (ActionMessage) actBundle.getSerializable("action");
                Selectable selectable = (Selectable) actBundle.getSerializable("selection");
                showContent(actBundle);
                getIntent().removeExtra("action");
            }
        }
    }

    @Override
    public void onConfirm(InboxMessage inboxMessage, DialogMessage dialog, Selectable selection, ActionMessage message) {

        // Requires the payload to be a CustomDialogMessage with a non-null button list; the cast
        // throws for any other type.
        List<CustomDialogMessage.Button> buttons = ((CustomDialogMessage) inboxMessage.getMessage()).getButtons();
        for (CustomDialogMessage.Button button : buttons) {
            // The first button whose action id equals the confirmed action's id becomes the
            // selection, and the message becomes the dialog. Buttons without an action are
            // skipped. If none matches, the arguments passed in are forwarded unchanged.
            if (button.getAction() != null && button.getAction().getId().equals(message.getId())) {
                selection = button;
                dialog = inboxMessage.getMessage();
                break;
            }
        }

        super.onConfirm(inboxMessage, dialog, selection, message);
    }
}
