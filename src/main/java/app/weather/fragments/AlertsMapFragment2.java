package app.weather.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.api.ApiClient;
import app.api.WeatherService;
import app.weather.adapter.LocationListAdapter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.maps.android.data.geojson.GeoJsonMultiPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import tr.com.beldelin.meteoroloji.platform.model.CityInfo;
import tr.com.beldelin.meteoroloji.platform.model.MeteoAlert;
import tr.com.beldelin.meteoroloji.platform.model.MeteoAlertLocation;
import tr.com.beldelin.meteoroloji.platform.model.MeteoDetail;
import tr.com.beldelin.meteoroloji.view.components.TitilliumTextView;
import tr.com.beldelin.meteoroloji.view.util.AlertMapHelper;
import tr.com.beldelin.meteoroloji.view.util.GeoDateHelper;
import tr.gov.privaria.meteorolojihavadurumu.MainActivity;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class AlertsMapFragment2 extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    /**
     * Higher numbers mean a more severe alert; higherColor compares them numerically, and they
     * appear in the alert strings.
     */
    static final Integer RED_DEGREE = 3;
    static final Integer ORANGE_DEGREE = 2;
    static final Integer YELLOW_DEGREE = 1;
    /**
     * This limit applies separately to each day's fetch.
     */
    static int MAX_RETRIES = 3;
    // the map view object, we use MapView of google to control Google Map.
    MapView mapView;
    // the google map object, we use it to control the behaviour of the google map.
    GoogleMap googleMap;
    // alert no when the fragment generated with a specific alarm.
    String alertNo;
    // alert name when the fragment generated with a specific alarm
    String alertName;
    // alert color when the fragment generated with a specific alarm
    String alertColor;
    // for optimizing the loading behaviour of the google maps we keep styles of the icons in the markers.
    BitmapDescriptor markerIcon;
    // a marker that shows the name of the selected city or district to the user
    Marker selectedMarker;
    // a layer that shows all day alarms of the cities
    com.google.maps.android.data.geojson.GeoJsonLayer cityLayer;
    // a layer that shows all day alarms of the districts of a city
    com.google.maps.android.data.geojson.GeoJsonLayer districtLayer;
    // the linear listview object that shows the town list
    ListView locationList;
    // list view shows the alarm locations on the map or just the no alarm info.
    ArrayList<MeteoAlertLocation> visibleLocationList;
    // the cards that encapsulates the today and tomorrow buttons
    CardView todayCard;
    CardView tomorrowCard;
    // the today button located on top of the list
    RadioButton todayButton;
    // the tomorrow button located on top of the list
    RadioButton tomorrowButton;
    // elevation level of cards.
    float cardElevation;
    // color of the chosen day dependent background.
    int selectedBackgroundColor;
    // color of the chosen day dependent text.
    int selectedTextColor;
    // color of the chose day independent background.
    int unselectedBackgroundColor;
    // color of the chosen day independent text.
    int unselectedTextColor;

    // selected city in the merkezId and city name if it is selected.
    MeteoAlertLocation selectedCity;
    // selected city in the merkezId, city name and districtlocation name if it is selected.
    MeteoAlertLocation selectedDistrict;

    /**
     * These counters are never reset.
     */
    int todayRetryCount = 0;
    int tomorrowRetryCount = 0;

    /**
     * The initial framing may be reached from both map callbacks and must run only once.
     */
    boolean cameraInitialized = false;

    // it is used for the communication with the main activity. the user needs to be able to take an action like back or
    // legend from the resources outside of the fragment
    BroadcastReceiver alertReceiver;
    ImageButton backButton;
    // list of city locations
    Map<String, MeteoAlertLocation> todayCityLocations;
    Map<String, MeteoAlertLocation> tomorrowCityLocations;
    // the current list of the citylocation that will be shown to the user
    Map<String, MeteoAlertLocation> currentCityLocations;
    // list of the district locations of a city
    Map<String, Map<String, MeteoAlertLocation>> todayDistrictLocations;
    Map<String, Map<String, MeteoAlertLocation>> tomorrowDistrictLocations;
    // the district locations of the current city
    Map<String, Map<String, MeteoAlertLocation>> currentDistrictLocations;
    // list of alarms that are hold for today
    Map<String, MeteoAlert> todayAlerts;
    // list of alarms that are hold for tomorrow
    Map<String, MeteoAlert> tomorrowAlerts;
    // city and district names by merkezId
    Map<String, CityInfo> cityInfoMap;

    // alarms of the currently selected day
    Map<String, MeteoAlert> currentAlerts;
    /**
     * The city entries of the current day, in insertion order; visibleLocationList may share it.
     */
    ArrayList<MeteoAlertLocation> cityLocationList;

    /**
     * On any read or parse failure the map is left empty, so later lookups return null.
     */
    private void loadCityInfo() {
        try {
            ObjectMapper mapper = new ObjectMapper();
            InputStream input = getResources().openRawResource(R.raw.merkez_map);
            cityInfoMap = mapper.readValue(input, new TypeReference<Map<String, CityInfo>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
            cityInfoMap = new LinkedHashMap<>();
        }

    }

    /**
     * The layer is built once per selected city and then only restyled. The raw resource is chosen
     * from selectedCity.city, so the city name must be set before this runs.
     */
    private void loadDistrictLayer() {
        try {
            if (districtLayer == null)
                districtLayer = new com.google.maps.android.data.geojson.GeoJsonLayer(googleMap, AlertMapHelper.getRawResourceId(selectedCity.city, getContext()), getContext());
            Log.d("AlertsMapFragment", "Preparing second geojson layer");
            Map<String, MeteoAlertLocation> cityDistrictLocations = currentDistrictLocations.get(selectedCity.merkezId);
            MeteoAlertLocation location;
            // Traveling district by district to generate second layer
            for (com.google.maps.android.data.geojson.GeoJsonFeature feature : districtLayer.getFeatures()) {
                // With no alerted district in the city, every polygon gets the null colour and the
                // list stays empty.
                if (cityDistrictLocations != null) {
                    // retrieving the alert location of the district.
                    location = cityDistrictLocations.get(feature.getProperty("merkezId"));
                    if (location != null) {
                        location.city = cityInfoMap.get(location.merkezId).il;
                        location.district = cityInfoMap.get(location.merkezId).ilce;
                    }
                } else {
                    location = null;
                }
                // setting the polygon style by manually for each polygon.
                GeoJsonPolygonStyle style = new GeoJsonPolygonStyle();
                style.setStrokeWidth(2);
                style.setStrokeColor(ResourcesCompat.getColor(getResources(), R.color.alert_map_stroke, null));
                style.setFillColor(AlertMapHelper.getAlertColor((location == null) ? null : location.color, getContext()));
                feature.setPolygonStyle(style);
            }


            // otherwise we just assign empty ArrayList to make the source null free
            if (cityDistrictLocations != null)
                visibleLocationList = new ArrayList<>(cityDistrictLocations.values());
            else
                visibleLocationList = new ArrayList<>();
            // setting list adapter
            locationList.setAdapter(new LocationListAdapter(getContext(), visibleLocationList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the fragment. If an alarm is given, its details are shown once the alerts are fetched.
     *
     * @param alarmNo alarm id
     * @param name    name of the alarm
     * @param color   color of the alarm
     * @return the the created fragment
     */
    public static AlertsMapFragment2 newInstance(String alarmNo, String name, String color) {
        AlertsMapFragment2 fragment = new AlertsMapFragment2();
        Bundle args = new Bundle();
        args.putString("alarmNo", alarmNo);
        args.putString("name", name);
        args.putString("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebinds the selected city and district to the objects of the newly chosen day. When that day
     * has no entry, a bare location keeps the id, names and bounds so selectCity can still use
     * them.
     */
    private void refreshSelection() {
        showCityLayer();
        // While no district layer is shown, the city click listener is attached again.
        if (districtLayer == null && cityLayer != null) {
            cityLayer.setOnFeatureClickListener(new CityClickListener());
        }
        if (selectedCity != null) {
            if (currentCityLocations.containsKey(selectedCity.merkezId))
                selectedCity = currentCityLocations.get(selectedCity.merkezId);
            else {
                MeteoAlertLocation location = selectedCity;
                selectedCity = new MeteoAlertLocation();
                selectedCity.city = location.city;
                selectedCity.merkezId = location.merkezId;
                selectedCity.bounds = location.bounds;
            }
            selectCity();
        }
        // A district is rebound only while a city is also selected, since its lookup is keyed by
        // the city.
        if (selectedDistrict != null && selectedCity != null) {
            Map<String, MeteoAlertLocation> cityDistrictLocationList = currentDistrictLocations.get(selectedCity.merkezId);
            if (cityDistrictLocationList != null && cityDistrictLocationList.containsKey(selectedDistrict.merkezId))
                selectedDistrict = cityDistrictLocationList.get(selectedDistrict.merkezId);
            else {
                MeteoAlertLocation location = selectedDistrict;
                selectedDistrict = new MeteoAlertLocation();
                selectedDistrict.merkezId = location.merkezId;
                selectedDistrict.city = location.city;
                selectedDistrict.district = location.district;
            }
        }
    }

    /**
     * Returns the larger of the stored and new degree, and a null stored colour counts as lower
     * than any degree: stored 2 and new 3 gives 3, stored 3 and new 1 gives 3.
     */
    private Integer higherColor(MeteoAlertLocation location, Integer newColor) {
        return (location.color != null && location.color >= newColor) ? location.color : newColor;
    }

    private void fetchAlerts() {
        final WeatherService service = ApiClient.getService(getContext());
        final retrofit2.Call<List<MeteoAlert>> todayWeatherAlerts = service.getTodayWeatherAlerts();
        todayWeatherAlerts.enqueue(new retrofit2.Callback<List<MeteoAlert>>() {
            @Override
            public void onResponse(retrofit2.Call<List<MeteoAlert>> call, retrofit2.Response<List<MeteoAlert>> response) {
                List<MeteoAlert> alertList = response.body();
                // The maps are always replaced with fresh ones, so a null body leaves today empty
                // rather than keeping old alerts, and selectToday's null check then passes.
                todayAlerts = new LinkedHashMap<>();
                todayCityLocations = new LinkedHashMap<>();
                todayDistrictLocations = new LinkedHashMap<>();
                if (alertList != null) {
                    Log.d("AlertsMapFragment", alertList.size() + " alarms are fetched for today.");
                    for (MeteoAlert alert : alertList) {
                        todayAlerts.put(alert.alertNo.toString(), alert);
                        addAlertToLocations(alert, todayDistrictLocations);
                    }
                    // This must run after every alert is added, because a city's colour is the
                    // maximum over all of its districts.
                    mergeCityLocations(todayCityLocations, todayDistrictLocations);
                }
                // Today becomes the current day before tomorrow is requested, which matches the
                // today button being checked at start.
                currentAlerts = todayAlerts;
                currentCityLocations = todayCityLocations;
                cityLocationList = new ArrayList<>(currentCityLocations.values());
                currentDistrictLocations = todayDistrictLocations;

                // Tomorrow is requested only after today succeeds; if today fails past its
                // retries, tomorrow is never fetched.
                final retrofit2.Call<List<MeteoAlert>> tomorrowWeatherAlerts = service.getTomorrowWeatherAlerts();
                tomorrowWeatherAlerts.enqueue(new retrofit2.Callback<List<MeteoAlert>>() {
                    @Override
                    public void onResponse(retrofit2.Call<List<MeteoAlert>> call, retrofit2.Response<List<MeteoAlert>> response) {

                        List<MeteoAlert> alertList = response.body();
                        tomorrowAlerts = new LinkedHashMap<>();
                        tomorrowCityLocations = new LinkedHashMap<>();
                        tomorrowDistrictLocations = new LinkedHashMap<>();
                        if (alertList != null) {
                            Log.d("AlertsMapFragment", alertList.size() + " alarms are fetched for tomorrow.");
                            for (MeteoAlert alert : alertList) {
                                tomorrowAlerts.put(alert.alertNo.toString(), alert);
                                addAlertToLocations(alert, tomorrowDistrictLocations);
                            }
                            mergeCityLocations(tomorrowCityLocations, tomorrowDistrictLocations);
                            try {
                                // The city layer is built only once. The context check covers a
                                // response that arrives after the fragment was detached.
                                if (cityLayer == null && getContext() != null) {
                                    // the city layer contains the polygons of all cities in Turkey,
                                    // they are colored according to the alerts of the cities.
                                    cityLayer = new com.google.maps.android.data.geojson.GeoJsonLayer(googleMap, R.raw.turkiye,
                                            getContext());
                                    GeoJsonPolygonStyle style = cityLayer.getDefaultPolygonStyle();
                                    if (style != null)
                                        style.setStrokeWidth(0);
                                    cityLayer.addLayerToMap();
                                    cityLayer.setOnFeatureClickListener(new CityClickListener());

                                }
                                showCityLayer();
                                // Details are shown only after both days have loaded, because
                                // showAlertDetails falls back to tomorrowAlerts.
                                if (alertNo != null) {
                                    showAlertDetails();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    @Override
                    public void onFailure(retrofit2.Call<List<MeteoAlert>> call, Throwable t) {
                        // A clone of the original call is retried with this same callback, so a
                        // late success follows the normal path. The counter is never reset, so at
                        // most MAX_RETRIES retries are made per fragment.
                        if (tomorrowRetryCount < MAX_RETRIES) {
                            tomorrowWeatherAlerts.clone().enqueue(this);
                            tomorrowRetryCount++;
                        }
                        t.printStackTrace();
                    }
                });
            }

            @Override
            public void onFailure(retrofit2.Call<List<MeteoAlert>> call, Throwable t) {
                // The same retry rule as for tomorrow, with its own counter.
                if (todayRetryCount < MAX_RETRIES) {
                    todayWeatherAlerts.clone().enqueue(this);
                    todayRetryCount++;
                }
                t.printStackTrace();
            }
        });
    }

    /**
     * The LinkedHashSet drops duplicate weather entries and keeps the order they were first seen.
     */
    private void putWeather(Map<Integer, Set<String>> weather, Integer degree, List<String> weatherLevel) {
        if (weather.containsKey(degree))
            weather.get(degree).addAll(weatherLevel);
        else
            weather.put(degree, new LinkedHashSet<>(weatherLevel));
    }

    /**
     * When weather1 lacks a degree it stores weather2's set itself, so the city and the district
     * then share that set and later additions through either show in both.
     */
    private void mergeWeather(Map<Integer, Set<String>> weather1, Map<Integer, Set<String>> weather2) {

        for (Integer degree : weather2.keySet()) {
            if (weather1.containsKey(degree))
                weather1.get(degree).addAll(weather2.get(degree));
            else
                weather1.put(degree, weather2.get(degree));

        }
    }

    /**
     * Bounds are computed here only for cities that have alerts; other cities get theirs on click.
     * cityLayer must already exist.
     */
    void showCityLayer() {
        try {
            Log.d("AlertsMapFragment", "First geojson layer is preparing");
            for (com.google.maps.android.data.geojson.GeoJsonFeature feature : cityLayer.getFeatures()) {
                MeteoAlertLocation location = currentCityLocations.get(feature.getProperty("merkezId"));
                // we need to color the polygon of the map by its current style.
                // we first check whether the city has an alert in the current day.

                if (location != null) {
                    // if there it has in it, then we need to catch city name
                    location.city = cityInfoMap.get(location.merkezId).il;
                    location.bounds = computeBounds(feature);
                }
                GeoJsonPolygonStyle style = new GeoJsonPolygonStyle();
                style.setStrokeWidth(2);
                style.setStrokeColor(ResourcesCompat.getColor(getResources(), R.color.alert_map_stroke, null));
                style.setFillColor(AlertMapHelper.getAlertColor((location == null) ? null : location.color, getContext()));
                feature.setPolygonStyle(style);
            }
            // after we color all the polygons we assign the sources for the list view.
            visibleLocationList = cityLocationList;
            locationList.setAdapter(new LocationListAdapter(getContext(), visibleLocationList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapView = view.findViewById(R.id.alerts_map_view);
        locationList = view.findViewById(R.id.alerts_map_list);
        if (getContext() != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footerView = inflater.inflate(R.layout.alerts_map_no_alert_footer, null, false);
            // The footer is added before any setAdapter call, which older ListView versions
            // require.
            locationList.addFooterView(footerView, null, false);
        }
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer was added as not selectable, so position always indexes into
                // visibleLocationList.
                MeteoAlertLocation location = visibleLocationList.get(position);
                // A null district marks a city entry; loadDistrictLayer fills the district only
                // for alerted districts.
                if (location.district == null) {
                    selectedCity = location;
                    selectCity();
                } else {
                    selectedDistrict = location;
                    showDistrictDetails();
                }
            }

        });
        int markerWidth = getResources().getDimensionPixelSize(R.dimen.map_marker_width);
        int markerHeight = getResources().getDimensionPixelSize(R.dimen.map_marker_height);
        // The icon is built once from a layout view and reused for every marker.
        final TitilliumTextView markerTextView = view.findViewById(R.id.map_marker_text);
        // we convert the marker text view into a bitmap icon
        Bitmap icon = GeoDateHelper.captureViewBitmap(markerTextView, markerWidth, markerHeight);
        markerIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(icon);

        backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        selectedBackgroundColor = Color.WHITE;
        selectedTextColor = getResources().getColor(R.color.alert_map_active_button);
        unselectedBackgroundColor = getResources().getColor(R.color.LightGray200);
        unselectedTextColor = getResources().getColor(R.color.LightGray600);
        todayCard = view.findViewById(R.id.today_card_view);
        todayButton = view.findViewById(R.id.today_button);
        tomorrowCard = view.findViewById(R.id.tomorrow_card_view);
        tomorrowButton = view.findViewById(R.id.tomorrow_button);
        // The card's layout elevation is stored once and given back to whichever day is selected.
        cardElevation = todayCard.getCardElevation();
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectToday();
            }
        });
        // Today starts checked, matching the day fetchAlerts makes current.
        todayButton.setChecked(true);
        tomorrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTomorrow();
            }
        });
        if (mapView != null) {
            // we create the map
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        }
    }

    /**
     * The current day is searched first, then tomorrow. The key must equal
     * alert.alertNo.toString(). A colour other than "red", "orange" or "yellow" leaves the detail
     * without degree, weather or text.
     */
    void showAlertDetails() {
        MeteoAlert currentAlert = currentAlerts.get(alertNo);
        if (currentAlert == null)
            currentAlert = tomorrowAlerts.get(alertNo);
        ArrayList<MeteoDetail> alertDetails = new ArrayList<>();
        if (currentAlert != null) {
            MeteoDetail detail = new MeteoDetail();
            detail.header = alertName;
            if (alertColor.equals("red")) {
                detail.degree = RED_DEGREE;
                detail.weather.addAll(currentAlert.weather.red);
                detail.text = currentAlert.text.red;
            } else if (alertColor.equals("orange")) {
                detail.degree = ORANGE_DEGREE;
                detail.weather.addAll(currentAlert.weather.orange);
                detail.text = currentAlert.text.orange;
            } else if (alertColor.equals("yellow")) {
                detail.degree = YELLOW_DEGREE;
                detail.weather.addAll(currentAlert.weather.yellow);
                detail.text = currentAlert.text.yellow;
            }
            detail.alertNo = currentAlert.alertNo;
            detail.startDate = currentAlert.begin;
            detail.endDate = currentAlert.end;
            detail.insertDate = currentAlert.insertDate;
            alertDetails.add(detail);
        }
        // The details fragment is shown even when the list is empty because the alert was not
        // found.
        AlertsMapFragment.newInstance(alertDetails).show(getChildFragmentManager(), "AlertsMapDetailsFragment");

    }

    /**
     * One call clears the marker, the district and the district layer together and returns to the
     * city view. Only when none of them existed does back go to the activity.
     */
    void handleBack() {
        boolean handled = false;
        if (selectedMarker != null) {
            // we just remove the marker.
            selectedMarker.remove();
            selectedMarker = null;
            handled = true;
        }
        if (selectedDistrict != null) {
            selectedDistrict = null;
            handled = true;
        }
        if (districtLayer != null) {
            // The list goes back to the city entries before the district layer is removed.
            visibleLocationList = cityLocationList;
            locationList.setAdapter(new LocationListAdapter(getContext(), visibleLocationList));

            districtLayer.removeLayerFromMap();
            districtLayer = null;
            Log.d("AlertsMapFragment", "District layer is removed from the map");
            selectedCity = null;
            // The city layer is added back with a new click listener, since selectCity removed it.
            cityLayer.addLayerToMap();
            cityLayer.setOnFeatureClickListener(new CityClickListener());
            Log.d("AlertsMapFragment", "City layer is added to map");
            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(GeoDateHelper.getTurkeyBounds(), 100));
            backButton.setVisibility(View.GONE);
            handled = true;
        }
        // if non of the layers are present then we get back the main activity.
        if (!handled) {
            ((MainActivity) getActivity()).colorCodeActive = true;
            getActivity().onBackPressed();
        }
    }

    // a method for selecting a city. in sub methods details are not needed so
    // when a city clicked just call this method.
    void selectCity() {
        // if the info window of a marker is shown, we remove the marker.
        if (selectedMarker != null && selectedMarker.isVisible()) {
            Log.d("AlertsMapFragment", "Marker is visible, removing it");
            selectedMarker.remove();
        }

        // when city is selected we move the camera to the bounds of the city,
        // then we build the district layer.
        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(selectedCity.bounds, 100));
        // once the layer is generated once then we can check if it is the first one ever.
        boolean isFirst = districtLayer == null;


        loadDistrictLayer();
        // On later calls, such as a day switch while districts are shown, the city layer is left
        // alone and the district layer is only restyled.
        if (isFirst) {
            // when we select a city and move to the districts, no more cities should be
            // selectable, so we remove the city layer from the map.
            cityLayer.removeLayerFromMap();
            Log.d("AlertsMapFragment", "City layer is removed from the map");
            // at that time we added the district layer to map.
            districtLayer.addLayerToMap();
            Log.d("AlertsMapFragment", "District layer is added to map");

            // now we add the listener that check the click to the district layer that polygon has
            // been clicked or not.
            districtLayer.setOnFeatureClickListener(new DistrictClickListener());
        }
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Alerts not present in the current day are skipped. If none remain, a detail holding only the
     * title is still shown, so the dialog always names the district.
     */
    void showDistrictDetails() {
        if (selectedDistrict != null) {
            ArrayList<MeteoDetail> alertDetails = new ArrayList<>();
            // The title has the form "district - city".
            String title = selectedDistrict.district + " - " + selectedDistrict.city;
            for (String alertWithColor : selectedDistrict.alerts) {
                String[] parts = alertWithColor.split("-");
                String alertNo = parts[0];
                String colorDegree = parts[1];
                MeteoAlert currentAlert = currentAlerts.get(alertNo);
                if (currentAlert != null) {
                    Integer degree = Integer.parseInt(colorDegree);
                    MeteoDetail detail = new MeteoDetail();
                    detail.alertNo = currentAlert.alertNo;
                    detail.header = title;
                    detail.degree = degree;
                    detail.startDate = currentAlert.begin;
                    detail.endDate = currentAlert.end;
                    detail.insertDate = currentAlert.insertDate;
                    if (degree.equals(YELLOW_DEGREE)) {
                        detail.weather.addAll(currentAlert.weather.yellow);
                        detail.text = currentAlert.text.yellow;
                    } else if (degree.equals(ORANGE_DEGREE)) {
                        detail.weather.addAll(currentAlert.weather.orange);
                        detail.text = currentAlert.text.orange;
                    } else if (degree.equals(RED_DEGREE)) {
                        detail.weather.addAll(currentAlert.weather.red);
                        detail.text = currentAlert.text.red;
                    }
                    alertDetails.add(detail);
                }
            }
            if (alertDetails.isEmpty()) {
                MeteoDetail detail = new MeteoDetail();
                detail.header = title;
                alertDetails.add(detail);
            }
            AlertsMapFragment.newInstance(alertDetails).show(getChildFragmentManager(), "AlertsMapDetailsFragment");
        }
    }

    // when today button is clicked then we need to show the today active style of the buttons
    // that is we need to change the background colors of the buttons and text, and also the elevation
    // to make the one that selected to look up.
    void selectToday() {
        // Before today's fetch completes this does nothing.
        if (todayAlerts != null) {
            todayCard.setCardElevation(this.cardElevation);
            tomorrowCard.setCardElevation(0);
            todayButton.setTextColor(selectedTextColor);
            todayButton.setBackgroundColor(selectedBackgroundColor);
            tomorrowButton.setTextColor(unselectedTextColor);
            tomorrowButton.setBackgroundColor(unselectedBackgroundColor);
            currentAlerts = todayAlerts;
            currentCityLocations = todayCityLocations;
            // The list follows the map's insertion order.
            cityLocationList = new ArrayList<>(currentCityLocations.values());
            currentDistrictLocations = todayDistrictLocations;
            refreshSelection();
        }
    }

    // when tomorrow button is clicked then similar to today we should change the style of the buttons
    // text, background color, elevation etc..
    void selectTomorrow() {
        // Before tomorrow's fetch completes this does nothing.
        if (tomorrowAlerts != null) {
            todayCard.setCardElevation(0);
            tomorrowCard.setCardElevation(this.cardElevation);
            todayButton.setTextColor(unselectedTextColor);
            todayButton.setBackgroundColor(unselectedBackgroundColor);
            tomorrowButton.setTextColor(selectedTextColor);
            tomorrowButton.setBackgroundColor(selectedBackgroundColor);
            currentAlerts = tomorrowAlerts;
            currentCityLocations = tomorrowCityLocations;
            cityLocationList = new ArrayList<>(currentCityLocations.values());
            currentDistrictLocations = tomorrowDistrictLocations;
            refreshSelection();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // In android 6 and up, we have to check user if app is allowed to access fine location or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // requireNonNull throws if the fragment is no longer attached.
            if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // when the user allowed we activate the blue dot locations on the map.
                this.googleMap.setMyLocationEnabled(true);
            }
        } else {
            // for less than android 6 we just activate it for sure without checking.
            this.googleMap.setMyLocationEnabled(true);
        }
        this.googleMap.setIndoorEnabled(false);

        // we simplify the gui, so we disable the ui elements.
        this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // we custom the display content of the info window
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                View view = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.google_map_custom_info_window, mapView, false);
                TextView textView = view.findViewById(R.id.info_window_text_view);
                textView.setText(marker.getTitle());
                return view;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });

        // we get notified when the map is loaded, then the alerts are fetched and the map listeners are set.
        this.googleMap.setOnMapLoadedCallback(this);

        try {
            // moving the map to the bounds of turkey.
            if (!cameraInitialized) {
                // cameraInitialized is shared with onMapLoaded(), so the initial framing happens once even
                // if both paths reach it.
                this.googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(GeoDateHelper.getTurkeyBounds(), 100));
                cameraInitialized = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.alertNo = getArguments().getString("alarmNo");
            this.alertName = getArguments().getString("name");
            this.alertColor = getArguments().getString("color");
        }
        loadCityInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alerts_map,
                container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        googleMap = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    // called when the map is loaded; fetches the alerts and sets the map listeners.
    @Override
    public void onMapLoaded() {
        fetchAlerts();
        // because at the beginning we do not know which of the city or district marker is clicked, we check
        // if the district layer is present on map or not.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The info window click opens the city or the district view depending on whether
                // the district layer is present.
                if (districtLayer == null)
                    selectCity();
                else
                    showDistrictDetails();
            }
        });
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (selectedMarker != null) {
                    selectedMarker.remove();
                }
            }
        });
        try {
            // moving the map to the bounds of turkey.
            if (!cameraInitialized) {
                this.googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(GeoDateHelper.getTurkeyBounds(), 100));
                cameraInitialized = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only Polygon and MultiPolygon are handled; the bounds enclose every listed point of every
     * polygon.
     */
    LatLngBounds computeBounds(com.google.maps.android.data.Feature feature) {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        if (feature.getGeometry().getGeometryType().equals("Polygon")) {
            GeoJsonPolygon polygon = (GeoJsonPolygon) feature.getGeometry();
            List<LatLng> pointList = polygon.getOuterBoundaryCoordinates();
            Log.d("AlertsMapFragment", "Generating center coordinates of the polygon");
            for (LatLng position : pointList) {
                bounds.include(position);
            }
            return bounds.build();
        } else if (feature.getGeometry().getGeometryType().equals("MultiPolygon")) {
            GeoJsonMultiPolygon multiPolygon = (GeoJsonMultiPolygon) feature.getGeometry();
            Log.d("AlertsMapFragment", "Generating center coordinates of the multi polygon");
            for (GeoJsonPolygon polygon : multiPolygon.getPolygons()) {
                List<LatLng> latLngList = polygon.getOuterBoundaryCoordinates();
                for (LatLng position : latLngList) {
                    bounds.include(position);
                }
            }
            return bounds.build();
        }
        // Any other geometry yields degenerate bounds at (0, 0).
        return new LatLngBounds(new LatLng(0, 0), new LatLng(0, 0));
    }

    /**
     * A single unregister removes both filters registered in onStart for this receiver.
     */
    @Override
    public void onStop() {
        super.onStop();
        // the receiver is unregistered and the map is paused.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(alertReceiver);
        }
        mapView.onPause();
    }

    void addAlertToLocations(MeteoAlert alert, Map<String, Map<String, MeteoAlertLocation>> cityDistrictList) {
        for (Integer merkezId : alert.towns.red) {
            // The city key is the merkezId with its last two digits replaced by "01", so 12345
            // becomes "12301". Every district of a city must share the leading digits, and
            // merkezId needs at least two digits or the substring end goes negative and throws.
            String cityId = merkezId.toString().substring(0, merkezId.toString().length() - 2) + "01";
            Map<String, MeteoAlertLocation> districtList;
            if (cityDistrictList.containsKey(cityId))
                districtList = cityDistrictList.get(cityId);
            else
                districtList = new LinkedHashMap<>();
            MeteoAlertLocation town;
            if (districtList.containsKey(merkezId.toString()))
                town = districtList.get(merkezId.toString());
            else
                town = new MeteoAlertLocation(merkezId.toString());

            // Each entry has the form "alertNo-degree", for example "42-3"; showDistrictDetails
            // splits it on "-" and reads parts[0] and parts[1], so this format must stay in step
            // with that parser.
            town.alerts.add(alert.alertNo.toString() + "-" + RED_DEGREE.toString());
            // The colour only ever rises, so a town listed as both red and yellow stays at 3
            // whichever loop runs first.
            town.color = higherColor(town, RED_DEGREE);
            putWeather(town.weather, RED_DEGREE, alert.weather.red);

            // The put is needed for newly created maps and towns; putting an existing key again
            // keeps its LinkedHashMap position.
            districtList.put(merkezId.toString(), town);
            cityDistrictList.put(cityId, districtList);
        }

        for (Integer merkezId : alert.towns.orange) {
            String cityId = merkezId.toString().substring(0, merkezId.toString().length() - 2) + "01";
            Map<String, MeteoAlertLocation> districtList;
            if (cityDistrictList.containsKey(cityId))
                districtList = cityDistrictList.get(cityId);
            else
                districtList = new LinkedHashMap<>();
            MeteoAlertLocation town;
            if (districtList.containsKey(merkezId.toString()))
                town = districtList.get(merkezId.toString());
            else
                town = new MeteoAlertLocation(merkezId.toString());

            town.alerts.add(alert.alertNo.toString() + "-" + ORANGE_DEGREE.toString());
            town.color = higherColor(town, ORANGE_DEGREE);
            putWeather(town.weather, ORANGE_DEGREE, alert.weather.orange);
            districtList.put(merkezId.toString(), town);
            cityDistrictList.put(cityId, districtList);

        }

        for (Integer merkezId : alert.towns.yellow) {
            String cityId = merkezId.toString().substring(0, merkezId.toString().length() - 2) + "01";
            Map<String, MeteoAlertLocation> districtList;
            if (cityDistrictList.containsKey(cityId))
                districtList = cityDistrictList.get(cityId);
            else
                districtList = new LinkedHashMap<>();
            MeteoAlertLocation town;
            if (districtList.containsKey(merkezId.toString()))
                town = districtList.get(merkezId.toString());
            else
                town = new MeteoAlertLocation(merkezId.toString());

            town.alerts.add(alert.alertNo.toString() + "-" + YELLOW_DEGREE.toString());
            town.color = higherColor(town, YELLOW_DEGREE);
            putWeather(town.weather, YELLOW_DEGREE, alert.weather.yellow);
            districtList.put(merkezId.toString(), town);
            cityDistrictList.put(cityId, districtList);

        }
    }

    /**
     * Builds one entry per city key, with the highest district degree as its colour and the union
     * of its districts' weather. Only cities with at least one alerted district get an entry.
     */
    void mergeCityLocations(Map<String, MeteoAlertLocation> cityList, Map<String, Map<String, MeteoAlertLocation>> districtLocationsByCity) {
        for (String cityId : districtLocationsByCity.keySet()) {
            for (MeteoAlertLocation location : districtLocationsByCity.get(cityId).values()) {
                MeteoAlertLocation cityLocation;
                if (cityList.containsKey(cityId))
                    cityLocation = cityList.get(cityId);
                else
                    cityLocation = new MeteoAlertLocation(cityId);
                cityLocation.color = higherColor(cityLocation, location.color);
                mergeWeather(cityLocation.weather, location.weather);
                cityList.put(cityId, cityLocation);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // this receiver checks if there are any actions should be taken from the other component like legend or back.
        alertReceiver = new AlertActionReceiver();
        if (getActivity() != null) {
            getActivity().registerReceiver(alertReceiver, new IntentFilter("tr.com.beldelin.meteoroloji.BACK_PRESSED"));
            getActivity().registerReceiver(alertReceiver, new IntentFilter("tr.com.beldelin.meteoroloji.LEGEND_ACTION"));
        }
        mapView.onResume();
    }

    /**
     * This is attached only after selectCity, so selectedCity is never null here. An unalerted
     * district gets a bare location named from cityInfoMap.
     */
    class DistrictClickListener implements com.google.maps.android.data.Layer.OnFeatureClickListener {
        @Override
        public void onFeatureClick(com.google.maps.android.data.Feature feature) {
            if (selectedMarker != null && selectedMarker.isVisible()) {
                Log.d("AlertsMapFragment", "Marker is shown removing it");
                selectedMarker.remove();
            }
            LatLngBounds bounds = computeBounds(feature);
            Log.d("AlertsMapFragment", "Center coordinates are generated");
            String merkezId = feature.getProperty("merkezId");

            Map<String, MeteoAlertLocation> districtList = currentDistrictLocations.get(selectedCity.merkezId);
            if (districtList != null && districtList.containsKey(merkezId))
                selectedDistrict = districtList.get(merkezId);
            else {
                selectedDistrict = new MeteoAlertLocation();
                selectedDistrict.merkezId = merkezId;
                selectedDistrict.city = selectedCity.city;
                selectedDistrict.district = cityInfoMap.get(merkezId).ilce;
            }
            selectedMarker = googleMap.addMarker(new MarkerOptions().position(bounds.getCenter())
                    .icon(markerIcon).title(selectedDistrict.district));
            selectedMarker.showInfoWindow();
        }
    }

    /**
     * Alerted cities already carry bounds from showCityLayer; a bare city gets its bounds from the
     * clicked feature.
     */
    class CityClickListener implements com.google.maps.android.data.Layer.OnFeatureClickListener {
        @Override
        public void onFeatureClick(com.google.maps.android.data.Feature feature) {
            if (selectedMarker != null && selectedMarker.isVisible()) {
                Log.d("AlertsMapFragment", "Marker is shown removing it");
                selectedMarker.remove();
            }
            // we find the city key as string.
            String merkezId = feature.getProperty("merkezId");
            // then we check whether there is an alert for this city in the current day.
            if (currentCityLocations.containsKey(merkezId))
                // if there is alarm for this city then retrieve it
                selectedCity = currentCityLocations.get(merkezId);
            else {
                // otherwise create a location without alerts.
                selectedCity = new MeteoAlertLocation();
                selectedCity.merkezId = merkezId;
                selectedCity.city = cityInfoMap.get(merkezId).il;
                selectedCity.bounds = computeBounds(feature);
            }

            selectedMarker = googleMap.addMarker(new MarkerOptions().position(selectedCity.bounds.getCenter())
                    .icon(markerIcon).title(selectedCity.city));
            selectedMarker.showInfoWindow();
            Log.d("AlertsMapFragment", "Marker is shown for " + selectedCity.city);

        }
    }

    class AlertActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            String action = intent.getAction();
            // Broadcasts are ignored once the fragment has no context. Actions are compared
            // ignoring case.
            if (action != null && getContext() != null) {
                if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.LEGEND_ACTION")) {
                    final Dialog dialog = new Dialog(getContext(), R.style.AppTheme);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                        // The content view must be set before findViewById can find the close
                        // button.
                        dialog.setContentView(R.layout.alert_list_legend_layout);
                        dialog.show();
                        ImageView closeButton = dialog.findViewById(R.id.close_button);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    }
                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.BACK_PRESSED")) {
                    handleBack();
                }
            }
        }
    }
}
