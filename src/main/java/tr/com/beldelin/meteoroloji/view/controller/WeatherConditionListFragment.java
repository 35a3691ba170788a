/*
 * Shows current weather conditions in two ListViews fed from the same forecast list: first for
 * cities, then, after a city row is tapped, for that city's districts. Each level loads through
 * two chained asynchronous Retrofit requests. A location list is fetched and indexed by station
 * number, then the forecast list is fetched and each forecast is joined to its location by
 * stationId before new adapters are installed on both lists. districtForecasts doubles as the mode
 * flag: null means the city level is shown, and non-null means a district level is shown or failed
 * to load. A broadcast received between onResume and onPause returns to the city level, and
 * changeView switches among the list, message and progress views.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.CurrentForecast;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.platform.rest.RestInterface;
import tr.com.beldelin.meteoroloji.util.ConversionUtil;
import tr.com.beldelin.meteoroloji.view.adapter.WeatherConditionListAdapter;
import tr.com.beldelin.meteoroloji.view.adapter.WeatherConditionListCityAdapter;
import tr.gov.privaria.meteorolojihavadurumu.MainActivity;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class WeatherConditionListFragment extends Fragment {

    /**
     * Number of retries after a failed request, not total attempts: with 3, a call is sent once
     * and re-sent after each of the first three failures, so the fourth failure shows the error
     * view.
     */
    static int REST_TRY_COUNT = 3;
    /**
     * Retry counters shared by the city and district loads; each fetch or initialize method resets
     * its counter before sending.
     */
    int locationTryCount = 0, forecastTryCount = 0;
    RestInterface client;
    BroadcastReceiver backReceiver;

    enum ViewType {
        LIST_VIEW,
        NO_FORECAST,
        RETRIEVING,
        ERROR
    }

    ListView listView, cityListView;
    LinearLayout listViewParent, descParent;
    WeatherConditionListAdapter adapter;
    WeatherConditionListCityAdapter cityAdapter;
    TextView descTextView;
    ProgressBar progressBar;
    EditText editText;
    /**
     * cityForecasts is kept so onBackPressed can rebuild the city level; districtForecasts stays
     * null while the city level is active, and item clicks only act then.
     */
    List<CurrentForecast> cityForecasts, districtForecasts;
    String selectedCity;
    /**
     * The list whose touch gesture is in progress, so each list forwards events only when it
     * started the gesture; null between gestures.
     */
    View touchSource = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance and used by all four request methods.
        client = RestClient.getClient(getContext());

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_condition_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);


        listView = (ListView) view.findViewById(R.id.weather_condition_list);
        // Mirrors touches onto cityListView so both lists scroll together. When the forwarded
        // event reaches cityListView's own listener, v differs from touchSource, so it is not sent
        // back, which keeps the two listeners from bouncing events between them.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(touchSource == null) {
                    touchSource = v;
                }

                if(v == touchSource) {

                    cityListView.dispatchTouchEvent(event);

                    // The gesture ends on ACTION_UP, so the next touch on either list can become
                    // the new source.
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        touchSource = null;
                    }

                }

                // Returning false lets this list still handle the event itself.
                return false;

            }
        });

        cityListView = (ListView) view.findViewById(R.id.weather_condition_list_city);
        // Same mirroring in the other direction: events that start on the city list are replayed
        // on the main list.
        cityListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(touchSource == null) {
                    touchSource = v;
                }

                if(v == touchSource) {

                    listView.dispatchTouchEvent(event);

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchSource = null;
                    }

                }

                return false;

            }
        });

        HorizontalScrollView scrollView = (HorizontalScrollView) view.findViewById(R.id.horizontal_scroll_view);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Only the release is forwarded. listView's listener then takes it as a new
                // source, passes it on to cityListView and clears touchSource again, since the
                // action is ACTION_UP.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    listView.dispatchTouchEvent(event);
                }

                return false;
            }
        });

        cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A fling on the city list hides the soft keyboard; slower scrolls leave it open.
                if(scrollState == SCROLL_STATE_FLING) {
                    closeKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        listViewParent = (LinearLayout) view.findViewById(R.id.list_view_layout);

        View listHeader = view.findViewById(R.id.list_header);

        TextView temperatureTextView = (TextView) listHeader.findViewById(R.id.temperature_header);
        // Header text is the resource string followed by "(°" plus the preferred unit and ")",
        // with no space before the parenthesis, while the wind header below has one.
        temperatureTextView.setText(getResources().getText(R.string.temperature) + "(°" + ConversionUtil.getTemperatureUnitAccordingToPreference(getContext()) + ")");

        TextView windSpeedTextView = (TextView) listHeader.findViewById(R.id.wind_speed_header);
        windSpeedTextView.setText(getResources().getText(R.string.wind_speed) + " (" + ConversionUtil.getWindUnitAccordingToPreference(getContext()) + ")");

        descParent = (LinearLayout) view.findViewById(R.id.description_layout);
        descTextView = (TextView) view.findViewById(R.id.description_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        editText = (EditText) view.findViewById(R.id.location_search);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Both adapters get the same filter text so the two lists show matching rows.
                // Typing before the first forecast load finishes is ignored because the adapters
                // do not exist yet.
                if (adapter != null && cityAdapter != null) {
                    adapter.getFilter().filter(charSequence);
                    cityAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Starts the city load as soon as the views exist; every later view change happens in the
        // request callbacks.
        fetchCityList();

    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on every resume and unregistered in onPause, so broadcasts
        // only reach the fragment while it is resumed.
        backReceiver = new BackPressedReceiver();
        if (getActivity() != null) {
            // The action string here has to match the one BackPressedReceiver compares against.
            getActivity().registerReceiver(backReceiver, new IntentFilter("tr.com.beldelin.meteoroloji.BACK_PRESSED"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(backReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from onViewCreated to first retrieve the city locations, then the current forecasts for cities
     */
    private void fetchCityList() {
        locationTryCount = 0;

        final Call<List<WeatherLocation>> locations = client.merkezlerIller();

        locations.enqueue(new Callback<List<WeatherLocation>>() {
            @Override
            public void onResponse(@NonNull Call<List<WeatherLocation>> call, @NonNull Response<List<WeatherLocation>> response) {

                if (response.body() != null) {

                    // LinkedHashMap keeps the response order; if two locations share a
                    // sondurumIstNo, the later one replaces the earlier.
                    Map<Integer, WeatherLocation> locations = new LinkedHashMap<>();

                    for (WeatherLocation location : response.body()) {
                        locations.put(location.sondurumIstNo, location);
                    }

                    // The forecast request is sent only after locations arrive, because the join
                    // needs the map.
                    initializeCityForecast(locations);

                } else {
                    // A null body covers unsuccessful HTTP responses as well as empty ones; no
                    // retry is made on this path.
                    changeView(ViewType.ERROR);
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<WeatherLocation>> call, @NonNull Throwable t) {

                // A Retrofit Call can be executed only once, so each retry enqueues a clone with
                // the same callback. A null body, such as from an unsuccessful response, shows the
                // error view without a retry.
                if (locationTryCount < REST_TRY_COUNT) {
                    locationTryCount += 1;
                    t.printStackTrace();
                    locations.clone().enqueue(this);
                } else {
                    changeView(ViewType.ERROR);
                }

            }
        });


    }

    /**
     * Retrieves the current forecasts for cities, matches them with the given locations
     * and assigns them to the list adapters.
     */
    void initializeCityForecast(final Map<Integer, WeatherLocation> locations) {

        // Reset here so retries left over from an earlier load do not count against this one.
        forecastTryCount = 0;

        final Call<List<CurrentForecast>> forecasts = client.ilSondurum();

        forecasts.enqueue(new Callback<List<CurrentForecast>>() {
            @Override
            public void onResponse(@NonNull Call<List<CurrentForecast>> call, @NonNull Response<List<CurrentForecast>> response) {

                if (response.body() != null) {

                    cityForecasts = response.body();

                    for (CurrentForecast forecast : cityForecasts) {
                        // Joins by station number. Forecasts with no matching location keep
                        // whatever name, coordinates and locationId they came with.
                        WeatherLocation location = locations.get(forecast.stationId);
                        if (location != null) {
                            forecast.locationName = location.il;
                            forecast.latitude = location.enlem;
                            forecast.longitude = location.boylam;
                            forecast.locationId = location.ilPlaka;
                        }
                    }

                    // The list adapter and the city-name adapter wrap the same list object, so row
                    // positions line up across both ListViews.
                    adapter = new WeatherConditionListAdapter(getContext(), cityForecasts);
                    listView.setAdapter(adapter);

                    cityAdapter = new WeatherConditionListCityAdapter(getContext(), cityForecasts);
                    cityListView.setAdapter(cityAdapter);

                    // Clearing the search text fires onTextChanged, which applies an empty filter
                    // to the newly created adapters.
                    editText.getText().clear();
                    editText.clearFocus();
                    closeKeyboard();

                    // Installed on every city load, so it replaces any earlier listener.
                    cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                            // Clicks during a district view, or after a district load failed, are
                            // ignored until onBackPressed resets districtForecasts to null.
                            if (districtForecasts == null) {

                                changeView(ViewType.RETRIEVING);

                                // Finds the city name for the action bar by matching the row id
                                // against locationId. If nothing matches, selectedCity keeps its
                                // previous value.
                                for(CurrentForecast forecast : cityForecasts) {
                                    if(forecast.locationId == id) {
                                        selectedCity = forecast.locationName;
                                        break;
                                    }
                                }

                                // The row id is a long and is narrowed to int for the district
                                // request.
                                fetchDistrictList((int)id);

                            }

                        }

                    });

                    // A successful but empty body gives the no-forecast message instead of an
                    // empty list.
                    if (!cityForecasts.isEmpty()) {
                        changeView(ViewType.LIST_VIEW);
                    } else {
                        changeView(ViewType.NO_FORECAST);
                    }

                } else {
                    changeView(ViewType.ERROR);
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<CurrentForecast>> call, @NonNull Throwable t) {

                // Same retry scheme as the location request: up to REST_TRY_COUNT re-sends of a
                // clone with this callback.
                if (forecastTryCount < REST_TRY_COUNT) {
                    forecastTryCount += 1;
                    t.printStackTrace();
                    forecasts.clone().enqueue(this);
                } else {
                    changeView(ViewType.ERROR);
                }

            }
        });

    }

    /**
     * Called every time a city is clicked to retrieve
     * the districts for that city
     */
    void fetchDistrictList(final Integer id) {

        // locationTryCount is shared with fetchCityList and reset here, so district location
        // retries start from zero.
        locationTryCount = 0;

        final Call<List<WeatherLocation>> locations = client.istasyonlarIl(id);

        locations.enqueue(new Callback<List<WeatherLocation>>() {
            @Override
            public void onResponse(@NonNull Call<List<WeatherLocation>> call, @NonNull Response<List<WeatherLocation>> response) {

                if (response.body() != null) {

                    // District locations are keyed by istNo, not sondurumIstNo as at city level,
                    // because district forecasts are joined on that number.
                    Map<Integer, WeatherLocation> locations = new LinkedHashMap<>();

                    for (WeatherLocation location : response.body()) {
                        locations.put(location.istNo, location);
                    }

                    initializeDistrictForecast(id, locations);

                } else {
                    // A non-null empty list switches the fragment to district mode even though
                    // loading failed, so city clicks stay disabled and a back broadcast restores
                    // the city list.
                    districtForecasts = new ArrayList<>();
                    changeView(ViewType.ERROR);
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<WeatherLocation>> call, @NonNull Throwable t) {

                if (locationTryCount < REST_TRY_COUNT) {
                    locationTryCount += 1;
                    t.printStackTrace();
                    locations.clone().enqueue(this);
                } else {
                    districtForecasts = new ArrayList<>();
                    changeView(ViewType.ERROR);
                }

            }
        });


    }

    /**
     * Second step of a district load: fetches current forecasts for the city id, joins them to the
     * district locations and shows them in both lists.
     */
    void initializeDistrictForecast(Integer id, final Map<Integer, WeatherLocation> locations) {

        // forecastTryCount is shared with initializeCityForecast and reset here.
        forecastTryCount = 0;

        // Uses the same city id that fetchDistrictList passed to istasyonlarIl.
        final Call<List<CurrentForecast>> forecasts = client.ilceSondurum(id);

        forecasts.enqueue(new Callback<List<CurrentForecast>>() {
            @Override
            public void onResponse(@NonNull Call<List<CurrentForecast>> call, @NonNull Response<List<CurrentForecast>> response) {

                if (response.body() != null) {

                    districtForecasts = response.body();

                    for(CurrentForecast forecast : districtForecasts) {
                        WeatherLocation location = locations.get(forecast.stationId);
                        if(location != null) {
                            // District rows take the station name istAd, while city rows use il.
                            forecast.locationName = location.istAd;
                            forecast.latitude = location.enlem;
                            forecast.longitude = location.boylam;
                            // locationId is set to ilPlaka here, the same field the city level
                            // uses.
                            forecast.locationId = location.ilPlaka;
                        }
                    }

                    // The city-level adapters are replaced, not kept; onBackPressed builds new
                    // ones from cityForecasts.
                    adapter = new WeatherConditionListAdapter(getContext(), districtForecasts);
                    listView.setAdapter(adapter);

                    cityAdapter = new WeatherConditionListCityAdapter(getContext(), districtForecasts);
                    cityListView.setAdapter(cityAdapter);

                    editText.getText().clear();
                    editText.clearFocus();
                    closeKeyboard();

                    // The action bar switches to the selected city's name only when there are
                    // district rows to show.
                    if (!districtForecasts.isEmpty()) {
                        if (getActivity() != null) {((MainActivity)getActivity()).updateActionBarWeatherConditionListDetail(selectedCity);}
                        changeView(ViewType.LIST_VIEW);
                    } else {
                        changeView(ViewType.NO_FORECAST);
                    }

                } else {
                    // Marks district mode with an empty list, as in fetchDistrictList, so back
                    // returns to the city list.
                    districtForecasts = new ArrayList<>();
                    changeView(ViewType.ERROR);
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<CurrentForecast>> call, @NonNull Throwable t) {

                if (forecastTryCount < REST_TRY_COUNT) {
                    forecastTryCount += 1;
                    t.printStackTrace();
                    forecasts.clone().enqueue(this);
                } else {
                    districtForecasts = new ArrayList<>();
                    changeView(ViewType.ERROR);
                }

            }
        });

    }

    /**
     * Changes the fragment view. For example if the request completes successfully and the body consists of at least one forecast,
     * it displays the listView. The other options are displaying an error message, telling the user that no current forecasts are available
     * and a retrieving the current conditions message on a progressBar when the user clicks an item from the list.
     *
     * @param type the view to display: LIST_VIEW, NO_FORECAST, RETRIEVING or ERROR
     */
    void changeView(ViewType type) {

        // A reply that arrives after the fragment was detached has no resources to show.
        if (!isAdded()) return;

        // RETRIEVING is the only state that shows the progress bar; NO_FORECAST and ERROR share
        // the description area and differ only in their text.
        if (type == ViewType.LIST_VIEW) {
            listViewParent.setVisibility(View.VISIBLE);
            descParent.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

        } else if (type == ViewType.NO_FORECAST) {
            listViewParent.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            descParent.setVisibility(View.VISIBLE);
            descTextView.setText(getResources().getString(R.string.no_current_conditions));

        } else if (type == ViewType.ERROR) {
            listViewParent.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            descParent.setVisibility(View.VISIBLE);
            descTextView.setText(getResources().getString(R.string.error_while_retrieving_current_conditions));

        } else if (type == ViewType.RETRIEVING) {
            listViewParent.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            descParent.setVisibility(View.VISIBLE);
            descTextView.setText(getResources().getString(R.string.retrieving_current_conditions));

        }

    }

    /**
     * Handles the back broadcast. It does nothing while the city level is shown, so back at that
     * level changes nothing here.
     */
    void onBackPressed() {
        if(districtForecasts != null){

            // Shows RETRIEVING and then LIST_VIEW in the same call, with no request in between,
            // because cityForecasts is already in memory.
            changeView(ViewType.RETRIEVING);

            // New adapters are built from the stored cityForecasts; the item click listener set
            // during the city load stays on cityListView.
            adapter = new WeatherConditionListAdapter(getContext(), cityForecasts);
            listView.setAdapter(adapter);

            cityAdapter = new WeatherConditionListCityAdapter(getContext(), cityForecasts);
            cityListView.setAdapter(cityAdapter);

            editText.getText().clear();
            editText.clearFocus();
            closeKeyboard();

            changeView(ViewType.LIST_VIEW);

            // Setting this to null re-enables city row clicks. It happens after the views switch,
            // and MainActivity is told to update afterwards.
            districtForecasts = null;
            if (getActivity() != null) {((MainActivity)getActivity()).updateCurrentConditionForecast();}

        }
    }

    void closeKeyboard() {
        // The keyboard is hidden through the focused view's window token, so nothing happens when
        // no view has focus or the fragment is detached.
        if (getContext() != null && getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Inner class, so onReceive calls the enclosing fragment's onBackPressed on the thread that
     * delivers the broadcast.
     */
    class BackPressedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getContext is null once the fragment is detached, so late broadcasts are dropped;
            // the action is compared without regard to case.
            if (action != null && getContext() != null) {
                if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.BACK_PRESSED")) {
                    onBackPressed();
                }
            }
        }
    }

}
