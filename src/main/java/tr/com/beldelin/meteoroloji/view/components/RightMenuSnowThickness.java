/*
 * Loads stations from a remote list into a drawer panel, optionally keeping only those whose name
 * contains "kayak", lets the user narrow them by typing, and broadcasts the coordinates of the
 * station picked. setupWithDrawer must run before loadSnowLocations, because the response handler
 * sets the adapter on the list that setupWithDrawer looks up. Loaded stations go into allLocations
 * and the saved list; typing fills filteredLocations for the search list. Each click handler
 * indexes the list that backs its own adapter, closes the drawer, then broadcasts.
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

public class RightMenuSnowThickness extends DrawerNavigationView {

    ClearableAutoCompleteTextView searchInput;
    ListView savedLocationsList;
    ListView searchResultsList;
    /**
     * Stations from the last successful load; null until one arrives, which the text watcher
     * handles by showing the saved list.
     */
    WeatherLocationList allLocations;
    /**
     * Rebuilt on each non-blank keystroke in the same order as the search list rows, so click
     * positions index into it directly.
     */
    WeatherLocationList filteredLocations;
    /**
     * Counts failed attempts of the current load; shared by every retry callback and reset by each
     * loadSnowLocations call.
     */
    int retryCount = 0;

    public RightMenuSnowThickness(Context context, AttributeSet attrs) {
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
                // Both lists close the drawer before broadcasting, so the panel is already shut
                // when the selection is sent.
                drawerLayout.closeDrawers();
                broadcastSnowSelection(filteredLocations.get(position));
            }
        });
        this.savedLocationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                broadcastSnowSelection(allLocations.get(position));
            }
        });

        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always restores the saved list and hides the keyboard; gaining
                // focus only recolours the hint.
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
                String textInSearch = searchInput.getText().toString();

                // Blank input or nothing loaded shows the saved list and leaves filteredLocations
                // as it was.
                if (textInSearch.trim().isEmpty() || allLocations == null || allLocations.size() == 0) {
                    searchResultsList.setVisibility(View.GONE);
                    savedLocationsList.setVisibility(View.VISIBLE);
                } else {
                    searchResultsList.setVisibility(View.VISIBLE);
                    savedLocationsList.setVisibility(View.GONE);

                    filteredLocations = new WeatherLocationList();
                    for (WeatherLocation loc : allLocations) {
                        // Names are copied from istAd as they are and may be null, so the check
                        // stops a null from being lowercased; such stations never match a search.
                        if (loc.il != null && loc.il.toLowerCase().contains(textInSearch.toLowerCase())) {
                            filteredLocations.add(loc);
                        }
                    }

                    // Same adapter flags as the saved list, so rows look alike in both lists.
                    searchResultsList.setAdapter(new SavedLocationAdapter(getContext(), filteredLocations, true, false));
                }
            }
        });
    }

    /**
     * The skiSelected filter is applied only while this response is read; changing it needs a new
     * call.
     */
    public void loadSnowLocations(final boolean skiSelected) {
        // Each load gets its own five retries; overlapping loads would share this counter.
        retryCount = 0;
        // A fresh list is filled by the response and replaces allLocations only when it is handed
        // to the saved list adapter.
        final WeatherLocationList loadedLocations = new WeatherLocationList();

        final Call<ResourceList> serviceSnowThickness = ApiClient.getService(getContext())
                .getSnowConditions();

        serviceSnowThickness.enqueue(new Callback<ResourceList>() {

            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                try {
                    // A null or empty body leaves the current list untouched.
                    if (response.body() != null && response.body().size() != 0) {
                        for (Resource item : response.body()) {
                            // Only the two coordinate keys are required; name and depth may be
                            // missing.
                            if (item.containsKey("enlem") && item.containsKey("boylam")) {
                                // Only stations whose name mentions "kayak" when ski stations are selected
                                if (skiSelected) {
                                    String name = (String) item.get("istAd");
                                    // A station with no istAd passes the ski filter, because only
                                    // a non-null name lacking "kayak" is skipped; "Uludag Kayak"
                                    // is kept as its lowercase form contains "kayak".
                                    if (name != null && !name.toLowerCase().contains("kayak")) {
                                        continue;
                                    }
                                }

                                // Both casts expect Double values; any other type throws here and
                                // ends the batch at the catch below.
                                double lat = (Double) item.get("enlem");
                                double lon = (Double) item.get("boylam");
                                String name = (String) item.get("istAd");
                                Object snowDepth = item.get("karYukseklik");
                                // A missing depth becomes an empty string rather than "null";
                                // unlike the sea loader, every value, including zero, is kept.
                                String snowThickness = snowDepth != null ? snowDepth.toString() : "";

                                WeatherLocation loc = new WeatherLocation();
                                loc.enlem = lat;
                                loc.boylam = lon;
                                loc.il = name;
                                loc.sicaklik = snowThickness;

                                loadedLocations.add(loc);
                            }
                        }

                        allLocations = loadedLocations;
                        // Set only after the full loop, so the list is replaced as one batch.
                        savedLocationsList.setAdapter(new SavedLocationAdapter(getContext(), allLocations, true, false));
                    }
                } catch (Exception e) {
                    // An exception stops the loop before the adapter is set; allLocations keeps the
                    // previous list.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {
                // Retry the request up to five times before giving up
                if (retryCount < 5) {
                    retryCount++;
                    // A Retrofit Call runs only once, so a clone is enqueued; reusing this
                    // callback keeps retryCount counting across attempts.
                    serviceSnowThickness.clone().enqueue(this);
                } else {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends only the coordinates, under its own action string, so receivers can tell this
     * selection apart from the sea one.
     */
    void broadcastSnowSelection(WeatherLocation wl) {
        Intent intentKarkalinligi = new Intent("tr.com.beldelin.meteoroloji.INTENT_SNOW_THICKNESS_SELECTED");
        intentKarkalinligi.putExtra("latitude", wl.enlem);
        intentKarkalinligi.putExtra("longitude", wl.boylam);
        getContext().sendBroadcast(intentKarkalinligi);
    }
}
