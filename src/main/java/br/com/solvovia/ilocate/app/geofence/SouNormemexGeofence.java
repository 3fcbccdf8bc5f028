/*
 * Holds one geofence as a mutable bean: a circle given by centre latitude/longitude and radius, a
 * loitering value, a bitmask of transition events, a received time and an optional expiration. The
 * nested Event enum supplies the bit codes that setEventTypes(Event...) ORs into the mask, and
 * getNameByCode maps a single code back to its name. getDuration and isValid both read expiration,
 * treating null as having no end. The flags fresh and created and the Long externalId are plain
 * state with no logic here.
 */
package br.com.solvovia.ilocate.app.geofence;

import java.util.Calendar;

public class SouNormemexGeofence {

    private long id;

    private float radius;

    private double longitude;

    private double latitude;

    private int loitering;

    /**
     * Bitmask of Event codes, e.g. ENTER|EXIT gives 1|2 = 3.
     */
    private int eventTypes;

    private long received;

    private Long expiration;

    private boolean fresh;

    private boolean created;

    private Long externalId;

    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    public Long getExternalId() {
        return externalId;
    }

    public void setExternalId(Long externalId) {
        this.externalId = externalId;
    }

    /**
     * ORs into the current mask without clearing it first, so calling this on a mask of 1 with
     * EXIT gives 3, not 2; use setEventTypes(int) to replace the mask.
     */
    public void setEventTypes(Event... eventTypes) {
        for (Event type : eventTypes) {
            this.eventTypes |= type.getCode();
        }
    }

    public void setEventTypes(int types) {
        this.eventTypes = types;
    }

    public long getReceived() {
        return received;
    }

    public void setReceived(long received) {
        this.received = received;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public long getId() {
        return id;
    }

    /**
     * The Long argument is unboxed into the primitive id, so passing null throws
     * NullPointerException.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getExpiration() {
        return expiration;
    }

    public void setExpiration(Long expiration) {
        this.expiration = expiration;
    }

    /**
     * Expiration minus received, e.g. 5000 - 2000 = 3000; null when there is no expiration.
     */
    public Long getDuration() {
        return expiration != null ? expiration - received : null;
    }

    public boolean isValid() {
        // A null expiration counts as valid forever; otherwise the expiration must be strictly
        // later than the current wall-clock time in milliseconds.
        return expiration == null || expiration > Calendar.getInstance().getTimeInMillis();
    }

    public int getEventTypes() {
        return eventTypes;
    }

    public void setLoitering(int loitering) {
        this.loitering = loitering;
    }

    public int getLoitering() {
        return loitering;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    public boolean isCreated() {
        return created;
    }

    /**
     * Codes are distinct powers of two (1, 2, 4), so they can be ORed into one mask without
     * clashing.
     */
    public enum Event {
        DWELL(4, "DWELL"),
        ENTER(1, "ENTER"),
        EXIT(2, "EXIT");

        int code;
        String name;

        Event(int code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Matches only an exact single code, so a combined mask such as 3 finds no match and an
         * empty string is returned.
         */
        public static String getNameByCode(int code) {
            for (Event e : Event.values()) {
                if (e.code == code) {
                    return e.name;
                }
            }

            return "";
        }

        public int getCode() {
            return this.code;
        }
    }

}
