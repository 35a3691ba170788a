/*
 * Stand-in for android-maps-utils' GeoJSON support (com.google.maps.android.data.geojson), which
 * here runs on the Google Maps stand-in: a GeoJSON Polygon, its outer ring first.
 */
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.Geometry;

import java.util.List;

public class GeoJsonPolygon implements Geometry {

    private final List<List<LatLng>> rings;

    GeoJsonPolygon(List<List<LatLng>> rings) {
        this.rings = rings;
    }

    @Override
    public String getGeometryType() {
        return "Polygon";
    }

    public List<LatLng> getOuterBoundaryCoordinates() {
        return rings.get(0);
    }
}
