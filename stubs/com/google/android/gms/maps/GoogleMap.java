/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services): the map handed
 * out by MapView. It keeps the markers, ground overlays, camera, settings and listeners the code
 * sets, computes the zoom a camera move to a box gives for the view's size (Web Mercator, 256 dp
 * world at zoom 0), reports camera idle after each move and map-loaded once, and draws nothing
 * but MapView's background.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoContents(Marker marker);

        View getInfoWindow(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private float minZoom = 2f;
    private float maxZoom = 21f;
    private boolean indoorEnabled = true;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener onCameraIdleListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(this, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target;
        float zoom = update.zoom;
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            zoom = zoomToFit(update.bounds, update.padding);
        }
        cameraPosition = new CameraPosition(target, Math.max(minZoom, Math.min(maxZoom, zoom)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraIdleListener != null && !view.destroyed) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    private float zoomToFit(LatLngBounds bounds, int padding) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        double widthDp = Math.max(1, width - 2 * padding) / metrics.density;
        double heightDp = Math.max(1, height - 2 * padding) / metrics.density;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan <= 0) {
            lngSpan += 360;
        }
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude))
                / (2 * Math.PI);
        double zoomX = log2(widthDp * 360 / (256 * lngSpan));
        double zoomY = latFraction > 0 ? log2(heightDp / (256 * latFraction)) : maxZoom;
        return (float) Math.min(zoomX, zoomY);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    public void clear() {
        showInfoWindow(null);
        markers.clear();
        groundOverlays.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        return true;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** Calls back once, on the main thread, after the view has been laid out. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!view.destroyed) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Hands over, on the main thread, what the map view draws: its plain background. */
    public void snapshot(final SnapshotReadyCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                        Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /** Stand-in only (the SDK has no such getter): the markers on the map, in the order added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Stand-in only (the SDK has no such getter): the ground overlays on the map. */
    public List<GroundOverlay> getGroundOverlays() {
        return Collections.unmodifiableList(groundOverlays);
    }

    /** Stand-in only (not in the SDK): called by Marker.remove. */
    public void removeMarker(Marker marker) {
        if (marker == infoWindowMarker) {
            showInfoWindow(null);
        }
        markers.remove(marker);
    }

    /** Stand-in only (not in the SDK): called by GroundOverlay.remove. */
    public void removeGroundOverlay(GroundOverlay overlay) {
        groundOverlays.remove(overlay);
    }

    /**
     * Stand-in only (not in the SDK): called by Marker.showInfoWindow: the adapter's window, else its contents, else the title,
     * shown on the map view. Null hides the shown one.
     */
    public void showInfoWindow(Marker marker) {
        View window = null;
        if (marker != null) {
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(marker);
                if (window == null) {
                    window = infoWindowAdapter.getInfoContents(marker);
                }
            }
            if (window == null) {
                TextView title = new TextView(view.getContext());
                title.setText(marker.getTitle());
                window = title;
            }
        }
        infoWindowMarker = marker;
        view.showInfoWindow(window);
    }

    /** Stand-in only (not in the SDK): called by Marker.isInfoWindowShown. */
    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    private final List<Polygon> polygons = new ArrayList<>();
    private OnPolygonClickListener onPolygonClickListener;

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        return polygon;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        onPolygonClickListener = listener;
    }

    /** Called by Polygon.remove. */
    public void removePolygon(Polygon polygon) {
        polygons.remove(polygon);
    }

    /** Stand-in only (the SDK has no such getter): the polygons on the map, in the order added. */
    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(polygons);
    }

    /**
     * Stand-in only: a tap on the map at a point. The topmost clickable polygon holding the point
     * goes to the polygon click listener, any other tap to the map click listener, as the SDK does.
     */
    public void click(LatLng point) {
        for (int i = polygons.size() - 1; i >= 0; i--) {
            Polygon polygon = polygons.get(i);
            if (polygon.isClickable() && contains(polygon.getPoints(), point)
                    && onPolygonClickListener != null) {
                onPolygonClickListener.onPolygonClick(polygon);
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** Stand-in only: a tap on the info window shown, which goes to the info window click listener. */
    public void clickInfoWindow() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /** Even-odd ray casting on longitude/latitude. */
    private static boolean contains(List<LatLng> ring, LatLng point) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            LatLng a = ring.get(i);
            LatLng b = ring.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
