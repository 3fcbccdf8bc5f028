/*
 * Deprecated push dialog that has an icon code and an explicit array of buttons.
 */
package br.com.solvovia.ilocate.app.model.mqtt;

@Deprecated
public class PushDialog extends AbstractPushDialog{
	/**
	 * Icon codes that are expected in the icon field.
	 */
	public static final int ATTENTION_ICON = 1;
	public static final int ERROR_ICON = 2;
	protected Integer icon;
	protected PushDialogButton[] buttons; 
	
	public Integer getIcon() {
		return icon;
	}
	public void setIcon(Integer icon) {
		this.icon = icon;
	}
	public PushDialogButton[] getButtons() {
		return buttons;
	}
	public void setButtons(PushDialogButton[] buttons) {
		this.buttons = buttons;
	} 	
}
