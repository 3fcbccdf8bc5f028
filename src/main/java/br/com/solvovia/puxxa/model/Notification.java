package br.com.solvovia.puxxa.model;

/**
 * A notification the push server sent to this device.
 */
public class Notification {

	private String id;
	private String title;
	private String message;
	private long date;
}
