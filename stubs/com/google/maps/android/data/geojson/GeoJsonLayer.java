/*
 * Stand-in for android-maps-utils' GeoJSON support (com.google.maps.android.data.geojson), which
 * here runs on the Google Maps stand-in: reads a GeoJSON FeatureCollection (or a single Feature)
 * from a raw resource with org.json and draws each Polygon and MultiPolygon feature as map polygons
 * (outer rings; other geometry types are kept as features without geometry). A tap on one of its
 * polygons goes to the feature click listener.
 */
package com.google.maps.android.data.geojson;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.data.Geometry;
import com.google.maps.android.data.Layer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parses the resource once, in the constructor, into features; addLayerToMap draws each feature
 * through redraw, which records every polygon it adds to the map in drawn against its feature.
 * That shared map lets removeLayerFromMap take all polygons off, lets redraw replace one feature's
 * polygons alone, and lets the click listener turn a tapped polygon back into its feature. onMap
 * decides whether redraw draws anything.
 */
public class GeoJsonLayer extends Layer {

    private final GoogleMap map;
    private final List<GeoJsonFeature> features = new ArrayList<>();
    private final GeoJsonPolygonStyle defaultPolygonStyle = new GeoJsonPolygonStyle();
    private final Map<Polygon, GeoJsonFeature> drawn = new HashMap<>();
    private boolean onMap;

    public GeoJsonLayer(GoogleMap map, int resourceId, Context context) throws IOException, JSONException {
        this.map = map;
        JSONObject root = new JSONObject(read(context.getResources().openRawResource(resourceId)));
        // Only a FeatureCollection or a single Feature at the root gives features; a bare geometry
        // object gives none here, whereas the library turns it into a feature.
        if ("FeatureCollection".equals(root.optString("type"))) {
            JSONArray array = root.getJSONArray("features");
            for (int i = 0; i < array.length(); i++) {
                features.add(parseFeature(array.getJSONObject(i)));
            }
        } else if ("Feature".equals(root.optString("type"))) {
            features.add(parseFeature(root));
        }
    }

    public Iterable<GeoJsonFeature> getFeatures() {
        return features;
    }

    public GeoJsonPolygonStyle getDefaultPolygonStyle() {
        return defaultPolygonStyle;
    }

    public void addLayerToMap() {
        if (!onMap) {
            onMap = true;
            for (GeoJsonFeature feature : features) {
                redraw(feature);
            }
        }
    }

    public void removeLayerFromMap() {
        onMap = false;
        for (Polygon polygon : drawn.keySet()) {
            polygon.remove();
        }
        drawn.clear();
    }

    public void setOnFeatureClickListener(final OnFeatureClickListener listener) {
        map.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
            @Override
            public void onPolygonClick(Polygon polygon) {
                GeoJsonFeature feature = drawn.get(polygon);
                if (feature != null) {
                    listener.onFeatureClick(feature);
                }
            }
        });
    }

    /** Takes the feature's polygons off the map and, while the layer is on it, draws them anew. */
    void redraw(GeoJsonFeature feature) {
        Iterator<Map.Entry<Polygon, GeoJsonFeature>> it = drawn.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Polygon, GeoJsonFeature> entry = it.next();
            if (entry.getValue() == feature) {
                entry.getKey().remove();
                it.remove();
            }
        }
        if (!onMap) {
            return;
        }
        GeoJsonPolygonStyle style = feature.polygonStyle != null ? feature.polygonStyle : defaultPolygonStyle;
        List<GeoJsonPolygon> polygons = new ArrayList<>();
        if (feature.getGeometry() instanceof GeoJsonPolygon) {
            polygons.add((GeoJsonPolygon) feature.getGeometry());
        } else if (feature.getGeometry() instanceof GeoJsonMultiPolygon) {
            polygons.addAll(((GeoJsonMultiPolygon) feature.getGeometry()).getPolygons());
        }
        for (GeoJsonPolygon polygon : polygons) {
            drawn.put(map.addPolygon(style.toPolygonOptions(polygon.getOuterBoundaryCoordinates())), feature);
        }
    }

    private GeoJsonFeature parseFeature(JSONObject json) throws JSONException {
        Map<String, String> properties = new HashMap<>();
        JSONObject props = json.optJSONObject("properties");
        if (props != null) {
            Iterator<String> keys = props.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                properties.put(key, props.isNull(key) ? null : props.getString(key));
            }
        }
        Geometry geometry = null;
        JSONObject geo = json.optJSONObject("geometry");
        if (geo != null && "Polygon".equals(geo.getString("type"))) {
            geometry = parsePolygon(geo.getJSONArray("coordinates"));
        } else if (geo != null && "MultiPolygon".equals(geo.getString("type"))) {
            JSONArray coordinates = geo.getJSONArray("coordinates");
            List<GeoJsonPolygon> polygons = new ArrayList<>();
            for (int i = 0; i < coordinates.length(); i++) {
                polygons.add(parsePolygon(coordinates.getJSONArray(i)));
            }
            geometry = new GeoJsonMultiPolygon(polygons);
        }
        return new GeoJsonFeature(this, geometry, properties);
    }

    /** Rings of [longitude, latitude] positions. */
    private static GeoJsonPolygon parsePolygon(JSONArray coordinates) throws JSONException {
        List<List<LatLng>> rings = new ArrayList<>();
        for (int i = 0; i < coordinates.length(); i++) {
            JSONArray ring = coordinates.getJSONArray(i);
            List<LatLng> points = new ArrayList<>();
            for (int j = 0; j < ring.length(); j++) {
                JSONArray position = ring.getJSONArray(j);
                points.add(new LatLng(position.getDouble(1), position.getDouble(0)));
            }
            rings.add(points);
        }
        return new GeoJsonPolygon(rings);
    }

    private static String read(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
