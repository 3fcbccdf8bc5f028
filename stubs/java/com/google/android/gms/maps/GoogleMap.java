// Stand-in for Google Maps' GoogleMap (the Maps SDK needs the Play services app, which cannot run here).
package com.google.android.gms.maps;

/**
 * The map handed to OnMapReadyCallback. The present code only passes it on, so it keeps nothing
 * yet; markers and camera are added when the code that draws on it exists.
 */
public final class GoogleMap {
    GoogleMap() {
    }
}
