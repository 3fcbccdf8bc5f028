/*
 * Command that adds a BroadcastTarget to the Cmd it extends.
 */
package br.com.solvovia.ilocate.app.model.mqtt;

public class CmdBroadcast extends Cmd {
	
	protected BroadcastTarget target;

	public BroadcastTarget getTarget() {
		return target;
	}

	public void setTarget(BroadcastTarget target) {
		this.target = target;
	}
}
