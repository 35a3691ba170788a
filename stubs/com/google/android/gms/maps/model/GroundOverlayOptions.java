/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services): what a new ground
 * overlay gets.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

    BitmapDescriptor image;
    LatLngBounds bounds;

    public GroundOverlayOptions image(BitmapDescriptor imageDescriptor) {
        image = imageDescriptor;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }
}
