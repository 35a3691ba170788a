/*
 * Stand-in for android-maps-utils' GeoJSON support (com.google.maps.android.data), which here runs
 * on the Google Maps stand-in: a layer of features on a map.
 */
package com.google.maps.android.data;

public abstract class Layer {

    /** Told of the feature whose polygon was tapped. */
    public interface OnFeatureClickListener {
        void onFeatureClick(Feature feature);
    }
}
