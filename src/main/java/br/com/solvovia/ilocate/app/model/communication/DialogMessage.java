/*
 * Serializable base for dialog messages, holding text, title, id, retained flag, priority, display
 * time, short text and an answered flag. Subclasses add what the dialog shows, such as a URL or an
 * action.
 */
package br.com.solvovia.ilocate.app.model.communication;

import java.io.Serializable;

public abstract class DialogMessage implements Serializable {
	private String message;
	private String msg;
	private Long id;
	private String title;
	private Boolean retained;
	private Integer priority;
	private Integer displayTime;
	private String shortMsg;
	private boolean answered;  
	
	/**
	 * Priority codes compared against the priority field.
	 */
	public static final int NORMAL_PRIORITY = 0;
	public static final int HIGH_PRIORITY = 1;
	public static final int MAX_PRIORITY = 2;
	
	public String getShortMsg() {
		return shortMsg;
	}

	public void setShortMsg(String shortMsg) {
		this.shortMsg = shortMsg;
	}	
	
	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * The text can arrive in either the message field or the msg field. message wins when it is
	 * set, and msg is used only when message is null.
	 */
	public String getMsg() {
		return message == null ? msg : message;
	}
	/**
	 * Writes both fields, so getMsg returns this value whichever field it reads.
	 */
	public void setMsg(String msg) {
		this.message = msg;
		this.msg = msg;
	}
	public Boolean getRetained() {
		return retained;
	}
	public void setRetained(Boolean retained) {
		this.retained = retained;
	}
	public Integer getPriority() {
		return priority;
	}
	public void setPriority(Integer priority) {
		this.priority = priority;
	}	
	/**
	 * True for priority 1 or 2, and false for 0 or any other number.
	 */
	public boolean isHigherPriority(){
		return priority == HIGH_PRIORITY || priority == MAX_PRIORITY;
	}
	public Integer getDisplayTime() {
		return displayTime;
	}
	public void setDisplayTime(Integer displayTime) {
		this.displayTime = displayTime;
	}
}
