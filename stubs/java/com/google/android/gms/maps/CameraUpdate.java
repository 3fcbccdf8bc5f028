// Stand-in for Google Maps' CameraUpdate (the Maps SDK needs the Play services app, which cannot run here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move, made by CameraUpdateFactory. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
