/*
 * Stand-in for android-maps-utils' GeoJSON support (com.google.maps.android.data), which here runs
 * on the Google Maps stand-in: a feature's geometry.
 */
package com.google.maps.android.data;

public interface Geometry {

    /** "Polygon", "MultiPolygon", ... as named in the GeoJSON. */
    String getGeometryType();
}
