/*
 * Deprecated base for push dialogs, carrying text, a title, a vibrator value and notification
 * flags. Each subclass decides which buttons the dialog shows by implementing getButtons.
 */
package br.com.solvovia.ilocate.app.model.mqtt;

import java.io.Serializable;

@Deprecated
public abstract class AbstractPushDialog implements Serializable {
	protected String msg;
	protected String title;
	protected PushNotification notification;
	protected Integer vibrator;
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public Integer getVibrator() {
		return vibrator;
	}

	public void setVibrator(Integer vibrator) {
		this.vibrator = vibrator;
	}

	public PushNotification getNotification() {
		return notification;
	}

	public void setNotification(PushNotification notification) {
		this.notification = notification;
	}
	
	/**
	 * Holds the two notification flags, important and msgAsText. Both stay false until they are
	 * set.
	 */
	public static class PushNotification implements Serializable{
		private boolean important;
		private boolean msgAsText;
		public boolean isImportant(){
			return important;
		}
		public void setImportant(boolean important){
			this.important = important;
		}
		public boolean isMsgAsText(){
			return msgAsText;
		}
		public void setMsgAsText(boolean msgAsText){
			this.msgAsText = msgAsText;
		}		
	}
	/**
	 * PushDialog returns its stored array here, while PushInfoDialog builds a single button on
	 * each call.
	 */
	abstract public PushDialogButton[] getButtons();
}
