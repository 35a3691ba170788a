/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services): an image laid on
 * the map over a box, kept by the GoogleMap that added it.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {

    private final GoogleMap map;
    private BitmapDescriptor image;
    private LatLngBounds bounds;
    private float bearing;
    private float transparency;
    private boolean visible = true;

    public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
        this.map = map;
        this.image = options.image;
        this.bounds = options.bounds;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        map.removeGroundOverlay(this);
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setImage(BitmapDescriptor imageDescriptor) {
        image = imageDescriptor;
    }

    /** Moves the box, keeping its size, so that its centre is at latLng. */
    public void setPosition(LatLng latLng) {
        LatLng center = bounds.getCenter();
        double dLat = latLng.latitude - center.latitude;
        double dLng = latLng.longitude - center.longitude;
        bounds = new LatLngBounds(
                new LatLng(bounds.southwest.latitude + dLat, bounds.southwest.longitude + dLng),
                new LatLng(bounds.northeast.latitude + dLat, bounds.northeast.longitude + dLng));
    }

    public void setPositionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getTransparency() {
        return transparency;
    }

    /** Stand-in only (the SDK has no such getter): the image shown now. */
    public BitmapDescriptor getImage() {
        return image;
    }
}
