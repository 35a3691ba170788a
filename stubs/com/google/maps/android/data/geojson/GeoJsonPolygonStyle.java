/*
 * Stand-in for android-maps-utils' GeoJSON support (com.google.maps.android.data.geojson), which
 * here runs on the Google Maps stand-in: how a feature's polygons are drawn. Clickable, as the
 * library's style is.
 */
package com.google.maps.android.data.geojson;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.List;

public class GeoJsonPolygonStyle {

    private float strokeWidth = 10f;
    private int strokeColor = Color.BLACK;
    private int fillColor = Color.TRANSPARENT;

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    PolygonOptions toPolygonOptions(List<LatLng> outerBoundary) {
        return new PolygonOptions().addAll(outerBoundary).strokeWidth(strokeWidth)
                .strokeColor(strokeColor).fillColor(fillColor).clickable(true);
    }
}
