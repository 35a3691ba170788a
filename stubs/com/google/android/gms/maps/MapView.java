/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services; with the real one
 * getMapAsync never calls back here). The view shows a plain background and, on top, the info
 * window of the marker that shows one. getMapAsync hands over one GoogleMap that keeps what the
 * code adds, once the view has been laid out.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private View infoWindow;
    boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.rgb(0xAA, 0xD3, 0xDF));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** Calls back on the main thread after the view's first layout, as the SDK does once ready. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        showInfoWindow(null);
    }

    public void onLowMemory() {
    }

    void showInfoWindow(View view) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.CENTER));
        }
    }
}
