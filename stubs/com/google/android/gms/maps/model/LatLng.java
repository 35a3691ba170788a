/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services): a point on the
 * map, latitude first.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
