/*
 * Shows current weather conditions for a set of locations in one of two ways: as bitmap markers on
 * a Google Maps view, or as two scroll-linked lists. It can also drill down from a province to its
 * stations. Loading starts in ConnectivityReceiver: loadLocations fetches provinces, then
 * loadForecasts fetches their forecasts, joins them by station number, rebuilds both list adapters
 * and draws markers. Picking a list row or a marker calls onLocationSelected, which chains
 * loadCityForecasts and loadProvinceForecasts to fill the lists with cityForecasts, and a back
 * broadcast makes resetCityForecasts return to allForecasts. setViewState switches the visible
 * views and tracks viewState and savedViewState, while conditionType and the zoom-driven
 * filterMode choose which value and which subset of forecasts the markers show.
 */
package app.weather.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.api.ApiClient;
import app.api.WeatherService;
import app.util.DateTimeUtils;
import app.util.NetworkUtils;
import app.util.WeatherFormatter;
import app.util.WeatherIcons;
import app.weather.adapter.CityListAdapter;
import app.weather.adapter.ConditionListAdapter;

import tr.com.beldelin.meteoroloji.platform.model.CurrentForecast;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.view.util.GeoDateHelper;
import tr.com.beldelin.meteoroloji.view.util.WeatherViewBinder;
import tr.gov.privaria.meteorolojihavadurumu.MainActivity;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.application.MeteorologyApplication;

/**
 * The map reports readiness through onMapReady and marker taps through onMarkerClick, both wired
 * up inside onMapReady.
 */
