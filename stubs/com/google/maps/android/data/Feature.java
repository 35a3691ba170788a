/*
 * Stand-in for android-maps-utils' GeoJSON support (com.google.maps.android.data), which here runs
 * on the Google Maps stand-in: a feature with its geometry and its properties as strings.
 */
package com.google.maps.android.data;

import java.util.Map;

public class Feature {

    private final Geometry geometry;
    private final Map<String, String> properties;

    protected Feature(Geometry geometry, Map<String, String> properties) {
        this.geometry = geometry;
        this.properties = properties;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public String getProperty(String property) {
        return properties.get(property);
    }
}
