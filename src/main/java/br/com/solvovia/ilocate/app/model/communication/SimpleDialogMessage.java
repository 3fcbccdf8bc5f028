/*
 * Dialog message that also carries an ActionMessage on top of the fields it inherits from
 * DialogMessage.
 */
package br.com.solvovia.ilocate.app.model.communication;

import java.io.Serializable;

public class SimpleDialogMessage extends DialogMessage implements
		Serializable {
	private ActionMessage action;

	public ActionMessage getAction() {
		return action;
	}

	public void setAction(ActionMessage action) {
		this.action = action;
	}
}
