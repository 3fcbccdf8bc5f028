/*
 * Holds a nullable availability flag and a nullable enforce flag.
 */
package br.com.solvovia.ilocate.app.model.mqtt;

public class PushAvailability {
	protected Boolean availability; 
	protected Boolean enforce;
	
	/**
	 * Returns the boxed field as it is, so the result is null when availability was never set.
	 */
	public Boolean isEnabled() {
		return availability;
	}
	public void setAvailability(Boolean availability) {
		this.availability = availability;
	}
	public Boolean getEnforce() {
		return enforce;
	}
	public void setEnforce(Boolean enforce) {
		this.enforce = enforce;
	}	
}
