/*
 * Serializable record of a shift at a hub, holding a geofence centre and radius, a time window, an
 * expiry, a description, a status and an id. hasGeofenceConfigurations tells whether the geofence
 * data is complete. toString renders a readable summary using a date format the caller supplies,
 * and equals compares shifts by id.
 */
package br.com.solvovia.ilocate.app.model.mqtt;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShiftMessage implements Serializable{
	private Long hubId;
	private Double lat;
	private Double lon;
	private Float radius;
	private Long expiresIn;
	private String description;
	private int status;
	private Long timeTo;
	private Long timeFrom;
	private String hubName;
	private Long id;
	public Long getHubId() {
		return hubId;
	}
	
	/**
	 * True only when latitude, longitude, radius and hub id are all present, and any single null
	 * makes it false.
	 */
	public boolean hasGeofenceConfigurations(){
		return lat != null && lon!= null && radius != null && hubId != null;
	}
	
	public void setHubId(Long hubId) {
		this.hubId = hubId;
	}	

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public Float getRadius() {
		return radius;
	}

	public void setRadius(Float radius) {
		this.radius = radius;
	}

	public Long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(Long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Status codes held in status. Because status is an int, it is 0, which means SCHEDULED, until
	 * it is set.
	 */
	public static final int STATUS_SCHEDULED = 0;
	public static final int STATUS_ONGOING = 1;
	public static final int STATUS_DONE = 2;
	public static final int STATUS_FAILED = 3;
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Long getTimeTo() {
		return timeTo;
	}

	public void setTimeTo(Long timeTo) {
		this.timeTo = timeTo;
	}

	public Long getTimeFrom() {
		return timeFrom;
	}

	public void setTimeFrom(Long timeFrom) {
		this.timeFrom = timeFrom;
	}

	public String getHubName() {
		return hubName;
	}

	public void setHubName(String hubName) {
		this.hubName = hubName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Each null field prints as an empty value instead of the word null. Times are epoch
	 * milliseconds wrapped in a Date and formatted, so a timeFrom of 0 with the pattern yyyy-MM-dd
	 * in UTC prints 1970-01-01.
	 */
	public String toString(SimpleDateFormat formatter){
		StringBuilder sb = new StringBuilder();
		sb.append("\nhubName = "+(hubName == null ? "" : hubName));
		sb.append("\ntimeFrom = "+(timeFrom == null ? "" : formatter.format(new Date(timeFrom))));
		sb.append("\ntimeTo = "+(timeTo == null ? "" : formatter.format(new Date(timeTo))));
		sb.append("\nexpiresIn = "+(expiresIn == null ? "" : formatter.format(new Date(expiresIn))));
		sb.append("\nid = "+(id == null ? "" : id));
		sb.append("\ndescription = "+(description == null ? "" : description));	
		// A status outside 0 to 3 adds no status line at all.
		switch(status){
		case STATUS_DONE:
			sb.append("\nstatus = DONE");
			break;
		case STATUS_FAILED:
			sb.append("\nstatus = FAILED");
			break;
		case STATUS_ONGOING:
			sb.append("\nstatus = ONGOING");
			break;
		case STATUS_SCHEDULED:
			sb.append("\nstatus = SCHEDULED");
			break;
		}
		
		return sb.toString();
	}
	
	/**
	 * Two ShiftMessages are equal when their ids are equal. Any other kind of object gets Object's
	 * identity check, which yields false here.
	 */
	public boolean equals(Object obj){
		if(obj instanceof ShiftMessage){
			return ((ShiftMessage) obj).getId().equals(getId());  
		}else{
			return super.equals(obj);
		}
	}
}
