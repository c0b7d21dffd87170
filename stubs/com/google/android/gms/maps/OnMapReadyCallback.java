/* Stand-in for the Google Maps SDK (play-services-maps), which needs the Google Play services app
 * on the device; it keeps only the members that the app calls. See README.md. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
