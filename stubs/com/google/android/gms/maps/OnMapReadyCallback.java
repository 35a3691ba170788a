/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services): the callback that
 * receives the map from MapView.getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
