/*
 * Draws sea temperature readings as bitmap markers on a Google map held in a MapView, and forwards
 * the fragment's lifecycle calls to that MapView. onViewCreated binds the MapView and asks for the
 * map asynchronously. onMapReady sets the camera, the UI and a custom info window, then starts
 * loadSeaData when a network is present. The receiver registered in onCreate is the second entry
 * point: it can start the same load after a connectivity change, and it moves the camera when it
 * gets INTENT_SELECT. Both entry points check and set isLoaded before calling loadSeaData.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.util.NetworkUtil;
import tr.com.beldelin.meteoroloji.view.util.GoogleMapUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Shows sea temperatures as text markers on a Google map. Data is requested once per map view,
 * either when the map is ready with a network or later on a connectivity change. INTENT_SELECT
 * broadcasts move the camera to a given point.
 */
public class SeaTemperaturesFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Action that senders broadcast to focus the map, with EXTRA_LAT and EXTRA_LONG carried as
     * double extras.
     */
    public static final String INTENT_SELECT = "tr.com.beldelin.meteoroloji.INTENT_SEA_TEMPERATURES_SELECTED";
    public static final String EXTRA_LAT = "latitude";
    public static final String EXTRA_LONG = "longitude";

    private static final char degreeSymbol = '\u00B0';
    /**
     * Titles are upper-cased with Turkish rules, so for example "i" becomes "İ" rather than "I".
     */
    private static final Locale trlocale = new Locale("tr", "TR");
    private static final String INTENT_NETWORK_CONNECTIVITY_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Extra attempts after a failed request. The counter below is static, so every instance of
     * this fragment shares it, and loadSeaData resets it to 0.
     */
    private static final int NUM_OF_TRIES = 3;
    private static int numOfTries = 0;

    /**
     * Set to true just before loadSeaData runs, and reset only when a new view is created.
     */
    private boolean isLoaded = false;
    private MapView mMapView;
    private GoogleMap googleMap;
    private SeaTemperaturesBroadcastReceiver receiver;
    /**
     * Pixel size that the marker TextView is measured to when it is turned into a bitmap, read
     * from dimension resources in onViewCreated.
     */
    private int markerWidth, markerHeight;
    /**
     * One TextView from the layout serves as the template for every marker: its text is replaced,
     * then it is drawn to a bitmap.
     */
    private TextView mapMarker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new SeaTemperaturesBroadcastReceiver();
        IntentFilter it = new IntentFilter();
        it.addAction(INTENT_NETWORK_CONNECTIVITY_CHANGED);
        it.addAction(INTENT_SELECT);
        // Registered on the activity here and unregistered in onDestroy, so the receiver lives for
        // the whole fragment lifetime, across view recreations.
        getActivity().registerReceiver(receiver, it);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sea_temperatures, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A recreated view brings a new MapView. The old one is destroyed, googleMap is cleared so
        // the receiver ignores the stale map, and isLoaded is reset so the new map loads its
        // markers again.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        googleMap = null;
        isLoaded = false;
        mMapView = (MapView) view.findViewById(R.id.sea_temperatures_map_view);
        if (mMapView != null) {
            // MapView needs its onCreate before getMapAsync. After that, onResume, onPause,
            // onDestroy and onLowMemory are forwarded to it below.
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
            mapMarker = (TextView) view.findViewById(R.id.map_marker_text);
            markerWidth = getResources().getDimensionPixelSize(R.dimen.map_marker_width);
            markerHeight = getResources().getDimensionPixelSize(R.dimen.map_marker_height);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        googleMap = null;
        // Unregisters the receiver registered in onCreate, so its broadcasts stop reaching a
        // destroyed fragment.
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
        // Stored so the receiver and the load callback can use it; the receiver tests it for null
        // first.
        this.googleMap = googleMap;
        this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(GoogleMapUtil.getSeaTemperaturesCenter(), GoogleMapUtil.getPaddingLevel()));
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setTiltGesturesEnabled(false);

        // getInfoWindow always returns a view, so Google Maps uses it as the whole window and
        // never calls getInfoContents.
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View v = getActivity().getLayoutInflater().inflate(R.layout.google_map_custom_info_window, mMapView, false);
                TextView infoWindowTextView = (TextView) v.findViewById(R.id.info_window_text_view);
                // Shows the marker title, which is the Turkish-upper-cased place name set in
                // loadSeaData.
                infoWindowTextView.setText(marker.getTitle());
                return v;

            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // isLoaded is set before loading, so a connectivity broadcast that arrives during the
        // request cannot start a second load. With no network now, the receiver loads later.
        if (NetworkUtil.isNetworkConnected(getContext()) && !isLoaded) {
            isLoaded = true;
            loadSeaData();
        }
    }

    private void loadSeaData() {
        // Gives each new load the full NUM_OF_TRIES retries.
        numOfTries = 0;
        Call<ResourceList> call = RestClient.getClient(getContext()).denizSicaklikları();
        call.enqueue(new Callback<ResourceList>() {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                try{
                    // A null or empty body adds no markers, and isLoaded stays true, so this map
                    // view does not request again.
                    if (response.body() == null || response.body().size() == 0)
                        return;
                    for (Resource res : response.body()) {
                        // A record lacking any of the five keys is skipped silently.
                        if (res.containsKey("enlem")
                                && res.containsKey("boylam")
                                && res.containsKey("ilce")
                                && res.containsKey("il")
                                && res.containsKey("denizSicaklik")) {
                            // These casts throw if the value is not a Double. The catch below then
                            // ends the loop, and the remaining records get no marker.
                            double latVal = (double) res.get("enlem");
                            double lngVal = (double) res.get("boylam");
                            String name = res.get("ilce").toString();
                            // An ilce value of exactly "merkez" is replaced by the il value for
                            // the title.
                            if(name.equals("merkez")){
                                name = res.get("il").toString();
                            }
                            // An Integer is used as is and a Double is rounded, so 18.5 becomes
                            // 19. Any other type leaves 0, which the check below drops.
                            Integer temp = 0;
                            Object value = res.get("denizSicaklik");
                            if(value instanceof Integer){
                                temp = (Integer)value;
                            }else if(value instanceof Double)
                            {
                                double doubleValue = (double)value;
                                temp = (int)Math.round(doubleValue);
                            }

                            // Only positive temperatures get markers; 0 and negative readings are
                            // never shown.
                            if (temp > 0) {
                                String text = temp.toString();
                                // The shared TextView is given this record's text and drawn to a
                                // bitmap before the next record changes it.
                                mapMarker.setText(text);
                                Bitmap image = GoogleMapUtil.convertViewToBitmap(mapMarker, markerWidth, markerHeight);
                                Marker googleMarker = googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(latVal, lngVal))
                                        .icon(BitmapDescriptorFactory.fromBitmap(image))
                                        .title(name.toUpperCase(trlocale)));
                                // Compares the name before it is upper-cased. Opening this
                                // marker's info window closes any other open one, since the map
                                // shows only one at a time.
                                if(name.equals("Marmaris")){
                                    googleMarker.showInfoWindow();
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    // Markers already added stay on the map.
                    e.printStackTrace();
                }


            }


            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {
                // A Retrofit Call can run only once, so each retry enqueues a clone with this same
                // callback. After three retries the failure is dropped and isLoaded stays true.
                if(numOfTries<NUM_OF_TRIES) {
                    numOfTries++;
                    Log.d("Testing Request","Trying Sea Temperature");
                    Call<ResourceList> callClone = call.clone();
                    callClone.enqueue(this);
                }
            }
        });


    }


    private class SeaTemperaturesBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try{
                // A broadcast with a null action throws here and is caught below.
                if (action.equalsIgnoreCase(INTENT_NETWORK_CONNECTIVITY_CHANGED)) {
                    // Before the map is ready nothing happens here; onMapReady starts the load in
                    // that case.
                    if (googleMap != null && NetworkUtil.checkNetwork(getContext()) && !isLoaded) {
                        isLoaded = true;
                        loadSeaData();
                    }
                } else if (action.equalsIgnoreCase(INTENT_SELECT)) {
                    if(googleMap != null){
                        // Missing extras default to 0. The camera zooms in to level 10 on the
                        // point.
                        double lat = intent.getDoubleExtra(EXTRA_LAT,0);
                        double lng = intent.getDoubleExtra(EXTRA_LONG,0);
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), 10.0f));
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
