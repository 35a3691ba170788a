/*
 * Loads locations from a remote list into a drawer panel, lets the user narrow them by typing, and
 * broadcasts the coordinates of whichever row is tapped. setupWithDrawer must run before
 * loadSeaLocations, because it looks up the search box and both lists that the response handler
 * and the listeners write to. The loader keeps only records that carry all five keys and have a
 * positive rounded value, stores them in allLocations and shows them in the saved list. Typing
 * builds filteredLocations for the search list, and each click handler indexes the list that backs
 * its own adapter, so row positions line up.
 */
package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.api.ApiClient;
import app.weather.adapter.SavedLocationAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class RightMenuSeaTemperatures extends DrawerNavigationView {

    ClearableAutoCompleteTextView searchInput;
    ListView savedLocationsList;
    ListView searchResultsList;
    /**
     * Locations from the last successful load; null until one arrives, which the text watcher
     * treats the same as an empty list.
     */
    WeatherLocationList allLocations;
    /**
     * Rebuilt on each non-blank keystroke; its order matches the rows of searchResultsList, so a
     * click position indexes straight into it.
     */
    WeatherLocationList filteredLocations;
    /**
     * Counts failed attempts of the current load; every retry callback shares it and each
     * loadSeaLocations call resets it.
     */
    int retryCount = 0;

    public RightMenuSeaTemperatures(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupWithDrawer(final DrawerLayout drawerLayout) {
        searchInput = (ClearableAutoCompleteTextView) findViewById(R.id.city_search);
        this.savedLocationsList = (ListView) findViewById(R.id.saved_locations);
        this.searchResultsList = (ListView) findViewById(R.id.search_locations);

        this.searchResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                broadcastSeaSelection(filteredLocations.get(position));
            }
        });
        this.savedLocationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                broadcastSeaSelection(allLocations.get(position));
            }
        });

        // Losing focus always returns to the saved list and hides the keyboard, whatever text is
        // typed; gaining focus only recolours the hint.
        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchResultsList.setVisibility(View.GONE);
                    savedLocationsList.setVisibility(View.VISIBLE);
                    searchInput.setHintTextColor(getResources().getColor(R.color.rightMenuPrimary));
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } else {
                    searchInput.setHintTextColor(ContextCompat.getColor(getContext(), R.color.edittext_active_color));
                }
            }

        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed range, so the filter always
                // reflects the full current text.
                String textInSearch = searchInput.getText().toString();

                // Blank input or nothing loaded falls back to the saved list without rebuilding
                // filteredLocations, which keeps its previous contents.
                if (textInSearch.trim().isEmpty() || allLocations == null || allLocations.size() == 0) {
                    searchResultsList.setVisibility(View.GONE);
                    savedLocationsList.setVisibility(View.VISIBLE);
                } else {
                    searchResultsList.setVisibility(View.VISIBLE);
                    savedLocationsList.setVisibility(View.GONE);

                    filteredLocations = new WeatherLocationList();
                    for (WeatherLocation loc : allLocations) {
                        // Case-insensitive substring match on the display name; typing "dru" keeps
                        // "Bodrum" because "bodrum" contains "dru".
                        if (loc.il.toLowerCase().contains(textInSearch.toLowerCase())) {
                            filteredLocations.add(loc);
                        }
                    }

                    // Same adapter flags as the saved list, so rows look alike in both lists.
                    searchResultsList.setAdapter(new SavedLocationAdapter(getContext(), filteredLocations, false, true));
                }
            }
        });
    }

    public void loadSeaLocations() {
        // Resetting here gives each load its own five retries; two loads in flight at once would
        // share this one counter.
        retryCount = 0;
        // A fresh list is filled by the response and replaces allLocations only when it is handed
        // to the saved list adapter.
        final WeatherLocationList loadedLocations = new WeatherLocationList();

        final Call<ResourceList> serviceSeaTemerature = ApiClient
                .getService(getContext())
                .getSeaConditions();

        serviceSeaTemerature.enqueue(new Callback<ResourceList>() {

            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                try {
                    // A null or empty body leaves allLocations and the shown list unchanged.
                    if (response.body() != null && response.body().size() != 0) {
                        for (Resource item : response.body()) {
                            // A record missing any of the five keys is skipped without notice.
                            if (item.containsKey("enlem") && item.containsKey("boylam") && item.containsKey("ilce") && item.containsKey("il") && item.containsKey("denizSicaklik")) {
                                WeatherLocation loc = new WeatherLocation();
                                loc.enlem = (Double) item.get("enlem");
                                loc.boylam = (Double) item.get("boylam");
                                // The ilce value is the display name, except that "merkez" is
                                // replaced by the il value.
                                loc.il = item.get("ilce").toString();

                                if (loc.il.equals("merkez")) {
                                    loc.il = item.get("il").toString();
                                }

                                // Starting at 0 means a value that is neither Integer nor Double
                                // fails the positive check below, and the record is dropped.
                                Integer temperature = 0;

                                Object objTemperature = item.get("denizSicaklik");
                                if (objTemperature instanceof Integer) {
                                    temperature = (Integer) objTemperature;
                                } else if (objTemperature instanceof Double) {
                                    // Rounds to the nearest whole number: 18.5 becomes 19 and 18.4
                                    // becomes 18, while 0.4 becomes 0 and is then dropped.
                                    temperature = (int) Math.round((Double) objTemperature);
                                }

                                // Only strictly positive values are kept; zero and negative
                                // readings are excluded from both lists.
                                if (temperature > 0) {
                                    loc.sicaklik = temperature.toString();
                                    loadedLocations.add(loc);
                                }
                            }
                        }

                        // The swap runs only after the whole loop, so if a cast fails on one
                        // record the exception skips this line and the earlier list stays.
                        allLocations = loadedLocations;
                        savedLocationsList.setAdapter(new SavedLocationAdapter(getContext(), allLocations, false, true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {
                // Retry the request up to five times before giving up
                if (retryCount < 5) {
                    retryCount++;
                    // A Retrofit Call can run only once, so a clone is enqueued; passing this
                    // callback again keeps retryCount counting across attempts.
                    serviceSeaTemerature.clone().enqueue(this);
                } else {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the coordinates are sent; the display name and value stay behind, and the receiver
     * matches on the action string.
     */
    void broadcastSeaSelection(WeatherLocation wl) {
        Intent intentDeniztemp = new Intent("tr.com.beldelin.meteoroloji.INTENT_SEA_TEMPERATURES_SELECTED");
        intentDeniztemp.putExtra("latitude", wl.enlem);
        intentDeniztemp.putExtra("longitude", wl.boylam);
        getContext().sendBroadcast(intentDeniztemp);
    }
}
