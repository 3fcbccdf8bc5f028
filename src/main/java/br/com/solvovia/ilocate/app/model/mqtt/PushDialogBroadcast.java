/*
 * Deprecated push dialog with buttons that also names a BroadcastTarget.
 */
package br.com.solvovia.ilocate.app.model.mqtt;

@Deprecated
public class PushDialogBroadcast extends PushDialog{

	protected BroadcastTarget target;

	public BroadcastTarget getTarget() {
		return target;
	}

	public void setTarget(BroadcastTarget target) {
		this.target = target;
	}
	 	
}
