// Stand-in for Play services location's LocationListener (the Play services app cannot run here).
package com.google.android.gms.location;

import android.location.Location;

/** Receives single positions. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
