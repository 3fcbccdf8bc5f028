/*
 * Wraps one raw inbox payload string together with the dialog parsed from it, plus a receipt time
 * and a visualized flag. The type code given to setMessage decides whether the JSON is read as a
 * WebviewMessage or a CustomDialogMessage. The nested Type enum gives a named way to pass that
 * code.
 */
package br.com.solvovia.ilocate.app.model.communication;

import br.com.solvovia.ilocate.app.util.GsonHelper;

import java.io.Serializable;
import java.util.Date;

public class InboxMessage implements Serializable {
	private long id;
	private DialogMessage message;
	
	private String value;
	private int type;
	
	public static final int WEBVIEW_TYPE = 1;
	public static final int CUSTOM_TYPE = 2;
	private Date received;
	private Boolean visualized;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public DialogMessage getMessage() {
		return message;
	}
	
	public void setMessage(String msg, Type type){
		setMessage(msg, type.getCode());
	}
	
	/**
	 * Only the two known codes change anything. With 1 the string is parsed as a WebviewMessage,
	 * and with 2 it is parsed as a CustomDialogMessage, while value and type keep the raw text and
	 * the code. Any other code leaves all three fields as they were.
	 */
	public void setMessage(String msg, int type){
		switch(type){
		case WEBVIEW_TYPE:
			this.value = msg;
			this.type = type;
			this.message = GsonHelper.getInstance().parseString(msg, WebviewMessage.class);
			break;
		case CUSTOM_TYPE:
			this.value = msg;
			this.type = type;
			this.message = GsonHelper.getInstance().parseString(msg, CustomDialogMessage.class);
			break;
		}
	}
	
	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * Maps each named kind to its int code. getCode is package-private, so code outside the
	 * package passes a Type to setMessage.
	 */
	public static enum Type{
		WEBVIEW(InboxMessage.WEBVIEW_TYPE),
		CUSTOM(InboxMessage.CUSTOM_TYPE);
		
		int code;
		private Type(int code){
			this.code = code;
		}
		
		int getCode(){
			return this.code;
		}
	}

	public Date getReceived() {
		return received;
	}

	public void setReceived(Date received) {
		this.received = received;
	}

	public Boolean getVisualized() {
		return visualized;
	}

	public void setVisualized(Boolean visualized) {
		this.visualized = visualized;
	}
}
