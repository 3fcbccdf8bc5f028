package br.com.solvovia.puxxa.model;

/**
 * A topic the device may subscribe to on the push server.
 */
public class Topic {

	private String key;
	private String name;
	private boolean subscribed;

	public String getKey() {
		return key;
	}
}
