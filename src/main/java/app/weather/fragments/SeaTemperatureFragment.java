/*
 * Shows a map with one marker per sea-temperature reading fetched from
 * WeatherService.getSeaConditions, each marker drawn from a text view holding its temperature.
 * Loading starts from onMapReady when the device is online, or later from SeaTemperatureReceiver
 * when a connectivity broadcast reports a connection and the map already exists. The
 * temperaturesLoaded flag lets these two paths start at most one load per created view. The
 * receiver also recenters the map on a location sent in a separate broadcast. The MapView's
 * lifecycle calls are forwarded from the fragment's own callbacks, and the receiver is registered
 * in onCreate and removed in onDestroy.
 */
package app.weather.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import app.api.ApiClient;
import app.api.WeatherService;
import app.util.NetworkUtils;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.view.util.GeoDateHelper;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class SeaTemperatureFragment extends Fragment implements com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * Used to upper-case marker titles with Turkish casing rules, where a lowercase "i" becomes a
     * dotted capital "İ" instead of "I".
     */
    private static final Locale turkishLocale = new Locale("tr", "TR");
    /**
     * Static, so one counter is shared by every instance. loadSeaTemperatures resets it to 0 and
     * onFailure allows up to 3 retries, giving at most 4 attempts per load.
     */
    private static int retryCount = 0;

    private com.google.android.gms.maps.GoogleMap googleMap;
    private MapView mapView;
    private TextView seaTemperatureText;
    private SeaTemperatureReceiver connectivityReceiver;

    /**
     * Pixel size each marker bitmap is rendered at, read from dimension resources in
     * onViewCreated.
     */
    private int markerWidth, markerHeight;

    /**
     * Set before a load starts, so a later map-ready or connectivity event does not add a second
     * set of markers to the same map.
     */
    private boolean temperaturesLoaded = false;


    /**
     * Fetches the sea conditions asynchronously and adds a marker to googleMap for each usable
     * record. It relies on googleMap, seaTemperatureText and the marker size being set when the
     * response arrives.
     */
    private void loadSeaTemperatures() {

        retryCount = 0;

        WeatherService service = ApiClient.getService(getContext());

        retrofit2.Call<ResourceList> call = service.getSeaConditions();

        // Retrofit's enqueue runs the request in the background and delivers onResponse or
        // onFailure on the main thread, which is what allows the view and map updates below.
        call.enqueue(new retrofit2.Callback<ResourceList>() {
            @Override
            public void onResponse(retrofit2.Call<ResourceList> call, retrofit2.Response<ResourceList> response) {

                // One try wraps the whole loop, so an exception from any record (for example a
                // coordinate that is not a Double, causing a ClassCastException) stops processing
                // of the remaining records. Markers added before it stay on the map.
                try{

                    if(response.body() != null) {

                        ResourceList resources = response.body();

                        // An empty list, or a null body such as an error response, adds no markers
                        // and does not retry.
                        if(resources.size() == 0)
                            return;

                        for(Resource resource: resources){

                            // Records missing any of the five keys are skipped silently.
                            if(resource.containsKey("enlem") && resource.containsKey("boylam") && resource.containsKey("ilce")
                                    && resource.containsKey("il") && resource.containsKey("denizSicaklik")) {

                                double lat = (Double) resource.get("enlem");
                                double lng = (Double) resource.get("boylam");
                                String name = resource.get("ilce").toString();

                                // A record whose "ilce" value is "merkez" is labelled with its
                                // "il" value instead.
                                if(name.equals("merkez"))
                                    name = resource.get("il").toString();


                                Object tempObject = resource.get("denizSicaklik");

                                // Stays 0 when the value is neither Integer nor Double, so such
                                // records are dropped by the check below. A Double is rounded,
                                // e.g. 23.5 becomes 24 and 23.4 becomes 23.
                                Integer temp = 0;

                                // Gson conversion for Double or Integer
                                if(tempObject instanceof  Integer)
                                    temp = (Integer)tempObject;
                                else if(tempObject instanceof  Double)
                                    temp = (int) Math.round((Double)tempObject);

                                // Only positive whole temperatures get markers, so a reading of
                                // 0.4 rounds to 0 and is skipped like a missing one.
                                if(temp > 0) {

                                    String tempStr = temp.toString();

                                    // The text view is passed to captureViewBitmap just below, so
                                    // its text must be set first. Each marker takes the value set
                                    // for it here.
                                    seaTemperatureText.setText(tempStr);

                                    com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();

                                    markerOptions.position(new LatLng(lat, lng));


                                    markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(GeoDateHelper.captureViewBitmap(seaTemperatureText, markerWidth, markerHeight)));
                                    // This title is what the info window adapter set in onMapReady
                                    // displays.
                                    markerOptions.title(name.toUpperCase(turkishLocale));

                                    com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(markerOptions);

                                    // Compared before upper-casing, so the record's name must be
                                    // exactly "Marmaris". Its info window opens as soon as the
                                    // marker is added.
                                    if(name.equals("Marmaris"))
                                        marker.showInfoWindow();
                                }
                            }
                        }
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(retrofit2.Call<ResourceList> call, Throwable t) {

                // Each retry clones the call that just failed, because a Retrofit call can be
                // executed only once. It passes this same callback, so retries share retryCount.
                // After the third retry fails, the failure is dropped without a message.
                if(retryCount < 3) {

                    retryCount++;
                    Log.d("Testing Request", "Trying Sea Temperature");
                    retrofit2.Call<ResourceList> callClone = call.clone();
                    callClone.enqueue(this);

                }

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Looks up the map each time a view is created. If the layout lacks it, the map, the
        // marker text view and the marker size are all left unset.
        mapView = view.findViewById(R.id.sea_temperatures_map_view);

        // A new view brings a new map, so the markers must be loaded again once it is ready.
        googleMap = null;
        temperaturesLoaded = false;

        if(mapView != null) {

            // Forward the saved state to the MapView and request the map
            mapView.onCreate(savedInstanceState);
            // onMapReady runs later, once getMapAsync finishes, so nothing here can assume
            // googleMap is set.
            mapView.getMapAsync(this);

            seaTemperatureText = view.findViewById(R.id.map_marker_text);
            markerWidth = getResources().getDimensionPixelSize(R.dimen.map_marker_width);
            markerHeight = getResources().getDimensionPixelSize(R.dimen.map_marker_height);
        }
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {

        this.googleMap = googleMap;

        // Starts at GeoDateHelper's fixed center and zoom before any markers arrive.
        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(GeoDateHelper.getTurkeyCenter(), GeoDateHelper.getDefaultLimit()));

        googleMap.setIndoorEnabled(false);

        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);

        // getInfoWindow returns null, so Maps keeps its default window frame and fills it with the
        // view from getInfoContents: a custom layout showing the marker title.
        googleMap.setInfoWindowAdapter(new com.google.android.gms.maps.GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // mapView serves only as the parent for layout parameters. Passing false keeps the
                // view unattached, since Maps draws the returned view itself.
                View content = inflater.inflate(R.layout.google_map_custom_info_window, mapView, false);
                ((TextView) content.findViewById(R.id.info_window_text_view)).setText(marker.getTitle());
                return content;
            }

            @Override
            public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                return null;
            }
        });

        // If there is no network connection load sea temperatures after retrieve it via BroadcastReceiver
        if(NetworkUtils.isOnline(getContext()) && !temperaturesLoaded) {
            // Set before the request, so a connectivity broadcast arriving while it is in flight
            // does not start a second load.
            temperaturesLoaded = true;
            loadSeaTemperatures();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered on the hosting activity before any view or map exists, so broadcasts may
        // arrive while googleMap is null. Both branches of the receiver check for this.
        connectivityReceiver = new SeaTemperatureReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Custom action whose intents carry "latitude" and "longitude" extras, which the receiver
        // reads.
        filter.addAction("tr.com.beldelin.meteoroloji.INTENT_SEA_TEMPERATURES_SELECTED");
        // This registration is undone in onDestroy. The two must stay paired, because unregisterReceiver
        // throws for a receiver that is not registered.
        getActivity().registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sea_temperatures, container, false);
        return view;
    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        googleMap = null;

        getActivity().unregisterReceiver(connectivityReceiver);

        // Together with the forwarding in onPause, onResume and onLowMemory, this keeps the
        // MapView in step with the fragment's lifecycle.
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


    /**
     * BroadcastReceiver to retrieve sea temperatures after getting network connection
     * and to center the map on a selected location
     */
    private class SeaTemperatureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            try {
                // A broadcast without an action makes getAction return null, so equalsIgnoreCase
                // throws; the catch below prints and ignores it.
                if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {

                    // Needs all three conditions: online, not yet loaded for this view, and a map
                    // to draw on. If the map is not ready yet, onMapReady performs the load
                    // instead.
                    if(NetworkUtils.isOnline(getContext()) && !temperaturesLoaded && googleMap != null) {
                        temperaturesLoaded = true;
                        loadSeaTemperatures();
                    }

                } else if(action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.INTENT_SEA_TEMPERATURES_SELECTED")) {

                    // Center the map on the selected location and zoom in
                    if(googleMap == null)
                        return;

                    // Missing extras default to 0, so an intent without coordinates moves the
                    // camera to latitude 0, longitude 0.
                    double lat = intent.getDoubleExtra("latitude", 0);
                    double lng = intent.getDoubleExtra("longitude", 0);

                    // Animates to the chosen point at zoom level 10.
                    googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10f));
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

}
