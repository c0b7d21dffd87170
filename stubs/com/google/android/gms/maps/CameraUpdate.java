/* Stand-in for the Google Maps SDK (play-services-maps), which needs the Google Play services app
 * on the device; it keeps only the members that the app calls. See README.md. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A move of the map's camera: a new target, a new zoom, or both. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
