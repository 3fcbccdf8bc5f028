/*
 * Deprecated info dialog that also carries a BroadcastTarget.
 */
package br.com.solvovia.ilocate.app.model.mqtt;

@Deprecated
public class PushInfoDialogBroadcast extends PushInfoDialog {

	protected BroadcastTarget target;

	public BroadcastTarget getTarget() {
		return target;
	}

	public void setTarget(BroadcastTarget target) {
		this.target = target;
	}
	 	
}
