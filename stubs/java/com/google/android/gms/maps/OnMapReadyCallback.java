// Stand-in for Google Maps' OnMapReadyCallback (the Maps SDK needs the Play services app, which cannot run here).
package com.google.android.gms.maps;

/** Called with the map once it can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
