/*
 * Stand-in for android-maps-utils' GeoJSON support (com.google.maps.android.data.geojson), which
 * here runs on the Google Maps stand-in: a GeoJSON Feature. A new polygon style redraws the
 * feature while its layer is on the map.
 */
package com.google.maps.android.data.geojson;

import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Geometry;

import java.util.Map;

public class GeoJsonFeature extends Feature {

    private final GeoJsonLayer layer;
    GeoJsonPolygonStyle polygonStyle;

    GeoJsonFeature(GeoJsonLayer layer, Geometry geometry, Map<String, String> properties) {
        super(geometry, properties);
        this.layer = layer;
    }

    public void setPolygonStyle(GeoJsonPolygonStyle polygonStyle) {
        this.polygonStyle = polygonStyle;
        layer.redraw(this);
    }
}
