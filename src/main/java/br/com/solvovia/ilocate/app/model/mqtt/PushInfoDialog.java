/*
 * Deprecated info dialog with a code and a string param. The param string is the JSON that
 * getParameterized parses into the class the caller asks for.
 */
package br.com.solvovia.ilocate.app.model.mqtt;

import br.com.solvovia.ilocate.app.util.GsonHelper;

import java.io.Serializable;

@Deprecated
public class PushInfoDialog extends AbstractPushDialog implements ParameterizedPojo, Serializable {

	protected Integer code;
	protected String param;
	
	public Integer getCode() {
		return code;
	}
	public void setCode(Integer code) {
		this.code = code;
	}
	public String getParam() {
		return param;
	}
	public void setParam(String param) {
		this.param = param;
	}
	@Override
	public <T> T getParameterized(Class<T> classe) {
		return GsonHelper.getInstance().parseString(param, classe);
	}	
	
	/**
	 * Builds a new single OK button on every call. It copies this dialog's code and param into the
	 * button and sets the button's type to 3.
	 */
	@Override
	public PushDialogButton[] getButtons() {
		PushDialogButton button = new PushDialogButton();
		button.setText("OK");
		button.setType(3);
		button.setCode(getCode());
		button.setParam(getParam());
		
		return new PushDialogButton[]{button};
	}
}
