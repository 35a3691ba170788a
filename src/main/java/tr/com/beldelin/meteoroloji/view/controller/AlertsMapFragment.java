/*
 * Shows meteorological alerts in one of two modes. With no alarm number it shows an interactive
 * map of city and district polygons. With an alarm number it shows a single detail list for that
 * alarm. fetchAlerts downloads today's alerts, then tomorrow's. For each day, generateLocs groups
 * alert towns into district locations under a derived city id, and generateParents rolls these up
 * into city locations that carry the highest degree and the merged weather. The active* fields
 * point at either the today set or the tomorrow set, and switchToday and switchTomorrow repoint
 * them and call resetState. In map mode, onMapReady and then onMapLoaded must run before
 * fetchAlerts, because layer building needs googleMap.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.data.Feature;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonMultiPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.CityInfo;
import tr.com.beldelin.meteoroloji.platform.model.MeteoAlert;
import tr.com.beldelin.meteoroloji.platform.model.MeteoAlertLocation;
import tr.com.beldelin.meteoroloji.platform.model.MeteoDetail;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.platform.rest.RestInterface;
import tr.com.beldelin.meteoroloji.view.adapter.AlertsMapDetailsAdapter;
import tr.com.beldelin.meteoroloji.view.adapter.AlertsMapListAdapter;
import tr.com.beldelin.meteoroloji.view.util.AlertMapUtil;
import tr.com.beldelin.meteoroloji.view.util.GoogleMapUtil;
import tr.gov.privaria.meteorolojihavadurumu.MainActivity;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Implements both map callbacks so that map setup happens in onMapReady and data loading waits for
 * onMapLoaded.
 */