public class CurrentConditionsFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Each request re-enqueues a clone after a failure while its counter is below this value, so
     * one request gets at most 4 attempts (the first plus 3 retries) before ERROR is shown.
     */
    static int MAX_RETRIES = 3;
    /**
     * Marks the upper edge of filter band 1 in onCameraIdle, and is also the zoom used when
     * drawMapMarkers centres the camera on the user's province.
     */
    static float LOW_ZOOM_THRESHOLD = 6f;
    static float HIGH_ZOOM_THRESHOLD = 7f;
    /**
     * MIN_ZOOM and MAX_ZOOM are applied as the map's zoom preferences in onMapReady, so
     * onCameraIdle only ever sees zooms between 4.5 and 8.
     */
    static float MIN_ZOOM = 4.5f;
    static float MAX_ZOOM = 8f;

    // Map
    private GoogleMap googleMap;
    /**
     * Its lifecycle is forwarded by hand: onCreate in onViewCreated, then onResume, onPause,
     * onLowMemory and onDestroy in the matching fragment callbacks.
     */
    MapView mapView;
    View mapViewParent;
    /**
     * mapMarker and its text and icon make one shared template. addMarker fills them with a single
     * forecast's values and captures them into a bitmap, so each marker's image has to be captured
     * right after its texts are set and before the next forecast overwrites them.
     */
    private LinearLayout mapMarker;
    private TextView mapMarkerText;
    private ImageView mapMarkerIcon;
    /**
     * The smaller template used by the humidity and precipitation markers, which show text only.
     */
    private LinearLayout mapMarkerSmall;
    private TextView mapMarkerSmallText;

    // UI
    ListView conditionList;
    LinearLayout listViewLayout;
    TextView descriptionText;
    LinearLayout descriptionLayout;
    TextView currentConditionText;
    /**
     * temperatureLabel and windLabel are built in onCreate with the current units appended, and
     * are reused as the selector texts and the current-condition caption.
     */
    String temperatureLabel;
    String windLabel;
    EditText searchField;
    ProgressBar progressBar;

    // State
    ViewMode viewState = ViewMode.MAP_VIEW;

    // Receivers
    BroadcastReceiver backPressedReceiver;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for connectivity and
     * legend actions for the fragment's whole life and not only while it is resumed.
     */
    private ConnectivityReceiver connectivityReceiver;

    // Selected condition
    ConditionType conditionType = ConditionType.TEMPERATURE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_weather_condition_list, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup map
        mapView = (MapView) view.findViewById(R.id.map_view);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
            // onMapReady runs later and asynchronously; until it does, googleMap stays null.
            mapView.getMapAsync(this);
        }
        mapMarker = (LinearLayout) view.findViewById(R.id.map_marker);
        mapMarkerText = (TextView) view.findViewById(R.id.map_marker_text);
        mapMarkerIcon = (ImageView) view.findViewById(R.id.map_marker_icon);
        mapMarkerSmall = (LinearLayout) view.findViewById(R.id.map_marker_small);
        mapMarkerSmallText = (TextView) view.findViewById(R.id.map_marker_small_text);

        // Setup list
        conditionList = view.findViewById(R.id.weather_condition_list);
        conditionList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first list touched becomes activeTouchView, and its events are copied to the
                // other list until ACTION_UP releases it. dispatchTouchEvent runs the other list's
                // own listener, which sees a v that differs from activeTouchView and does not
                // forward the event back, so the two lists cannot bounce events between them.
                if(activeTouchView == null) {
                    activeTouchView = v;
                }
                if(v == activeTouchView){
                    cityList.dispatchTouchEvent(event);
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        activeTouchView = null;
                    }
                }
                // Returning false lets the list also handle the event itself, so it scrolls
                // normally as well as being mirrored.
                return false;
            }
        });

        // Setup city list
        cityList = view.findViewById(R.id.weather_condition_list_city);
        cityList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(activeTouchView == null) {
                    activeTouchView = v;
                }
                if(v == activeTouchView){
                    conditionList.dispatchTouchEvent(event);
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        activeTouchView = null;
                    }
                }
                return false;
            }
        });
        HorizontalScrollView scrollView = view.findViewById(R.id.horizontal_scroll_view);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release event is passed on. Through conditionList's listener it also
                // reaches cityList and clears activeTouchView, so a gesture that ended on the
                // scroll view does not leave a list marked active.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    conditionList.dispatchTouchEvent(event);
                }
                return false;
            }
        });
        cityList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling in the city list closes the soft keyboard, which may be open from the
                // search field above it.
                if(scrollState == SCROLL_STATE_FLING){
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listViewLayout = (LinearLayout) view.findViewById(R.id.list_view_layout);
        mapViewParent = view.findViewById(R.id.map_view_parent);

        // Setup list header
        View listHeader = view.findViewById(R.id.list_header);
        TextView temperatureHeader = (TextView) listHeader.findViewById(R.id.temperature_header);
        // The unit is appended to the string resource in brackets; for example, if
        // getTemperatureUnit returns C, the header ends in (°C).
        temperatureHeader.setText(getResources().getText(R.string.temperature) + " (°" +
                WeatherFormatter.getTemperatureUnit(getContext()) + ")");
        TextView windHeader = (TextView) listHeader.findViewById(R.id.wind_speed_header);
        windHeader.setText(getResources().getText(R.string.wind_speed) + " (" +
                WeatherFormatter.getWindSpeedUnit(getContext()) + ")");

        // Description
        descriptionLayout = (LinearLayout) view.findViewById(R.id.description_layout);
        descriptionText = (TextView) view.findViewById(R.id.description_text);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Location search
        searchField = (EditText) view.findViewById(R.id.location_search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapters exist only once forecasts have loaded, so text typed earlier does
                // no filtering. Both adapters get the same text so that the two mirrored lists
                // keep the same rows.
                if(conditionAdapter != null && cityAdapter != null) {
                    conditionAdapter.getFilter().filter(s);
                    cityAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shadow layout
        shadowLayout = view.findViewById(R.id.shadow_layout);
        // Tapping the dimmed shadow area around the panel closes it.
        shadowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
            }
        });

        // Sliding layout
        slidingPanel = view.findViewById(R.id.sliding_layout);
        // With touch turned off, the panel cannot be dragged open or shut; it moves only through
        // expandPanel and hidePanel.
        slidingPanel.setTouchEnabled(false);

        // Setup condition panel
        setupConditionSelectors(view);
    }

    /**
     * Hides the shadow together with the panel so that no dimmed overlay stays on screen once the
     * panel is gone.
     */
    void hidePanel() {
        shadowLayout.setVisibility(View.GONE);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    void expandPanel() {
        shadowLayout.setVisibility(View.VISIBLE);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Wires up four selector rows. Each one ignores a tap on the type already selected; otherwise
     * it closes the panel, updates the caption and conditionType, shows only its own check mark
     * and redraws the markers.
     */
    void setupConditionSelectors(View parentView){
        // Selection check marks
        checkTemperature = (ImageView) parentView.findViewById(R.id.check_temperature);
        checkWind = (ImageView) parentView.findViewById(R.id.check_wind);
        checkHumidity = (ImageView) parentView.findViewById(R.id.check_humidity);
        checkRain = (ImageView) parentView.findViewById(R.id.check_rain);

        TextView temperatureText = (TextView) parentView.findViewById(R.id.temperature_text);
        // Relies on temperatureLabel and windLabel having been built in onCreate before this runs.
        temperatureText.setText(temperatureLabel);
        TextView windText = (TextView) parentView.findViewById(R.id.wind_text);
        windText.setText(windLabel);

        // Current condition text
        currentConditionText = (TextView) parentView.findViewById(R.id.current_condition_text);
        currentConditionText.setText(temperatureLabel);
        View mainConditionButton = parentView.findViewById(R.id.current_condition_type_button);
        mainConditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandPanel();
            }
        });

        // Temperature
        parentView.findViewById(R.id.temperature_selection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips the redraw and the panel change when the already chosen type is
                // tapped again.
                if(conditionType != ConditionType.TEMPERATURE) {
                    hidePanel();
                    currentConditionText.setText(temperatureLabel);
                    conditionType = ConditionType.TEMPERATURE;
                    checkTemperature.setVisibility(View.VISIBLE);
                    checkWind.setVisibility(View.GONE);
                    checkHumidity.setVisibility(View.GONE);
                    checkRain.setVisibility(View.GONE);
                    refreshMarkers();
                }
            }
        });

        // Wind
        parentView.findViewById(R.id.wind_selection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(conditionType != ConditionType.WIND) {
                    hidePanel();
                    currentConditionText.setText(windLabel);
                    conditionType = ConditionType.WIND;
                    checkTemperature.setVisibility(View.GONE);
                    checkWind.setVisibility(View.VISIBLE);
                    checkHumidity.setVisibility(View.GONE);
                    checkRain.setVisibility(View.GONE);
                    refreshMarkers();
                }
            }
        });

        // Humidity
        parentView.findViewById(R.id.humidity_selection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(conditionType != ConditionType.HUMIDITY) {
                    hidePanel();
                    // Humidity and precipitation use plain string resources with no unit appended,
                    // unlike temperature and wind.
                    currentConditionText.setText(getString(R.string.humidity_wu));
                    conditionType = ConditionType.HUMIDITY;
                    checkTemperature.setVisibility(View.GONE);
                    checkWind.setVisibility(View.GONE);
                    checkHumidity.setVisibility(View.VISIBLE);
                    checkRain.setVisibility(View.GONE);
                    refreshMarkers();
                }

            }
        });

        // Rain
        parentView.findViewById(R.id.rain_selection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(conditionType != ConditionType.PRECIPITATION) {
                    hidePanel();
                    currentConditionText.setText(getString(R.string.precipitation_wu));
                    conditionType = ConditionType.PRECIPITATION;
                    checkTemperature.setVisibility(View.GONE);
                    checkWind.setVisibility(View.GONE);
                    checkHumidity.setVisibility(View.GONE);
                    checkRain.setVisibility(View.VISIBLE);
                    refreshMarkers();
                }
            }
        });
    }

    // Forecasts
    boolean isLoadingLocations = false;
    WeatherService weatherApi;
    /**
     * Holds the province-wide forecasts that the map markers and the default lists are built from.
     * It stays null until the first successful loadForecasts.
     */
    List<CurrentForecast> allForecasts;
    /**
     * locationRetries is shared by loadLocations and loadCityForecasts, and forecastRetries by the
     * two forecast loaders. Each loader resets its counter when it starts.
     */
    int locationRetries = 0;
    int forecastRetries = 0;

    // Currently selected location
    String selectedLocationName;
    /**
     * A non-null value means the lists show one province's stations; onLocationSelected ignores
     * selections until resetCityForecasts sets it back to null.
     */
    List<CurrentForecast> cityForecasts;

    // Sliding panel
    private SlidingUpPanelLayout slidingPanel;
    private FrameLayout shadowLayout;

    // Adapters
    CityListAdapter cityAdapter;
    ConditionListAdapter conditionAdapter;
    ListView cityList;

    // View modes
    ViewMode savedViewState = ViewMode.MAP_VIEW;
    /**
     * 1 for the primary ids, 2 for primary and secondary, 3 for all forecasts. It starts at 1 to
     * match the primary-only drawing done in loadForecasts.
     */
    int filterMode = 1;
    public enum ViewMode {
        MAP_VIEW, LIST_VIEW, NO_FORECAST, RETRIEVING, ERROR
    }

    /**
     * Acts on the back action only while getContext() is non-null, restoring the province-wide list. It is
     * registered in onResume and unregistered in onPause.
     */
    class BackPressedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // If getContext() is null the fragment is detached, so the broadcast is dropped.
            // resetCityForecasts itself does nothing unless a province drill-down is showing.
            if(action != null && getContext() != null && action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.BACK_PRESSED")){
                resetCityForecasts();
            }
        }
    }

    /**
     * Starts the province request asynchronously; a successful body goes straight on to
     * loadForecasts, so the two requests always run one after the other.
     */
    private void loadLocations(){
        locationRetries = 0;
        final retrofit2.Call<List<WeatherLocation>> request = weatherApi.getProvinces();
        request.enqueue(new retrofit2.Callback<List<WeatherLocation>>() {
            @Override
            public void onResponse(retrofit2.Call<List<WeatherLocation>> call, retrofit2.Response<List<WeatherLocation>> response) {
                // A response without a body ends the chain here, shows ERROR and lets a later
                // connectivity broadcast start the load again.
                if (response.body() != null) {
                    // The LinkedHashMap keeps response order; if two provinces share a
                    // sondurumIstNo, the later one replaces the earlier one.
                    Map<Integer, WeatherLocation> locationsById = new LinkedHashMap<>();
                    for (WeatherLocation location : response.body()) {
                        locationsById.put(location.sondurumIstNo, location);
                    }
                    loadForecasts(locationsById);
                }
                else {
                    isLoadingLocations = false;
                    setViewState(ViewMode.ERROR, viewState != ViewMode.ERROR);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<WeatherLocation>> call, Throwable t) {
                // A Retrofit Call can be executed only once, so each retry enqueues a clone with
                // this same callback. locationRetries is then incremented, and the fourth failure
                // in a row shows ERROR.
                if(locationRetries < MAX_RETRIES){
                    locationRetries ++;
                    t.printStackTrace();
                    request.clone().enqueue(this);
                }
                else{
                    // Saving previous here stores the current viewState in savedViewState unless
                    // it is RETRIEVING, which is what loadForecasts later falls back to.
                    setViewState(ViewMode.ERROR, true);
                }
            }
        });
    }

    /**
     * Fetches forecasts for every province and copies location name, coordinates and ilPlaka from
     * the matching WeatherLocation. Forecasts with no match in locationsById keep their own
     * values.
     */
    void loadForecasts(final Map<Integer, WeatherLocation> locationsById){
        forecastRetries = 0;
        final retrofit2.Call<List<CurrentForecast>> request = weatherApi.getCityForecasts();
        request.enqueue(new retrofit2.Callback<List<CurrentForecast>>() {
            @Override
            public void onResponse(retrofit2.Call<List<CurrentForecast>> call, retrofit2.Response<List<CurrentForecast>> response) {
                if (response.body() != null) {
                    allForecasts = response.body();
                    for(CurrentForecast forecast : allForecasts){
                        WeatherLocation location = locationsById.get(forecast.stationId);
                        if(location != null){
                            forecast.locationName = location.il;
                            forecast.latitude = location.enlem;
                            forecast.longitude = location.boylam;
                            forecast.locationId = location.ilPlaka;
                        }
                    }

                    // Initialize list
                    conditionAdapter = new ConditionListAdapter(getContext(), allForecasts);
                    conditionList.setAdapter(conditionAdapter);

                    // Initialize city selection list
                    cityAdapter = new CityListAdapter(getContext(), allForecasts);
                    cityList.setAdapter(cityAdapter);

                    // Clear filters
                    searchField.getText().clear();
                    searchField.clearFocus();
                    hideKeyboard();

                    // Handle clicks
                    cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                            onLocationSelected(id);
                        }
                    });

                    if(!allForecasts.isEmpty()) {
                        // The first drawing always uses the primary subset, matching filterMode's
                        // starting value of 1.
                        drawMapMarkers(getPrimaryForecasts());
                        // Re-applies the mode already in viewState so that its views become
                        // visible; after an earlier ERROR, the mode shown before it.
                        setViewState(viewState == ViewMode.ERROR ? savedViewState : viewState, true);
                    }
                    else{
                        setViewState(ViewMode.NO_FORECAST, true);
                    }
                }
                else {
                    isLoadingLocations = false;
                    setViewState(ViewMode.ERROR, viewState != ViewMode.ERROR);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<CurrentForecast>> call, Throwable t) {
                if(forecastRetries < MAX_RETRIES){
                    forecastRetries ++;
                    t.printStackTrace();
                    request.clone().enqueue(this);
                }
                else{
                    setViewState(ViewMode.ERROR, true);
                }
            }
        });
    }

    /**
     * Fetches the stations of one province, keyed by istNo rather than sondurumIstNo, then passes
     * them to loadProvinceForecasts. Only a failure after all retries shows ERROR.
     */
    void loadCityForecasts(final Integer locationId){
        locationRetries = 0;
        final retrofit2.Call<List<WeatherLocation>> request = weatherApi.getStationsByProvince(locationId);
        request.enqueue(new retrofit2.Callback<List<WeatherLocation>>() {
            @Override
            public void onResponse(retrofit2.Call<List<WeatherLocation>> call, retrofit2.Response<List<WeatherLocation>> response) {
                if (response.body() != null) {
                    Map<Integer, WeatherLocation> locationsById = new LinkedHashMap<>();
                    for (WeatherLocation location : response.body()) {
                        locationsById.put(location.istNo, location);
                    }
                    loadProvinceForecasts(locationId, locationsById);
                }
                else {
                    // Without saving, this returns to the mode remembered before
                    // onLocationSelected set RETRIEVING; for example, MAP_VIEW if the selection
                    // came from a marker tap on the map.
                    setViewState(savedViewState, false);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<WeatherLocation>> call, Throwable t) {
                if(locationRetries < MAX_RETRIES){
                    locationRetries ++;
                    t.printStackTrace();
                    request.clone().enqueue(this);
                }
                else{
                    setViewState(ViewMode.ERROR, true);
                }
            }
        });

    }

    /**
     * Fills both lists with one province's station forecasts, named from istAd. It does not touch
     * the map, whose markers still come from allForecasts.
     */
    void loadProvinceForecasts(final Integer locationId, final Map<Integer, WeatherLocation> locationsById){
        forecastRetries = 0;
        final retrofit2.Call<List<CurrentForecast>> request = weatherApi.getAllProvinceConditions(locationId);
        request.enqueue(new retrofit2.Callback<List<CurrentForecast>>() {
            @Override
            public void onResponse(retrofit2.Call<List<CurrentForecast>> call, retrofit2.Response<List<CurrentForecast>> response) {
                if (response.body() != null) {
                    // From this point on, cityForecasts is non-null, which blocks further
                    // selections until resetCityForecasts clears it.
                    cityForecasts = response.body();
                    for(CurrentForecast forecast : cityForecasts){
                        WeatherLocation location = locationsById.get(forecast.stationId);
                        if(location != null){
                            forecast.locationName = location.istAd;
                            forecast.latitude = location.enlem;
                            forecast.longitude = location.boylam;
                            forecast.locationId = location.ilPlaka;
                        }
                    }

                    // Initialize list
                    conditionAdapter = new ConditionListAdapter(getContext(), cityForecasts);
                    conditionList.setAdapter(conditionAdapter);

                    // Initialize city selection list
                    cityAdapter = new CityListAdapter(getContext(), cityForecasts);
                    cityList.setAdapter(cityAdapter);

                    // Clear filters
                    searchField.getText().clear();
                    searchField.clearFocus();
                    hideKeyboard();

                    if(!cityForecasts.isEmpty()) {
                        // Set title
                        if(getActivity() != null) {
                            ((MainActivity) getActivity()).showTitleWithBackBroadcast(selectedLocationName);

                        }
                        // viewState is RETRIEVING at this point, so passing true leaves
                        // savedViewState holding the mode from before the selection, which
                        // resetCityForecasts later restores.
                        setViewState(ViewMode.LIST_VIEW, true);
                    }
                    else{
                        setViewState(ViewMode.NO_FORECAST, true);
                    }
                }
                else {
                    // The same fallback as in loadCityForecasts when the body is missing; the
                    // remembered mode is kept.
                    setViewState(savedViewState, false);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<CurrentForecast>> call, Throwable t) {
                if(forecastRetries < MAX_RETRIES){
                    forecastRetries ++;
                    t.printStackTrace();
                    request.clone().enqueue(this);
                }
                else{
                    setViewState(ViewMode.ERROR, true);
                }
            }
        });
    }

    /**
     * Each mode sets the visibility of the map, list, description and progress views. The map is
     * made INVISIBLE rather than GONE, so it keeps its place in the layout while hidden.
     */
    void setViewState(ViewMode mode, boolean savePrevious){
        if(mode == ViewMode.MAP_VIEW){
            mapViewParent.setVisibility(View.VISIBLE);
            listViewLayout.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        else if(mode == ViewMode.LIST_VIEW){
            mapViewParent.setVisibility(View.INVISIBLE);
            listViewLayout.setVisibility(View.VISIBLE);
            descriptionLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        else if (mode == ViewMode.NO_FORECAST){
            mapViewParent.setVisibility(View.INVISIBLE);
            listViewLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(getResources().getString(R.string.no_current_conditions));
        }
        else if(mode == ViewMode.RETRIEVING){
            mapViewParent.setVisibility(View.INVISIBLE);
            listViewLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(getResources().getString(R.string.retrieving_current_conditions));
        }
        else if(mode == ViewMode.ERROR){
            mapViewParent.setVisibility(View.INVISIBLE);
            listViewLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(getResources().getString(R.string.error_while_retrieving_current_conditions));
        }

        // Save previous state
        if(viewState != ViewMode.RETRIEVING && savePrevious) {
            savedViewState = viewState;
        }

        // Update fields
        viewState = mode;
    }

    /**
     * Needs a focused view to get a window token; if the fragment is detached or nothing has
     * focus, it does nothing.
     */
    void hideKeyboard(){
        if(getContext() != null && getActivity() != null &&
                getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Google Maps implementation
     **/

    // Conditions
    enum ConditionType {
        TEMPERATURE, WIND, HUMIDITY, PRECIPITATION
    }

    // List whose touch events are mirrored to the other list
    View activeTouchView = null;

    // Locations shown per zoom level
    List<Integer> primaryLocationIds = new ArrayList<>(Arrays.asList(
            34, 6, 35, 7, 42, 25, 21, 61, 58, 55, 1, 37, 38, 48,
            22, 17, 3, 30, 8, 76
    ));
    List<Integer> secondaryLocationIds = new ArrayList<>(Arrays.asList(
        63, 31, 56, 12, 44, 40, 43, 19, 64, 59, 32, 68, 10, 74

    ));
    /**
     * Builds a new list in allForecasts order on each call, so allForecasts must already be
     * loaded.
     */
    List<CurrentForecast> getPrimaryForecasts(){
        List<CurrentForecast> list = new ArrayList<>();
        for(CurrentForecast forecast : allForecasts){
            if(primaryLocationIds.contains(forecast.locationId))
                list.add(forecast);
        }
        return list;
    }
    /**
     * A forecast whose locationId is in both lists is still added only once.
     */
    List<CurrentForecast> getPrimaryAndSecondaryForecasts(){
        List<CurrentForecast> list = new ArrayList<>();
        for(CurrentForecast forecast : allForecasts){
            if(primaryLocationIds.contains(forecast.locationId) ||
                    secondaryLocationIds.contains(forecast.locationId)) {
                list.add(forecast);
            }
        }
        return list;
    }

    // Selected menu items
    private ImageView checkTemperature;
    private ImageView checkWind;
    private ImageView checkHumidity;
    private ImageView checkRain;

    /**
     * Configures the map once it is ready. The camera first fits the bounds returned by
     * getTurkeyBounds, where the second argument of newLatLngBounds is padding in pixels; the zoom
     * limits and the idle listener are set after that.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setIndoorEnabled(false);

        // Setup ui
        this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
        this.googleMap.setOnMarkerClickListener(this);

        // Initialize bounds
        if(this.googleMap != null) {
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(GeoDateHelper.getTurkeyBounds(), GeoDateHelper.getDefaultLimit()));
            this.googleMap.setMaxZoomPreference(MAX_ZOOM);
            this.googleMap.setMinZoomPreference(MIN_ZOOM);
            // onCameraIdle redraws markers only when the zoom enters a band other than the one filterMode
            // records, not on every change. Zoom ≤ 6 is mode 1 (primary ids), 6 < zoom ≤ 7 is mode
            // 2 (primary and secondary) and anything above 7 is mode 3 (all). For example, a zoom
            // of 6.5 gives mode 2.
            this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    float zoom = googleMap.getCameraPosition().zoom;
                    if (zoom <= LOW_ZOOM_THRESHOLD && filterMode != 1) {
                        filterMode = 1;
                        drawMapMarkers(getPrimaryForecasts());
                    } else if (LOW_ZOOM_THRESHOLD < zoom && zoom <= HIGH_ZOOM_THRESHOLD &&
                            filterMode != 2) {
                        filterMode = 2;
                        drawMapMarkers(getPrimaryAndSecondaryForecasts());
                    } else if (HIGH_ZOOM_THRESHOLD < zoom && filterMode != 3) {
                        filterMode = 3;
                        drawMapMarkers(allForecasts);
                    }
                }
            });
        }
    }

    // Set once the camera has been centred on the user's province
    private boolean cameraCentred = false;

    /**
     * Removes every marker and adds one per forecast, where addMarker's rules allow it. A redraw
     * therefore fully reflects the current conditionType and subset.
     */
    void drawMapMarkers(List<CurrentForecast> list){
        // Delete markers
        googleMap.clear();

        // The first redraw that draws a forecast whose locationId equals the current location's
        // ilPlaka centres the camera on it; later redraws leave the camera. This happens only when
        // location permission is granted, NetworkUtils.isOnline is true and getActivity() is non-null. The
        // permission is not checked below API 23, where it has no runtime grant.
        for(final CurrentForecast forecast : list) {
            // Move camera to the user's province
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                    && NetworkUtils.isOnline(getContext()) && getActivity() != null) {
                final MeteorologyApplication app = (MeteorologyApplication) getActivity().getApplication();
                // If getCurrentLocation returns null, no centring is done, and later redraws try
                // again because cameraCentred stays false.
                WeatherLocation location = app.getCurrentLocation();
                if(!cameraCentred && location != null && Objects.equals(location.ilPlaka, forecast.locationId)) {
                    // Zoom 6 falls in band 1, so the idle event that follows redraws the primary
                    // subset only if filterMode was something other than 1.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(forecast.latitude, forecast.longitude), LOW_ZOOM_THRESHOLD));
                    cameraCentred = true;
                }
            }

            // Add marker based on selected condition
            addMarker(forecast);
        }
    }

    /**
     * Restores the province-wide lists after a drill-down. The map needs no redraw because
     * loadProvinceForecasts never changed its markers.
     */
    void resetCityForecasts(){
        if(cityForecasts != null) {
            // Show progress
            setViewState(ViewMode.RETRIEVING, false);

            // Initialize list
            conditionAdapter = new ConditionListAdapter(getContext(), allForecasts);
            conditionList.setAdapter(conditionAdapter);

            // Initialize city selection list
            cityAdapter = new CityListAdapter(getContext(), allForecasts);
            cityList.setAdapter(cityAdapter);

            // Clear filters
            searchField.getText().clear();
            searchField.clearFocus();
            hideKeyboard();

            // Set view state
            setViewState(savedViewState, true);

            // Remove city forecasts
            cityForecasts = null;

            // Set title
            if(getActivity() != null) {
                ((MainActivity) getActivity()).showCurrentConditionsTitle();
                ((MainActivity) getActivity()).updateRadarIcon(viewState);
            }
        }
    }

    /**
     * Handles row taps and marker taps alike, but only while no drill-down is shown. The title
     * name is taken from the first forecast whose locationId matches; if none matches, the
     * previous selectedLocationName stays.
     */
    void onLocationSelected(long locationId){
        if(cityForecasts == null) {
            // Saving here stores the mode shown before loading, which both the fallbacks and
            // resetCityForecasts return to.
            setViewState(ViewMode.RETRIEVING, true);

            // Set title
            for(CurrentForecast forecast : allForecasts){
                if(forecast.locationId == locationId) {
                    this.selectedLocationName = forecast.locationName;
                    break;
                }
            }

            // Load city forecasts
            loadCityForecasts(Long.valueOf(locationId).intValue());
        }
    }

    /**
     * Does nothing before the first forecasts arrive, which covers selector taps made before
     * loading finishes. Otherwise it redraws the subset that matches the current zoom band.
     */
    void refreshMarkers(){
        if(allForecasts == null) {
            return;
        }
        drawMapMarkers(filterMode == 1 ? getPrimaryForecasts() :
                filterMode == 2 ? getPrimaryAndSecondaryForecasts() :
                        allForecasts);
    }

    void addMarker(CurrentForecast forecast){
        switch (conditionType){
            case TEMPERATURE:
                // A temperature marker is added only when there is a condition or a usable
                // temperature; a temperature of -9999 counts the same as null.
                if(forecast.condition != null || !(forecast.temperature == null || forecast.temperature == -9999)) {
                    // Set icon
                    if(forecast.condition != null) {
                        // Clears any rotation left on the shared icon view by an earlier marker,
                        // since the same ImageView serves every marker.
                        mapMarkerIcon.setRotation(0);
                        mapMarkerIcon.setImageResource(WeatherIcons.getConditionDrawable(
                                getContext(), forecast.condition, false, DateTimeUtils.isNightAt(getContext(), forecast.latitude, forecast.longitude, forecast.time)));
                    }
                    else{
                        // Without this, the icon from the previous forecast would be captured into
                        // this marker's bitmap.
                        mapMarkerIcon.setImageDrawable(null);
                    }

                    // Set text
                    if(forecast.temperature != null && forecast.temperature != -9999) {
                        mapMarkerText.setText(WeatherFormatter.formatTemperature(
                                requireContext(), forecast.temperature));
                    } else{
                        mapMarkerText.setText("-");
                    }

                    // Create marker
                    MarkerOptions options = new MarkerOptions().
                            position(new LatLng(forecast.latitude, forecast.longitude)).
                            icon(BitmapDescriptorFactory.fromBitmap(GeoDateHelper.captureViewBitmap(mapMarker, mapMarker.getWidth(), mapMarker.getHeight())));
                    // The tag carries locationId so that onMarkerClick can open the matching
                    // province.
                    googleMap.addMarker(options).setTag(forecast.locationId);
                }
                break;
            case WIND:
                // No information
                if((forecast.windDirection == null || forecast.windDirection == -9999) &&
                        (forecast.windSpeed == null || forecast.windSpeed == -9999)){
                    return;
                }

                // Show wind direction
                if(forecast.windDirection != null && forecast.windDirection != -9999) {
                    mapMarkerIcon.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(
                            getResources(), R.drawable.c_wind_direction_colored, null));
                    WeatherViewBinder.setWindDirection(requireContext(), mapMarkerIcon,
                            forecast.windDirection);
                }
                else{
                    mapMarkerIcon.setImageDrawable(null);
                }

                // Show wind speed
                if(forecast.windSpeed != null && forecast.windSpeed != -9999) {
                    mapMarkerText.setText(String.valueOf(WeatherFormatter.formatWindSpeedValue(
                            requireContext(), forecast.windSpeed)));
                }
                else{
                    mapMarkerText.setText("-");
                }

                // Create marker
                googleMap.addMarker(new MarkerOptions().
                        position(new LatLng(forecast.latitude, forecast.longitude)).
                        icon(BitmapDescriptorFactory.fromBitmap(GeoDateHelper.captureViewBitmap(mapMarker, mapMarker.getWidth(), mapMarker.getHeight())))
                ).setTag(forecast.locationId);
                break;
            // Humidity markers are always added, using the small template, with "-" when the value
            // is null or -9999.
            case HUMIDITY:
                // Set text
                if(forecast.humidity == null || forecast.humidity == -9999) {
                    mapMarkerSmallText.setText("-");
                }
                else{
                    mapMarkerSmallText.setText(String.valueOf(forecast.humidity));
                }

                // Create marker
                googleMap.addMarker(new MarkerOptions().
                        position(new LatLng(forecast.latitude, forecast.longitude)).
                        icon(BitmapDescriptorFactory.fromBitmap(GeoDateHelper.captureViewBitmap(mapMarkerSmall, mapMarkerSmall.getWidth(), mapMarkerSmall.getHeight())))
                ).setTag(forecast.locationId);
                break;
            case PRECIPITATION:
                // Set text
                if(forecast.rain == null || forecast.rain == -9999) {
                    mapMarkerSmallText.setText("-");
                }
                else{
                    // Values above zero show one decimal in the default locale; for example, 3.14
                    // becomes "3.1", or "3,1" in locales that use a decimal comma. Zero and other
                    // values at or below zero show "0".
                    if(forecast.rain > 0){
                        mapMarkerSmallText.setText(String.format(Locale.getDefault(), "%.1f", forecast.rain));
                    }
                    else{
                        mapMarkerSmallText.setText("0");
                    }
                }

                // Create marker
                googleMap.addMarker(new MarkerOptions().
                        position(new LatLng(forecast.latitude, forecast.longitude)).
                        icon(BitmapDescriptorFactory.fromBitmap(GeoDateHelper.captureViewBitmap(mapMarkerSmall, mapMarkerSmall.getWidth(), mapMarkerSmall.getHeight())))
                ).setTag(forecast.locationId);
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers carry forecast.locationId as their tag. A click is consumed only when marker.getTag()
        // returns an Integer, which is then passed to onLocationSelected.
        if(marker.getTag() instanceof Integer){
            onLocationSelected((Integer) marker.getTag());
            return true;
        }
        // Returning false lets the map run its default marker behaviour.
        return false;
    }

    /**
     * Handles two actions: connectivity changes, which start the initial load, and the legend
     * action, which toggles between map and list. Any exception is caught and printed, including
     * the one thrown when the intent has no action.
     */
    private class ConnectivityReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();

            try {
                if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // isLoadingLocations is set before loadLocations starts, so later connectivity
                    // broadcasts do not start another load. It is set back to false only when the
                    // province request returns no body, so a later broadcast can load again.
                    if(NetworkUtils.showDialogIfOffline(getContext()) && !isLoadingLocations){
                        isLoadingLocations = true;
                        loadLocations();
                    }
                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.LEGEND_ACTION")) {
                    if (viewState == ViewMode.MAP_VIEW) {
                        hidePanel();
                        if(getActivity() != null) {
                            ((MainActivity) getActivity()).updateRadarIcon(ViewMode.LIST_VIEW);
                        }
                        setViewState(ViewMode.LIST_VIEW, true);
                    } else {
                        if(getActivity() != null) {
                            ((MainActivity) getActivity()).updateRadarIcon(ViewMode.MAP_VIEW);
                        }
                        setViewState(ViewMode.MAP_VIEW, true);
                    }
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Registers ConnectivityReceiver, the only place from which loadLocations is started, and
     * builds the labels that setupConditionSelectors later reads. getActivity() must be non-null
     * at this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize web services
        weatherApi = ApiClient.getService(getContext());

        // Register connectivity and legend receiver
        this.connectivityReceiver = new ConnectivityReceiver();
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityFilter.addAction("tr.com.beldelin.meteoroloji.LEGEND_ACTION");
        getActivity().registerReceiver( connectivityReceiver, connectivityFilter );

        // Initialize
        this.temperatureLabel = getString(R.string.condition_temperature)
                + " (°" + WeatherFormatter.getTemperatureUnit(requireContext()) + ")";
        this.windLabel = getString(R.string.wind) +
                " (" + WeatherFormatter.getWindSpeedUnit(requireContext()) + ")";
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Balances the registration made in onCreate.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

        // Unregister receivers
        if(getActivity() != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. This call therefore depends on onResume having registered it first.
            getActivity().unregisterReceiver(backPressedReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh BackPressedReceiver is registered on each resume, so back broadcasts are handled
        // only while the fragment is in the foreground.
        mapView.onResume();

        // Register receivers
        backPressedReceiver = new BackPressedReceiver();
        if(getActivity() != null) {
            getActivity().registerReceiver(backPressedReceiver, new IntentFilter("tr.com.beldelin.meteoroloji.BACK_PRESSED"));
        }
    }
}
