/*
 * Callback pair for acting on an inbox message: both methods receive the message, the dialog shown
 * for it, the user's selection and the response, one for dispatching and one for confirming.
 */
package br.com.solvovia.ilocate.app.communication;

import br.com.solvovia.ilocate.app.model.communication.ActionMessage;
import br.com.solvovia.ilocate.app.model.communication.DialogMessage;
import br.com.solvovia.ilocate.app.model.communication.InboxMessage;
import br.com.solvovia.ilocate.app.model.communication.Selectable;

public interface OnDispatchActionListener {

	void onDispatch(InboxMessage message, DialogMessage dialog, Selectable selection, ActionMessage response);

	void onConfirm(InboxMessage message, DialogMessage dialog, Selectable selection, ActionMessage response);

}