public class AlertsMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    static final String LOG_TAG = "AlertsMapFragment";

    // Marker creation variables
    static final String FIELD_MERKEZ_ID = "merkezId";

    /**
     * Lifecycle calls are forwarded to this view only in map mode (alarmNo == null), because only
     * that path calls its onCreate.
     */
    MapView mMapView;
    ImageButton backButton;
    GoogleMap googleMap;
    /**
     * Built once from a raw GeoJSON resource on the first tomorrow response; later calls only
     * restyle it, and onBackPressed re-adds it.
     */
    GeoJsonLayer cityLayer;
    /**
     * Non-null exactly while the district level is shown. The info-window click listener and
     * onCitySelected read this to tell the city level from the district level.
     */
    GeoJsonLayer districtLayer;
    /**
     * One bitmap shared by every marker, rendered once in onViewCreated.
     */
    BitmapDescriptor markerBitmap;
    /**
     * Recreated on every onResume and unregistered in onPause.
     */
    BroadcastReceiver switchReceiver;

    ListView alertsListView;
    ListView alertsDetailListView;
    FrameLayout alertsDetailsParent;

    // Data variables
    Map<String, CityInfo> cityInfoMap;
    /**
     * A non-null value selects detail mode; every lifecycle method checks it before touching
     * mMapView.
     */
    String alarmNo;
    String alarmName;
    String alarmColor;

    // Class variables
    Marker activeMarker;
    /**
     * The city whose districts are shown, or whose marker is open. It is cleared when back returns
     * to the city level.
     */
    MeteoAlertLocation selectedCity;
    /**
     * The district whose details are shown or pending. onBackPressed clears it first.
     */
    MeteoAlertLocation selectedDistrict;
    /**
     * City id to city location for the active day; filled by generateParents.
     */
    Map<String, MeteoAlertLocation> activeCityLocations;
    /**
     * City id to a map of district id to district location for the active day; filled by
     * generateLocs.
     */
    Map<String, Map<String, MeteoAlertLocation>> activeDistrictLocations;

    // Tomorrow
    Map<String, MeteoAlertLocation> tomorrowCityLocations;
    /**
     * Tomorrow's counterpart of the today maps; stays null until the tomorrow response arrives.
     */
    Map<String, Map<String, MeteoAlertLocation>> tomorrowDistrictLocations;

    // Today
    Map<String, MeteoAlertLocation> todayCityLocations;
    /**
     * Today's grouping, built in the first fetch callback and made active straight away.
     */
    Map<String, Map<String, MeteoAlertLocation>> todayDistrictLocations;

    // Maps of active alerts
    Map<String, MeteoAlert> activeAlertsMap;
    /**
     * Alerts keyed by the string form of alertNo. onDistrictSelected looks up ids parsed from
     * location alert keys in the active one.
     */
    Map<String, MeteoAlert> tomorrowAlertsMap;
    Map<String, MeteoAlert> todayAlertsMap;

    // List which contains alerts to show in the list view
    ArrayList<MeteoAlertLocation> activeAlertList;
    /**
     * Snapshot of activeCityLocations values. onBackPressed restores it to the list view when
     * leaving the district level.
     */
    ArrayList<MeteoAlertLocation> activeCityList;

    // Constants
    static final Integer DEGREE_RED = 3;
    /**
     * Degrees rank severity, so a larger value wins in compareDegree. They also form the suffix of
     * location alert keys, e.g. alert 12 at orange gives "12-2".
     */
    static final Integer DEGREE_ORANGE = 2;
    static final Integer DEGREE_YELLOW = 1;
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    static final String COLOR = "color";
    static final String ALARM_NO = "alarmNo";
    static final String NAME = "name";

    /**
     * The three values travel in the arguments bundle, so they survive recreation. Having
     * arguments at all is what makes onCreate choose detail mode.
     */
    public static AlertsMapFragment newInstance(String alarmNumber, String alarmName, String alarmColor) {
        AlertsMapFragment f = new AlertsMapFragment();
        Bundle args = new Bundle();
        args.putString(ALARM_NO, alarmNumber);
        args.putString(NAME, alarmName);
        args.putString(COLOR, alarmColor);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Detail mode reads the alarm values. Map mode instead loads cityInfoMap, which the map
        // code uses to fill in names.
        if(getArguments() != null) {
            alarmNo = getArguments().getString(ALARM_NO);
            alarmName = getArguments().getString(NAME);
            alarmColor = getArguments().getString(COLOR);
        } else{
            initCityInfo();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_alerts_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Initialize the variables
        mMapView = (MapView) view.findViewById(R.id.alerts_map_view);
        alertsDetailListView = (ListView) view.findViewById(R.id.alerts_map_detail_list);

        // Footers are added here, before any adapter is set, because older ListView versions
        // require addFooterView to come before setAdapter.
        if(getContext() != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footer = inflater.inflate(R.layout.alerts_map_meteorology_footer, null, false);
            // The third argument makes the footer row not selectable, like the footer below.
            alertsDetailListView.addFooterView(footer, null, false);
        }

        alertsDetailsParent = (FrameLayout) view.findViewById(R.id.alert_map_detail_list_parent);
        alertsListView = (ListView) view.findViewById(R.id.alerts_map_list);

        if(getContext() != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footer = inflater.inflate(R.layout.alerts_map_no_alert_footer, null, false);
            // Display footer without enabling the clicking event on it
            alertsListView.addFooterView(footer, null, false);
        }

        // Set on item click listener for the list view
        alertsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // activeAlertList is always the list handed to the adapter most recently, so
                // position maps to the same row. A row without a district is a city row, so it
                // opens that city's districts instead of a detail panel.
                MeteoAlertLocation model = activeAlertList.get(position);
                if (model.district == null) {
                    selectedCity = model;
                    onCitySelected();
                } else {
                    selectedDistrict = model;
                    onDistrictSelected();
                }
            }
        });

        // Create a bitmap descriptor from the text view
        int width = getResources().getDimensionPixelSize(R.dimen.map_marker_width);
        int height = getResources().getDimensionPixelSize(R.dimen.map_marker_height);
        markerBitmap = BitmapDescriptorFactory.fromBitmap(
                GoogleMapUtil.convertViewToBitmap(view.findViewById(R.id.map_marker_text), width, height));

        // Set the back button for the map view
        backButton = (ImageButton) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same layered unwind as the back broadcast.
                onBackPressed();
            }
        });

        // Radio buttons for today and tomorrow
        RadioButton button = (RadioButton) view.findViewById(R.id.today_button);
        // Today starts checked, which matches fetchAlerts making today's data active first.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToday();
            }
        });
        button.setChecked(true);
        // The same variable is reused for the tomorrow button.
        button = (RadioButton) view.findViewById(R.id.tomorrow_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTomorrow();
            }
        });

        // Determine the type of the view
        if(alarmNo == null && mMapView != null) {
            // MapView needs onCreate forwarded before getMapAsync. onMapReady continues the setup.
            mMapView.onCreate(savedInstanceState);
            // Async on map ready
            mMapView.getMapAsync(this);
        } else{
            // Detail mode fetches at once without a map. It pushes the detail list down by a top
            // margin and hides the map, the alert list, the back button and the day buttons,
            // leaving only the detail panel.
            fetchAlerts();
            // Set the top margin of the view
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) alertsDetailListView.getLayoutParams();
            lp.setMargins(0, getContext().getResources().getDimensionPixelOffset(R.dimen.alert_map_top_margin), 0, 0);
            alertsDetailListView.setLayoutParams(lp);
            alertsDetailsParent.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
            alertsListView.setVisibility(View.INVISIBLE);
            mMapView.setVisibility(View.INVISIBLE);

            // Hide the radio buttons
            view.findViewById(R.id.parent_day_button).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        // The receiver listens for back-pressed and legend broadcasts only while the fragment is
        // resumed.
        super.onResume();
        // Initialize the switch receiver
        switchReceiver = new AlertSwitchReceiver();
        if(getActivity() != null) {
            getActivity().registerReceiver(switchReceiver, new IntentFilter("tr.com.beldelin.meteoroloji.BACK_PRESSED"));
            getActivity().registerReceiver(switchReceiver, new IntentFilter("tr.com.beldelin.meteoroloji.LEGEND_ACTION"));
        }
        // Forwarded only in map mode, since mMapView.onCreate was never called in detail mode.
        if(alarmNo == null)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        if(getActivity() != null)
            getActivity().unregisterReceiver(switchReceiver);
        if(alarmNo == null)
            mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(alarmNo == null)
            mMapView.onDestroy();
        // Drops the map reference once the view's map is destroyed.
        googleMap = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(alarmNo == null)
            mMapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The parameter shadows this field, so the field is set first and later calls go through
        // this.googleMap.
        this.googleMap = googleMap;

        // Allow users to see their location on the map if permission is already given
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The location layer is enabled only when the permission is already granted: checked
            // at runtime from M, and granted at install below M. Nothing here requests it.
            this.googleMap.setMyLocationEnabled(true);
        }

        // Disable the map level indicator
        this.googleMap.setIndoorEnabled(false);
        // Indoor maps and the level picker are turned off, matching the comment above.
        this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        // Disable compass, map toolbar and tilt gestures
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setTiltGesturesEnabled(false);

        // Disable my location button
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Set the info messages
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Use a custom InfoWindow frame
            @Override
            public View getInfoWindow(Marker marker) {
                // Getting view from the layout file
                View v = getActivity().getLayoutInflater().inflate(R.layout.google_map_custom_info_window, mMapView, false);
                // A non-null view from getInfoWindow replaces the whole default frame and shows
                // only the marker title, which is the city or district name.
                TextView tv = (TextView) v.findViewById(R.id.info_window_text_view);
                tv.setText(marker.getTitle());
                return v;
            }
            // Defines the contents of the InfoWindow
            @Override
            public View getInfoContents(Marker marker) {
                // Not consulted, because getInfoWindow never returns null.
                return null;
            }
        });

        // Set on map loaded callback
        this.googleMap.setOnMapLoadedCallback(this);

        // Fits the country bounds with 100 px padding. The real move happens here, while
        // onMapLoaded waits for loading to finish.
        if (googleMap != null){
            // Move the camera to Turkey
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(GoogleMapUtil.getTurkeyBounds(), 100));
        }
    }

    @Override
    public void onMapLoaded() {

        // Alerts are fetched only after the map has loaded, so the GeoJSON layers built in the
        // callbacks have a ready map to draw on.
        fetchAlerts();

        // Set on info window click listener
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Tapping an info window at the city level opens that city's districts. At the
                // district level it opens the selected district's details.
                if (districtLayer == null) {
                    onCitySelected();
                } else{
                    onDistrictSelected();
                }
            }
        });

        // Keep the default marker click behaviour
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false keeps the map's default handling: it centres on the marker and
                // opens its info window.
                return false;
            }
        });

        // Remove the marker when clicked somewhere else on the map
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map removes the open marker without clearing the selection.
                if(activeMarker != null)
                    activeMarker.remove();
            }
        });

    }

    /**
     * Retry counters are only ever incremented. With NUMBER_OF_TRIALS at 3, a day's request is
     * tried at most four times in this fragment's life: the first call plus three retries.
     */
    int todayTrials = 0; //number of calls for today
    int tomorrowTrials = 0; //number of calls for tomorrow
    static int NUMBER_OF_TRIALS = 3;

    /**
     * The calls run in sequence. Tomorrow is requested only after today's response, and layers or
     * the detail view are built only inside tomorrow's success callback, so both day sets exist by
     * then.
     */
    private void fetchAlerts() {

        RestInterface service = RestClient.getClient(getContext());

        // Fetch and parse the fetched data for today
        Call<List<MeteoAlert>> todayCall = service.downloadAlarmToday();
        todayCall.enqueue(new Callback<List<MeteoAlert>>() {
            @Override
            public void onResponse(@NonNull Call<List<MeteoAlert>> call, @NonNull Response<List<MeteoAlert>> response) {
                // The body can be null, for example on an error status. The maps are still created
                // empty, so the active fields below are never null after this callback.
                List<MeteoAlert> todayAlerts = response.body();
                todayAlertsMap = new LinkedHashMap<>();
                todayCityLocations = new LinkedHashMap<>();
                todayDistrictLocations = new LinkedHashMap<>();
                if(todayAlerts != null) {
                    Log.d(LOG_TAG, todayAlerts.size() + " alarms are fetched for today.");
                    for (MeteoAlert alert : todayAlerts) {
                        // Generate alert id - alert map
                        todayAlertsMap.put(alert.alertNo.toString(), alert);

                        // Generate district meteo alert locations
                        generateLocs(alert, todayDistrictLocations);
                    }

                    // Roll-up runs once, after every alert has added its towns, so each city sees
                    // all of its districts.
                    generateParents(todayCityLocations, todayDistrictLocations);
                }

                // Initialize the variables
                activeAlertsMap = todayAlertsMap;
                // Today becomes active, which matches the radio button checked in onViewCreated.
                activeCityLocations = todayCityLocations;
                activeCityList = new ArrayList<>(activeCityLocations.values());
                activeDistrictLocations = todayDistrictLocations;

                // Make a call for the tomorrow alerts
                Call<List<MeteoAlert>> tomorrowCall = service.downlaodAlarmTomorrow();
                tomorrowCall.enqueue(new Callback<List<MeteoAlert>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<MeteoAlert>> call, @NonNull Response<List<MeteoAlert>> response) {
                        // Tomorrow's maps are rebuilt from scratch, just like today's.
                        List<MeteoAlert> tomorrowAlerts = response.body();
                        tomorrowAlertsMap = new LinkedHashMap<>();
                        tomorrowCityLocations = new LinkedHashMap<>();
                        tomorrowDistrictLocations = new LinkedHashMap<>();
                        // Layers and the detail view are built only when tomorrow's body is
                        // present.
                        if(tomorrowAlerts != null) {
                            Log.d(LOG_TAG, tomorrowAlerts.size() + " alarms are fetched for tomorrow.");
                            for (MeteoAlert alert : tomorrowAlerts) {
                                tomorrowAlertsMap.put(alert.alertNo.toString(), alert);
                                generateLocs(alert, tomorrowDistrictLocations);
                            }

                            generateParents(tomorrowCityLocations, tomorrowDistrictLocations);

                            // Create geojson layers for the base of polygons
                            try {
                                // In map mode the city layer is created once. Every response
                                // restyles it through initializeCityLayer.
                                if(alarmNo == null) {
                                    if(cityLayer == null && getContext() != null) {
                                        cityLayer = new GeoJsonLayer(googleMap, R.raw.turkiye, getContext());
                                        cityLayer.addLayerToMap();
                                        cityLayer.setOnFeatureClickListener(new CityFeatureClickListener());
                                    }
                                    // Initialize City layer with the default values
                                    initializeCityLayer();
                                } else{
                                    // Detail mode looks up the alarm in today's data first, then
                                    // tomorrow's.
                                    initializeNotificationView();
                                }
                            } catch (Exception e){
                                // Layer or resource failures are printed rather than rethrown, so
                                // the callback ends normally.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<MeteoAlert>> call, @NonNull Throwable t) {
                        if(tomorrowTrials < NUMBER_OF_TRIALS) {
                            // A Retrofit Call can be executed only once, so a clone is enqueued
                            // with this same callback. That also lets later failures retry in turn
                            // until the counter runs out.
                            tomorrowCall.clone().enqueue(this);
                            tomorrowTrials++;
                        }
                        t.printStackTrace();
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Call<List<MeteoAlert>> call, @NonNull Throwable t) {
                if(todayTrials < NUMBER_OF_TRIALS) {
                    // Today's retry works the same way. Tomorrow's request is only made from a
                    // successful today response.
                    todayCall.clone().enqueue(this);
                    todayTrials++;
                }
                t.printStackTrace();
            }
        });
    }

    /**
     * Handles the legend and back actions that onResume registers. It ignores broadcasts once the
     * fragment has no context.
     */
    class AlertSwitchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null && getContext() != null) {
                if(action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.LEGEND_ACTION")){
                    // A full-screen dialog with a transparent, undimmed background shows the
                    // legend layout.
                    final Dialog dialog = new Dialog(getContext(), R.style.AppTheme);
                    if(dialog.getWindow() != null) {
                        // Remove the background
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        dialog.getWindow().setLayout(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        // Set the content view
                        dialog.setContentView(R.layout.alert_list_legend_layout);
                        dialog.show();
                        // The close button exists only after setContentView, so it is looked up
                        // after the dialog is shown.
                        ImageView closeButton = (ImageView) dialog.findViewById(R.id.close_button);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }

                } else if(action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.BACK_PRESSED")){
                    onBackPressed();
                }
            }
        }
    }

    /**
     * At the city level, tapping a polygon replaces any open marker with one for that city. A city
     * with no alert gets a bare location built from cityInfoMap and the polygon, so the marker
     * title and the bounds later used by onCitySelected are always set.
     */
    class CityFeatureClickListener implements GeoJsonLayer.GeoJsonOnFeatureClickListener {
        @Override
        public void onFeatureClick(Feature feature) {
            if (activeMarker != null && activeMarker.isVisible()) {
                // If there is already an active marker on display, remove it from the map
                Log.d(LOG_TAG, "Marker is shown removing it");
                activeMarker.remove();
            }
            // get the city id
            String merkezId = feature.getProperty(FIELD_MERKEZ_ID);
            // Alert cities already received their name and bounds in initializeCityLayer.
            if (activeCityLocations.containsKey(merkezId)) {
                // There is a weather event in that city
                selectedCity = activeCityLocations.get(merkezId);
            } else {
                // There is no meteoalert event in that city
                selectedCity = new MeteoAlertLocation();
                selectedCity.merkezId = merkezId;
                // The lookup assumes the polygon's id is present in cityInfoMap.
                selectedCity.city = cityInfoMap.get(selectedCity.merkezId).il;
                selectedCity.bounds = calculateBoundingBox(feature);
            }

            // Creates a marker at the center of the polygon
            activeMarker = googleMap.addMarker(new MarkerOptions()
                    .position(selectedCity.bounds.getCenter())
                    .icon(markerBitmap)
                    .title(selectedCity.city));
            activeMarker.showInfoWindow();

            Log.d(LOG_TAG, "Marker is shown for " + selectedCity.city);
        }
    }

    /**
     * At the district level, the district is looked up under the selected city's id. A district
     * without an alert gets a bare location carrying the city and district names, so
     * onDistrictSelected can still show a header.
     */
    class DistrictFeatureClickListener implements GeoJsonLayer.GeoJsonOnFeatureClickListener {
        @Override
        public void onFeatureClick(Feature feature) {

            if (activeMarker != null && activeMarker.isVisible()) {
                // If there is already an active marker on display, remove it from the map
                Log.d(LOG_TAG, "Marker is shown removing it");
                activeMarker.remove();
            }

            // District locations store no bounds, so the marker position is computed from the
            // tapped polygon each time.
            LatLngBounds bounds = calculateBoundingBox(feature);
            Log.d(LOG_TAG, "Center coordinates are generated");

            // Get the district id
            String merkezId = feature.getProperty(FIELD_MERKEZ_ID);
            Map<String, MeteoAlertLocation> districtLocations = activeDistrictLocations.get(selectedCity.merkezId);
            if (districtLocations != null && districtLocations.containsKey(merkezId)) {
                // There is a weather event in that district
                selectedDistrict = districtLocations.get(merkezId);
            } else {
                // There is no meteoalert event in that district
                selectedDistrict = new MeteoAlertLocation();
                selectedDistrict.merkezId = merkezId;
                // Takes the city name from the selected city rather than from the district's own
                // entry.
                selectedDistrict.city = selectedCity.city;
                selectedDistrict.district = cityInfoMap.get(selectedDistrict.merkezId).ilce;
            }

            // Creates a marker at the center of the polygon
            activeMarker = googleMap.addMarker(new MarkerOptions()
                    .position(bounds.getCenter())
                    .icon(markerBitmap)
                    .title(selectedDistrict.district));
            activeMarker.showInfoWindow();
        }
    }

    /**
     * Needs selectedCity with bounds. It zooms to the city, then builds or restyles the district
     * layer and fills the list with that city's districts.
     */
    void onCitySelected() {

        // Remove the marker layer if exists
        if (activeMarker != null && activeMarker.isVisible()) {
            Log.d(LOG_TAG, "Marker is visible, removing it");
            activeMarker.remove();
        }

        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(selectedCity.bounds, 100));

        // Remove the first layer and place the second one.
        boolean isNull = districtLayer == null;
        // The null check is captured first, because initializeDistrictLayer creates the layer.
        // Layers are swapped only on that first entry; after a day switch the district layer is
        // already on the map and is only restyled.
        initializeDistrictLayer();
        if (isNull) {
            cityLayer.removeLayerFromMap();
            Log.d(LOG_TAG, "City layer is removed from the map");
            districtLayer.addLayerToMap();
            Log.d(LOG_TAG, "District layer is added to map");
            districtLayer.setOnFeatureClickListener(new DistrictFeatureClickListener());
        }

        // Set button visibility
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds at most one detail item for alarmNo. It uses today's alert if present, otherwise
     * tomorrow's, and an empty list if neither has it.
     */
    void initializeNotificationView(){
        MeteoAlert todayAlert = activeAlertsMap.get(alarmNo);
        if(todayAlert == null) {
            todayAlert = tomorrowAlertsMap.get(alarmNo);
        }
        ArrayList<MeteoDetail> details = new ArrayList<>();
        if(todayAlert != null){
            MeteoDetail detail = new MeteoDetail();
            detail.header = alarmName;
            // Only the exact lowercase values red, orange and yellow pick a degree, weather and
            // text. Any other colour leaves those unset but still shows the header and dates.
            if(alarmColor.equals("red")){
                detail.degree = DEGREE_RED;
                detail.weather.addAll(todayAlert.weather.red);
                detail.text = todayAlert.text.red;
            } else if(alarmColor.equals("orange")){
                detail.degree = DEGREE_ORANGE;
                detail.weather.addAll(todayAlert.weather.orange);
                detail.text = todayAlert.text.orange;
            } else if(alarmColor.equals("yellow")){
                detail.degree = DEGREE_YELLOW;
                detail.weather.addAll(todayAlert.weather.yellow);
                detail.text = todayAlert.text.yellow;
            }
            detail.startDate = todayAlert.begin;
            detail.endDate = todayAlert.end;
            details.add(detail);
        }
        // The detail panel is shown even when the list is empty; then only the footer appears.
        alertsDetailListView.setAdapter(new AlertsMapDetailsAdapter(getContext(), details));
        alertsDetailsParent.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).updateActionBarAlertMap();
    }

    /**
     * Each alert key on the district has the form alertNo-degree. For example, "57-3" gives id
     * "57" and degree 3, which selects the red weather and text of alert 57 in the active day's
     * map.
     */
    void onDistrictSelected() {

        if (selectedDistrict != null) {
            // Generate the meteo-detail items
            List<MeteoDetail> details = new ArrayList<>();
            // Generate the details string
            String detailString = selectedDistrict.district + " - " + selectedDistrict.city;

            for (String alertID : selectedDistrict.alerts) {
                // Parse the string and get the alertID and degree
                String[] items = alertID.split("-");
                String id = items[0];
                String degreeStr = items[1];
                // Ids missing from the active day's map are skipped, so a district can end up with
                // no items.
                MeteoAlert todayAlert = activeAlertsMap.get(id);
                if (todayAlert != null) {
                    Integer degree = Integer.parseInt(degreeStr);
                    MeteoDetail detail = new MeteoDetail();
                    detail.header = detailString;
                    detail.degree = degree;
                    detail.startDate = todayAlert.begin;
                    detail.endDate = todayAlert.end;
                    if (degree.equals(DEGREE_YELLOW)) {
                        detail.weather.addAll(todayAlert.weather.yellow);
                        detail.text = todayAlert.text.yellow;
                    } else if (degree.equals(DEGREE_ORANGE)) {
                        detail.weather.addAll(todayAlert.weather.orange);
                        detail.text = todayAlert.text.orange;
                    } else if (degree.equals(DEGREE_RED)) {
                        detail.weather.addAll(todayAlert.weather.red);
                        detail.text = todayAlert.text.red;
                    }
                    details.add(detail);
                }
            }

            // With no matching alert, a header-only item still names the district in the panel.
            if (details.isEmpty()) {
                MeteoDetail detail = new MeteoDetail();
                detail.header = detailString;
                details.add(detail);
            }

            // Initialize the list view
            alertsDetailListView.setAdapter(new AlertsMapDetailsAdapter(getContext(), details));
            alertsDetailsParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unwinds one level per press: first the open marker, then an open detail panel, then the
     * district layer. Only when none of these applied does the press go on to the activity.
     */
    void onBackPressed() {
        boolean isAlreadyDone = false;
        if (activeMarker != null) {
            // Remove the marker layer
            activeMarker.remove();
            activeMarker = null;
            isAlreadyDone = true;
        }

        // A visible detail panel is hidden and the press ends there, so the district layer and its
        // data stay in place.
        if (selectedDistrict != null) {
            selectedDistrict = null;
            if (alertsDetailsParent.getVisibility() == View.VISIBLE) {
                // Do not remove the second layer from the map do not disturb the data
                alertsDetailsParent.setVisibility(View.GONE);
                return;
            }
            isAlreadyDone = true;
        }

        // Leaving the district level restores the city list, swaps the district layer for the city
        // layer and its listener, and refits the camera to the country.
        if (districtLayer != null) {
            // Show previous city list
            activeAlertList = activeCityList;
            alertsListView.setAdapter(new AlertsMapListAdapter(getContext(), activeAlertList));
            // Remove the last created meteoalert layer
            districtLayer.removeLayerFromMap();
            districtLayer = null;
            Log.d(LOG_TAG, "District layer is removed from the map");
            selectedCity = null;
            // Add the geo json layer back to the map
            cityLayer.addLayerToMap();
            cityLayer.setOnFeatureClickListener(new CityFeatureClickListener());
            Log.d(LOG_TAG, "City layer is added to map");
            // Move the camera to Turkey
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(GoogleMapUtil.getTurkeyBounds(), 100));
            backButton.setVisibility(View.GONE);
            isAlreadyDone = true;
        }

        // Reached only at the city level with no marker, district or district layer left to close.
        if (!isAlreadyDone) {
            ((MainActivity) getActivity()).imitateBack = true;
            getActivity().onBackPressed();
        }
    }

    /**
     * Fills districtLocations from the alert's red, orange and yellow town lists. Each town code's
     * last two digits are replaced with "01" to form its city key: town 3405 goes under "3401",
     * and 3401 maps to itself. A code with fewer than two digits makes substring throw.
     */
    void generateLocs(MeteoAlert alert, Map<String, Map<String, MeteoAlertLocation>> districtLocations) {
        // Generate red locations
        for (Integer red : alert.towns.red) {
            // Generate city id
            String cityId = red.toString().substring(0, red.toString().length() - 2) + "01";
            // A fresh inner map is used only when the city has none yet. It is put back below
            // either way.
            Map<String, MeteoAlertLocation> singleLocs = new LinkedHashMap<>();
            if (districtLocations.containsKey(cityId)) {
                singleLocs = districtLocations.get(cityId);
            }
            MeteoAlertLocation loc;
            // A town named by several alerts or lists reuses one location, which gathers every
            // alert key and weather set.
            if (singleLocs.containsKey(red.toString())) {
                loc = singleLocs.get(red.toString());
            } else {
                loc = new MeteoAlertLocation(red.toString());
            }
            loc.alerts.add(alert.alertNo.toString() + "-" + DEGREE_RED.toString());
            // Keeps the higher degree, so the order of the three loops does not affect the final
            // colour.
            loc.color = compareDegree(loc, DEGREE_RED);
            generateWeatherFromList(loc.weather, DEGREE_RED, alert.weather.red);

            singleLocs.put(red.toString(), loc);
            districtLocations.put(cityId, singleLocs);
        }

        // Generate orange locations
        for (Integer orange : alert.towns.orange) {
            // Generate city id
            String cityId = orange.toString().substring(0, orange.toString().length() - 2) + "01";
            Map<String, MeteoAlertLocation> singleLocs = new LinkedHashMap<>();
            if (districtLocations.containsKey(cityId)) {
                singleLocs = districtLocations.get(cityId);
            }
            MeteoAlertLocation loc;
            if (singleLocs.containsKey(orange.toString())) {
                loc = singleLocs.get(orange.toString());
            } else {
                loc = new MeteoAlertLocation(orange.toString());
            }
            loc.alerts.add(alert.alertNo.toString() + "-" + DEGREE_ORANGE.toString());
            loc.color = compareDegree(loc, DEGREE_ORANGE);
            generateWeatherFromList(loc.weather, DEGREE_ORANGE, alert.weather.orange);

            singleLocs.put(orange.toString(), loc);
            districtLocations.put(cityId, singleLocs);
        }

        // Generate yellow locations
        for (Integer yellow : alert.towns.yellow) {
            // Generate city id
            String cityId = yellow.toString().substring(0, yellow.toString().length() - 2) + "01";
            Map<String, MeteoAlertLocation> singleLocs = new LinkedHashMap<>();
            if (districtLocations.containsKey(cityId)) {
                singleLocs = districtLocations.get(cityId);
            }
            MeteoAlertLocation loc;
            if (singleLocs.containsKey(yellow.toString())) {
                loc = singleLocs.get(yellow.toString());
            } else {
                loc = new MeteoAlertLocation(yellow.toString());
            }
            loc.alerts.add(alert.alertNo.toString() + "-" + DEGREE_YELLOW.toString());
            loc.color = compareDegree(loc, DEGREE_YELLOW);
            generateWeatherFromList(loc.weather, DEGREE_YELLOW, alert.weather.yellow);

            singleLocs.put(yellow.toString(), loc);
            districtLocations.put(cityId, singleLocs);
        }
    }

    /**
     * Creates one city location per city key. Its colour is the highest colour among the city's
     * districts, and its weather is their merged weather per degree. For example, districts at
     * yellow (1) and red (3) give the city 3.
     */
    void generateParents(Map<String, MeteoAlertLocation> cityLocs, Map<String, Map<String, MeteoAlertLocation>> districtLocations) {
        for (String cityId : districtLocations.keySet()) {
            Map<String, MeteoAlertLocation> districtLocs = districtLocations.get(cityId);
            for (MeteoAlertLocation loc : districtLocs.values()) {
                // Check if city loc is already generated
                MeteoAlertLocation cityLoc;
                if (cityLocs.containsKey(cityId)) {
                    cityLoc = cityLocs.get(cityId);
                } else {
                    cityLoc = new MeteoAlertLocation(cityId);
                }

                // Generate district weather for city weather
                cityLoc.color = compareDegree(cityLoc, loc.color);
                generateWeatherFromWeather(cityLoc.weather, loc.weather);

                cityLocs.put(cityId, cityLoc);
            }
        }
    }

    /**
     * Returns the larger of loc.color and degree, treating a null colour as lowest. Colour 2
     * against degree 3 gives 3; colour 3 against degree 1 stays 3.
     */
    private Integer compareDegree(MeteoAlertLocation loc, Integer degree) {
        Integer color = degree;
        if (loc.color != null && loc.color >= degree) {
            color = loc.color;
        }
        return color;
    }

    /**
     * Weather names gather per degree in an insertion-ordered set, so repeats across alerts appear
     * once.
     */
    private void generateWeatherFromList(Map<Integer, Set<String>> weather, Integer degree, List<String> weatherList) {
        if (weather.containsKey(degree)) {
            weather.get(degree).addAll(weatherList);
        } else {
            weather.put(degree, new LinkedHashSet<>(weatherList));
        }
    }

    /**
     * Merges degree by degree. A degree not yet present is inserted from the source map.
     */
    private void generateWeatherFromWeather(Map<Integer, Set<String>> weather, Map<Integer, Set<String>> degreeWeather) {
        for (Integer degree : degreeWeather.keySet()) {
            if (weather.containsKey(degree)) {
                weather.get(degree).addAll(degreeWeather.get(degree));
            } else {
                weather.put(degree, degreeWeather.get(degree));
            }
        }
    }

    /**
     * Only outer rings are used, so holes do not change the box. Geometry other than Polygon or
     * MultiPolygon gives zero-size bounds at 0,0. LatLngBounds.Builder.build throws when no point
     * was included.
     */
    LatLngBounds calculateBoundingBox(Feature feature){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if(feature.getGeometry().getGeometryType().equals("Polygon")) {
            GeoJsonPolygon polygon = (GeoJsonPolygon) feature.getGeometry();
            List<LatLng> coordinates = polygon.getOuterBoundaryCoordinates();
            Log.d(LOG_TAG, "Generating center coordinates of the polygon");
            for (LatLng coordinate : coordinates) {
                builder.include(coordinate);
            }

        } else if(feature.getGeometry().getGeometryType().equals("MultiPolygon")) {
            GeoJsonMultiPolygon multiPolygon = (GeoJsonMultiPolygon) feature.getGeometry();
            Log.d(LOG_TAG, "Generating center coordinates of the multi polygon");
            for(GeoJsonPolygon polygon : multiPolygon.getPolygons()) {
                List<LatLng> coordinates = polygon.getOuterBoundaryCoordinates();
                for (LatLng coordinate : coordinates) {
                    builder.include(coordinate);
                }
            }
        } else{
            LatLng zero = new LatLng(0.0, 0.0);
            return new LatLngBounds(zero, zero);
        }
        return builder.build();
    }

    /**
     * Restyles every city polygon with the fill colour for its active alert degree; AlertMapUtil
     * receives null for a city without an alert. It also stamps the name and bounds onto alert
     * cities for onCitySelected, then shows the active city list.
     */
    void initializeCityLayer() {
        try {
            Log.d(LOG_TAG, "First geojson layer is preparing");
            MeteoAlertLocation city;
            // Change style of each feature
            for (GeoJsonFeature feature : cityLayer.getFeatures()) {

                // Get the city information from the map
                city = activeCityLocations.get(feature.getProperty(FIELD_MERKEZ_ID));
                if(city != null) {
                    // The lookup assumes every alert city id is present in cityInfoMap.
                    city.city = cityInfoMap.get(city.merkezId).il;
                    city.bounds = calculateBoundingBox(feature);
                }

                GeoJsonPolygonStyle style = new GeoJsonPolygonStyle();
                style.setStrokeWidth(2);
                style.setStrokeColor(ResourcesCompat.getColor(getResources(), R.color.alert_map_stroke, null));
                style.setFillColor(AlertMapUtil.getAlertDegreeColor(city != null ? city.color : null, getContext()));
                feature.setPolygonStyle(style);
            }

            activeAlertList = activeCityList;
            alertsListView.setAdapter(new AlertsMapListAdapter(getContext(), activeAlertList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The district GeoJSON resource is chosen from the selected city's name and loaded only when
     * no layer exists. Later calls, such as after a day switch, only restyle and relist.
     */
    private void initializeDistrictLayer() {
        try {
            if (districtLayer == null) {
                districtLayer = new GeoJsonLayer(googleMap, AlertMapUtil.cityNameToResource(selectedCity.city, getContext()), getContext());
            }
            Log.d(LOG_TAG, "Preparing second geojson layer");
            MeteoAlertLocation district;
            Map<String, MeteoAlertLocation> districtLocations = activeDistrictLocations.get(selectedCity.merkezId);
            for (GeoJsonFeature feature : districtLayer.getFeatures()) {

                // Reset for each feature, so a polygon without an event is never styled with the
                // previous feature's colour.
                district = null;
                if(districtLocations != null) {
                    // If there is an event on that district
                    district = districtLocations.get(feature.getProperty(FIELD_MERKEZ_ID));
                    if(district != null) {
                        district.city = cityInfoMap.get(district.merkezId).il;
                        district.district = cityInfoMap.get(district.merkezId).ilce;
                    }
                }

                GeoJsonPolygonStyle style = new GeoJsonPolygonStyle();
                style.setStrokeWidth(2);
                style.setStrokeColor(ResourcesCompat.getColor(getResources(), R.color.alert_map_stroke, null));
                style.setFillColor(AlertMapUtil.getAlertDegreeColor(district != null ? district.color : null, getContext()));
                feature.setPolygonStyle(style);
            }

            if(districtLocations != null) {
                // Only districts with an alert appear in the list; an empty list leaves just the
                // footer.
                activeAlertList = new ArrayList<>(districtLocations.values());
            } else {
                activeAlertList = new ArrayList<>();
            }

            alertsListView.setAdapter(new AlertsMapListAdapter(getContext(), activeAlertList));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the newly active day's data to whatever is on screen. The city layer is restyled,
     * and the selected city and district are resolved again against the new maps. When the new day
     * has no entry for them, a bare copy keeps the name, id and bounds.
     */
    private void resetState() {

        initializeCityLayer();

        if (districtLayer == null) {
            // The city layer listener is set again only at the city level. At the district level
            // it is set when back restores the city layer.
            cityLayer.setOnFeatureClickListener(new CityFeatureClickListener());
        }

        // Update the current selected city
        if(selectedCity != null) {
            // Check if there is an available item on the data set
            if (activeCityLocations.containsKey(selectedCity.merkezId)) {
                selectedCity = activeCityLocations.get(selectedCity.merkezId);
            } else {
                // The copy keeps bounds, which onCitySelected needs for the camera move.
                MeteoAlertLocation loc = selectedCity;
                selectedCity = new MeteoAlertLocation();
                selectedCity.city = loc.city;
                selectedCity.merkezId = loc.merkezId;
                selectedCity.bounds = loc.bounds;
            }

            // The district layer already exists here unless only a city marker was open, so
            // normally this restyles and relists it.
            onCitySelected();
        }

        // Update the current selected district
        if(selectedDistrict != null && selectedCity != null) {
            Map<String, MeteoAlertLocation> locations = activeDistrictLocations.get(selectedCity.merkezId);
            // Check if there is an available item on the data set
            if (locations != null && locations.containsKey(selectedDistrict.merkezId)) {
                selectedDistrict = locations.get(selectedDistrict.merkezId);
            } else {
                MeteoAlertLocation loc = selectedDistrict;
                selectedDistrict = new MeteoAlertLocation();
                selectedDistrict.merkezId = loc.merkezId;
                selectedDistrict.city = loc.city;
                selectedDistrict.district = loc.district;
            }

            // District details are rebuilt only if their panel is open, so the list matches the
            // newly selected day.
            if(alertsDetailsParent.getVisibility() == View.VISIBLE) {
                onDistrictSelected();
            }
        }
    }

    void switchToday() {
        // Does nothing until today's response has arrived. After that it repoints the active
        // fields and refreshes the view.
        if (todayAlertsMap != null) {
            activeAlertsMap = todayAlertsMap;
            activeCityLocations = todayCityLocations;
            activeCityList = new ArrayList<>(activeCityLocations.values());
            activeDistrictLocations = todayDistrictLocations;
            resetState();
        }
    }

    void switchTomorrow() {
        // Does nothing until tomorrow's response has arrived, which is also when the layers are
        // first built.
        if (tomorrowAlertsMap != null) {
            activeAlertsMap = tomorrowAlertsMap;
            activeCityLocations = tomorrowCityLocations;
            activeCityList = new ArrayList<>(activeCityLocations.values());
            activeDistrictLocations = tomorrowDistrictLocations;
            resetState();
        }
    }

    /**
     * Parses the raw JSON resource into CityInfo entries keyed by id. Any failure leaves an empty
     * map, so later lookups return null.
     */
    private void initCityInfo() {
        // Read the merkez_map raw resource and extract to city information
        ObjectMapper mapper = new ObjectMapper();
        try {
            cityInfoMap = mapper.readValue(getResources().openRawResource(R.raw.merkez_map), new TypeReference<Map<String, CityInfo>>() {});
        } catch (Exception e) {
            e.printStackTrace();
            cityInfoMap = new LinkedHashMap<>();
        }
    }
}
