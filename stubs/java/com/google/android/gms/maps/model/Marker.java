// Stand-in for Google Maps' Marker (the Maps SDK needs the Play services app, which cannot run here).
package com.google.android.gms.maps.model;

/** A marker on the map, made by GoogleMap.addMarker. */
public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
