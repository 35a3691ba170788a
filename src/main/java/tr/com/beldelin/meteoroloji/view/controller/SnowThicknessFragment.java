/*
 * Shows snow depth stations as labelled markers on a Google Map. onViewCreated prepares the
 * MapView and resets the per-view state. The map arrives asynchronously in onMapReady, which
 * configures camera and UI and starts loadSnowData once if the device is online. loadSnowData
 * fetches the station list and, for each station, draws the label view into a bitmap icon. A
 * receiver registered in onCreate starts the load when connectivity returns, if the map is ready
 * and nothing has loaded yet, and zooms to coordinates sent with a select broadcast. The
 * fragment's lifecycle callbacks are forwarded to the MapView.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.platform.rest.RestInterface;
import tr.com.beldelin.meteoroloji.util.NetworkUtil;
import tr.com.beldelin.meteoroloji.view.util.GoogleMapUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class SnowThicknessFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Select broadcasts carry the target position as double extras under EXTRA_LAT and EXTRA_LONG.
     */
    public static final String INTENT_SELECT = "tr.com.beldelin.meteoroloji.INTENT_SNOW_THICKNESS_SELECTED";
    public static final String EXTRA_LAT = "latitude";
    public static final String EXTRA_LONG = "longitude";
    private static final String INTENT_NETWORK_CONNECTIVITY_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Up to three retries after the first failure, so four attempts per load.
     */
    private static final int NUM_OF_TRIES = 3;
    /**
     * Being static, the counter is shared by every instance of this fragment; loadSnowData resets
     * it to 0 at the start.
     */
    private static int numOfTries;  // tries for asynch rest request
    private MapView mMapView;
    private GoogleMap googleMap;
    /**
     * A single label view reused as a template: for each station its text and size are set, then
     * it is drawn to a bitmap.
     */
    private TextView mapMarker;
    /**
     * Pixel size of the bitmap each marker label is drawn into.
     */
    private int markerWidth, markerHeight;
    // marker label shouldn't exceed 3 digits
    private float[] textSizes;
    private SnowThicknessBroadcastReceiver receiver;
    /**
     * Makes the data load happen once per view. It is set before the request starts, whether the load comes
     * from onMapReady or from a connectivity broadcast.
     */
    private boolean isLoaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiver = new SnowThicknessBroadcastReceiver();

        IntentFilter filters = new IntentFilter();
        // Both actions go into one filter, so a single registration and a single unregister
        // suffice.
        filters.addAction(INTENT_NETWORK_CONNECTIVITY_CHANGED);
        filters.addAction(INTENT_SELECT);

        getActivity().registerReceiver(receiver, filters);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_snow_thickness, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the view is recreated while the fragment lives, the old MapView is destroyed and the
        // map and load flag are cleared, so the new map loads its data again.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        isLoaded = false;
        googleMap = null;
        mMapView = (MapView) view.findViewById(R.id.snow_thickness_map_view);
        if (mMapView != null) {
            // The MapView must receive onCreate before getMapAsync; onMapReady is then called back
            // later with the map.
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
            mapMarker = (TextView) view.findViewById(R.id.map_marker_text);

            markerWidth = getResources().getDimensionPixelSize(R.dimen.map_marker_width);
            markerHeight = getResources().getDimensionPixelSize(R.dimen.map_marker_height);

            // Indexed by label length minus one, so labels must be 1 to 3 characters. For example,
            // "7" uses size_one and "125" uses size_three. A longer label throws inside
            // onResponse, and that station's marker is skipped.
            textSizes = new float[]{getResources().getDimension(R.dimen.map_marker_text_size_one),
                    getResources().getDimension(R.dimen.map_marker_text_size_two), getResources().getDimension(R.dimen.map_marker_text_size_three)};
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView does not observe the host's lifecycle itself, so resume, pause, destroy and
        // low-memory events are passed on by hand.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the map first makes any late broadcast skip both the load and the camera move.
        googleMap = null;
        getActivity().unregisterReceiver(receiver);
        mMapView.onDestroy();
        mMapView = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(GoogleMapUtil.getTurkeyBounds(), GoogleMapUtil.getPaddingLevel()));
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setTiltGesturesEnabled(false);

        // When getInfoWindow returns null (detached fragment), the map calls getInfoContents, and
        // since that also returns null the default info window is shown.
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View v = null;
                if(getActivity() != null){
                    v = getActivity().getLayoutInflater().inflate(R.layout.google_map_custom_info_window, mMapView, false);
                    TextView title = (TextView) v.findViewById(R.id.info_window_text_view);
                    title.setText(marker.getTitle());
                }

                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // default styling
                return null;
            }
        });

        if (NetworkUtil.isNetworkConnected(getContext()) && !isLoaded) {
            // The flag is set before the request starts, so a connectivity broadcast during the
            // request does not start a second load.
            isLoaded = true;
            loadSnowData();
        }
    }

    private void loadSnowData() {
        numOfTries = 0;
        RestInterface client = RestClient.getClient(getContext());
        final Call<ResourceList> snowCall = client.karKalinliklari();

        snowCall.enqueue(new Callback<ResourceList>() {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                try {
                    // A null or empty body adds no markers, and since the load flag stays true
                    // nothing reloads for this view.
                    if (response.body() != null && response.body().size() != 0) {
                        for (Resource res : response.body()) {
                            try {
                            // Stations missing either coordinate key are skipped; each station has
                            // its own try, so a bad entry (e.g. a coordinate that is not a Double)
                            // loses only that marker.
                            if (res.containsKey("enlem") && res.containsKey("boylam")) {
                                double lat = ((Double) res.get("enlem")).doubleValue();
                                double lon = ((Double) res.get("boylam")).doubleValue();
                                String stationName = (String) res.get("istAd");
                                String snowHeight = res.get("karYukseklik").toString();
                                mapMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizes[snowHeight.length() - 1]);
                                // Text and size are set immediately before the view is drawn to a
                                // bitmap, so each marker gets its own image even though the view
                                // is shared.
                                mapMarker.setText(snowHeight);

                                googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(lat, lon))
                                        .icon(BitmapDescriptorFactory.fromBitmap(GoogleMapUtil.convertViewToBitmap(mapMarker, markerWidth, markerHeight)))
                                        .title(stationName));
                            }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {
                // Because the counter is static, a load running in another instance of this
                // fragment shares the same retry budget.
                if (numOfTries < NUM_OF_TRIES) {
                    numOfTries++;
                    call.clone().enqueue(this);
                }
                t.printStackTrace();
            }
        });
    }

    /**
     * BroadcastReceiver for SnowThicknessFragment
     */
    private class SnowThicknessBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            try {

                if (intentAction.equalsIgnoreCase(INTENT_NETWORK_CONNECTIVITY_CHANGED)) {
                    // Markers need the map, so a reconnect loads only once onMapReady has run;
                    // this covers a map that became ready while offline.
                    if (googleMap != null && NetworkUtil.checkNetwork(getContext()) && !isLoaded) {
                        isLoaded = true;
                        loadSnowData();
                    }
                } else if (intentAction.equalsIgnoreCase(INTENT_SELECT)) {

                    if (googleMap != null) {
                        // Missing extras default to 0,0, and the camera then animates to that
                        // point at zoom 10.
                        double latitude = intent.getDoubleExtra(EXTRA_LAT, 0d);
                        double longitude = intent.getDoubleExtra(EXTRA_LONG, 0d);
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10f));
                    }
                }
            } catch (Exception e) {
                // Failures such as a broadcast with a null action are printed and otherwise
                // ignored.
                e.printStackTrace();
            }
        }
    }
}
