/*
 * Shows snow stations on a map. onViewCreated sets up the MapView, and once onMapReady receives
 * the GoogleMap it frames the map on GeoDateHelper's bounds and starts loadSnowData if online.
 * loadSnowData fetches snow conditions and adds a marker for each station that has enlem and
 * boylam. Each icon is rendered from the shared markerText view showing karYukseklik, optionally
 * limited to stations whose istAd contains "kayak". A receiver registered in onCreate and removed
 * in onDestroy reacts to broadcasts: it starts the load when connectivity returns, moves the
 * camera to a selected point, or toggles the filter and reloads.
 */
package app.weather.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.api.ApiClient;
import app.util.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.view.util.GeoDateHelper;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class SnowThicknessFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Set by whichever of onMapReady or the connectivity receiver starts the first load, so those
     * two paths load at most once between them; it is never reset.
     */
    private boolean loadStarted = false;
    /**
     * Read from the arguments in onCreate and flipped by the legend broadcast; when true,
     * loadSnowData skips stations whose istAd lacks "kayak".
     */
    private boolean isOnlySkiing;

    private MapView mapView;
    private TextView markerText;
    private GoogleMap googleMap;

    /**
     * Static, so the count is shared by every instance; each load resets it to 0, and onFailure
     * retries while it is below 3.
     */
    private static int loadRetryCount;

    /**
     * Three text sizes indexed by the digit count of karYukseklik, filled in onViewCreated.
     */
    private float[] markerTextSizes;
    private int markerWidth;
    private int markerHeight;

    private SnowThicknessReceiver connectivityReceiver;

    /**
     * Uses googleMap from onMapReady and markerText, marker sizes and markerTextSizes from
     * onViewCreated.
     */
    private void loadSnowData() {
        loadRetryCount = 0;
        ApiClient.getService(getContext()).getSnowConditions()
                .enqueue(new Callback<ResourceList>() {
                    @Override
                    public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                        try {

                            if (response.body() != null && response.body().size() != 0)
                                for (Resource data : response.body()) {
                                    // Each station has its own try, so a bad record, such as a
                                    // missing karYukseklik or a non-Double coordinate, is skipped
                                    // while the rest still get markers.
                                    try {
                                    if (data.containsKey("enlem") && data.containsKey("boylam")) {
                                        // Case-insensitive match on istAd; a station with no istAd
                                        // is kept even in skiing mode.
                                        if (isOnlySkiing) {
                                            String istAd = (String) data.get("istAd");
                                            if (istAd != null && !istAd.toLowerCase().contains("kayak")) {
                                                continue;
                                            }
                                        }
                                        double latitude = (Double) data.get("enlem");
                                        double longitude = (Double) data.get("boylam");
                                        String istAd = (String) data.get("istAd");
                                        String karYukseklik = data.get("karYukseklik").toString();
                                        // Picks the text size by digit count, clamped to the
                                        // array. For example, "5" gives index 0, "45" gives 1, and
                                        // "120" or anything longer gives 2. An empty string gives
                                        // max(0, -1) = 0.
                                        markerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, markerTextSizes[Math.max(0, Math.min(karYukseklik.length(), markerTextSizes.length) - 1)]);
                                        markerText.setText(karYukseklik);
                                        // One shared markerText view is rendered into every icon.
                                        // Its size and text must therefore be set before
                                        // captureViewBitmap, or a marker shows the previous
                                        // station's depth.
                                        googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                                                .icon(BitmapDescriptorFactory.fromBitmap(GeoDateHelper.captureViewBitmap(markerText, markerWidth, markerHeight)))
                                                .title(istAd));
                                    }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResourceList> call, Throwable t) {
                        // Retries with a clone of the failed call, up to 3 times after the first
                        // attempt.
                        if(loadRetryCount<3)
                        {
                            loadRetryCount++;
                            call.clone().enqueue(this);
                        }
                        t.printStackTrace();
                    }
                });
    }

    /**
     * The flag travels in the arguments bundle and is read back under the same key in onCreate,
     * defaulting to false.
     */
    public static SnowThicknessFragment newInstance(boolean isOnlySkiing) {
        SnowThicknessFragment fragment = new SnowThicknessFragment();
        Bundle args = new Bundle();
        args.putBoolean("isOnlySkiing", isOnlySkiing);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = view.findViewById(R.id.snow_thickness_map_view);
        // Without a map view in the layout nothing else is set up, and onMapReady is never
        // requested.
        if (mapView != null) {
            // MapView needs the fragment lifecycle forwarded: onCreate here, and onResume,
            // onPause, onLowMemory and onDestroy below.
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);

            markerText = view.findViewById(R.id.map_marker_text);
            markerWidth = getResources().getDimensionPixelSize(R.dimen.map_marker_width);
            markerHeight = getResources().getDimensionPixelSize(R.dimen.map_marker_height);


            // Index 0 for one digit, 1 for two, and 2 for three or more, matching the clamp in
            // loadSnowData.
            markerTextSizes = new float[]{getResources().getDimension(R.dimen.map_marker_text_size_one),
                    getResources().getDimension(R.dimen.map_marker_text_size_two),
                    getResources().getDimension(R.dimen.map_marker_text_size_three)};
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Frames the camera on GeoDateHelper's bounds, with getDefaultLimit used as the padding in
        // pixels that newLatLngBounds takes.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(GeoDateHelper.getTurkeyBounds(), GeoDateHelper.getDefaultLimit()));
        this.googleMap.setIndoorEnabled(false);

        this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setTiltGesturesEnabled(false);

        // Only the contents are customized: getInfoWindow returns null, so the map's default frame
        // wraps the inflated view that shows the marker title, the station's istAd.
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                View infoDetay = null;
                // When detached, null is returned and the map falls back to its default info
                // contents.
                if (getActivity() != null) {
                    infoDetay = getActivity().getLayoutInflater().inflate(R.layout.google_map_custom_info_window, mapView, false);
                    TextView text = infoDetay.findViewById(R.id.info_window_text_view);
                    String city = marker.getTitle();
                    text.setText(city);
                }
                return infoDetay;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

        });

        // If offline here, loading waits for the connectivity broadcast handled in
        // SnowThicknessReceiver.
        if (NetworkUtils.isOnline(getContext()) && !loadStarted) {
            loadStarted = true;
            loadSnowData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Expects the bundle set by newInstance.
        isOnlySkiing = args.getBoolean("isOnlySkiing", false);

        // Registered here and unregistered in onDestroy. The filter must list every action that onReceive
        // handles.
        connectivityReceiver = new SnowThicknessReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This is the value of ConnectivityManager.CONNECTIVITY_ACTION, which onReceive compares
        // against.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("tr.com.beldelin.meteoroloji.INTENT_SNOW_THICKNESS_SELECTED");
        intentFilter.addAction("tr.com.beldelin.meteoroloji.LEGEND_ACTION");

        getActivity().registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_snow_thickness, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared so the receiver's googleMap checks skip map work from here on.
        googleMap = null;

        if (getActivity() != null)
            getActivity().unregisterReceiver(connectivityReceiver);

        mapView.onDestroy();
        mapView = null;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    private class SnowThicknessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            try {
                // Starts the load only when showDialogIfOffline returns true, the map is ready and
                // no load has started yet.
                if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (NetworkUtils.showDialogIfOffline(getContext())) {
                        if (!loadStarted && googleMap != null) {
                            loadStarted = true;
                            loadSnowData();
                        }
                    }

                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.INTENT_SNOW_THICKNESS_SELECTED")) {
                    if (googleMap != null) {
                        // Missing extras default to 0.0; the camera zooms to level 10 each time.
                        double latitude = intent.getDoubleExtra("latitude", 0.0);
                        double longitude = intent.getDoubleExtra("longitude", 0.0);
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10));

                    }
                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.LEGEND_ACTION")) {
                    // Removes every existing marker before reloading so stations from the old
                    // filter don't remain; the flag is flipped first because loadSnowData reads it
                    // while adding markers.
                    googleMap.clear();
                    isOnlySkiing = !isOnlySkiing;
                    loadSnowData();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
