/*
 * Stand-in for android-maps-utils' GeoJSON support (com.google.maps.android.data.geojson), which
 * here runs on the Google Maps stand-in: a GeoJSON MultiPolygon.
 */
package com.google.maps.android.data.geojson;

import com.google.maps.android.data.Geometry;

import java.util.List;

public class GeoJsonMultiPolygon implements Geometry {

    private final List<GeoJsonPolygon> polygons;

    GeoJsonMultiPolygon(List<GeoJsonPolygon> polygons) {
        this.polygons = polygons;
    }

    @Override
    public String getGeometryType() {
        return "MultiPolygon";
    }

    public List<GeoJsonPolygon> getPolygons() {
        return polygons;
    }
}
