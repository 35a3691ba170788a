/*
 * Drives a side drawer that lists saved weather locations, searches for new ones, and lets the
 * user reorder or delete saved ones. setupWithDrawer must run first: it looks up every child view
 * and wires all listeners, and later calls such as loadLocations and updateVisibility use those
 * views. The mode field picks which of three panels is shown, and updateVisibility applies it
 * after each change. The locations field is an in-memory copy of the list kept in AppPreferences;
 * each change is written back and then announced with a broadcast intent. loadLocations reloads
 * that copy and starts a background task that fills each location's current conditions before the
 * lists are rebuilt.
 */
package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.woxthebox.draglistview.DragListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.api.ApiClient;
import app.api.WeatherService;
import app.config.AppPreferences;
import app.util.NetworkUtils;
import app.weather.adapter.DeletableLocationAdapter;
import app.weather.adapter.SavedLocationAdapter;
import app.weather.adapter.SearchResultAdapter;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;
import tr.com.beldelin.meteoroloji.view.util.NotificationUtil;
import tr.gov.privaria.meteorolojihavadurumu.MyFirebaseMessagingService;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class RightMenuWeatherLocation extends DrawerNavigationView {
    /**
     * Starts in SAVED; after any assignment, updateVisibility must run for the panels to change.
     */
    ViewMode mode = ViewMode.SAVED;

    /**
     * Read and written for the saved list and the current-location index.
     */
    AppPreferences locationStore;
    ClearableAutoCompleteTextView citySearch;
    RelativeLayout editLayout;

    LinearLayout editSavedLocationsLayout, deleteSavedLocationsLayout;
    Button editSavedLocationsButton, deleteSavedLocationsButton;
    ListView savedLocationsList;
    LinearLayout editLocationsLayout;
    DragListViewRefreshLayout refreshLayout;
    DragListView dragListView;
    ListView searchLocationsList;
    ProgressBar progressBar;
    /**
     * The most recently started loader; loadLocations cancels it before starting another.
     */
    WeatherLoadTask loadTask;

    /**
     * Null until loadLocations runs, and it stays null if the store returns null. Reordering and
     * deletion change it in place and then persist it.
     */
    WeatherLocationList locations; // saved locations
    /**
     * Replaced by a new list on each accepted search response.
     */
    WeatherLocationList searchResults;
    /**
     * Holds display names (ilce, or il when ilce is empty), not positions. It is null until the
     * first selection and after edit mode ends or a deletion finishes.
     */
    List<String> selectedCities; // for multiple selected cities

    WeatherService weatherApi;

    /**
     * Only the store and the API service are created here; views are looked up in setupWithDrawer.
     */
    public RightMenuWeatherLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
        locationStore =  new AppPreferences(context);
        weatherApi = ApiClient.getService(context);
    }

    /**
     * Binds the child views and installs every listener; the listeners use drawerLayout to close
     * the drawer after a choice.
     */
    @Override
    public void setupWithDrawer(final DrawerLayout drawerLayout) {
        citySearch = findViewById(R.id.city_search);
        editLayout = findViewById(R.id.edit_layout);
        editSavedLocationsLayout = findViewById(R.id.edit_saved_locations_layout);
        editSavedLocationsButton = findViewById(R.id.edit_saved_locations_button);
        deleteSavedLocationsLayout = findViewById(R.id.delete_saved_locations_layout);
        deleteSavedLocationsButton = findViewById(R.id.delete_saved_locations_button);
        savedLocationsList = findViewById(R.id.saved_locations);
        editLocationsLayout = findViewById(R.id.edit_locations_layout);
        refreshLayout = findViewById(R.id.refresh_layout);
        dragListView = findViewById(R.id.edit_saved_locations_list_view);
        searchLocationsList = findViewById(R.id.search_locations);
        progressBar = findViewById(R.id.progress_bar);

        citySearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus restores the normal hint color and hides the soft keyboard for the
                // field's window.
                if(!hasFocus){
                    citySearch.setHintTextColor(getResources().getColor(R.color.rightMenuPrimary));
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }else{
                    citySearch.setHintTextColor(ContextCompat.getColor(getContext(), R.color.edittext_active_color));
                }
            }
        });
        citySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Captured as final so the asynchronous callback below can compare it with
                // whatever the field holds when the response arrives.
                final String query = citySearch.getText().toString();
                // Three cases: a non-blank query while online starts a search; any query while
                // offline goes to the hash check; a blank query while online returns to the saved
                // list.
                if (!query.trim().isEmpty() && NetworkUtils.isOnline(getContext())) {
                    // Only the query text is sent; the two other parameters are null. enqueue runs
                    // the request asynchronously, and on Android Retrofit delivers the callbacks
                    // on the main thread, so they may update views.
                    Call<ResourceList> result = weatherApi.searchLocations(query, null, null);
                    result.enqueue(new Callback<ResourceList>() {

                        @Override
                        public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                            // Responses for a query that is no longer in the field are ignored.
                            if (!query.equals(citySearch.getText().toString())) {
                                return;
                            }
                            try {
                                // A null body leaves the mode and the visible list unchanged. Any
                                // exception while converting is printed and also leaves the
                                // visible list as it was.
                                if (response.body() != null) {
                                    Iterator<Resource> it = response.body().iterator();
                                    // Each Resource is converted with createLocationFromResource,
                                    // in response order.
                                    searchResults = new WeatherLocationList();
                                    while (it.hasNext()) {
                                        Resource location = it.next();
                                        WeatherLocation wl = WeatherLocation.createLocationFromResource(location);
                                        searchResults.add(wl);
                                    }
                                    searchLocationsList.setAdapter(new SearchResultAdapter(getContext(), R.layout.right_menu_search_item, searchResults));
                                    mode = ViewMode.SEARCH;
                                    updateVisibility();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Failed requests are ignored, so the current panel stays visible.
                        @Override
                        public void onFailure(Call<ResourceList> call, Throwable t) {

                        }
                    });
                } else if (!NetworkUtils.isOnline(getContext())) {
                    // When offline, the query's hashCode is checked with NetworkUtils.isKnownHash.
                    // On a match the drawer closes and a CONNECTION_LOST broadcast is sent;
                    // otherwise nothing happens.
                    if(NetworkUtils.isKnownHash(query.hashCode())){
                        drawerLayout.closeDrawer(Gravity.END);
                        Intent intent = new Intent("tr.com.beldelin.meteoroloji.CONNECTION_LOST");
                        getContext().sendBroadcast(intent);
                    }
                } else {
                    // Reached only when online with a blank query, for example after the field has
                    // been cleared.
                    mode = ViewMode.SAVED;
                    updateVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        // Both the edit row and its button toggle edit mode, and both the delete row and its
        // button delete the checked locations.
        editSavedLocationsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEdit();
            }
        });
        editSavedLocationsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEdit();
            }
        });
        deleteSavedLocationsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedLocations();
            }
        });
        deleteSavedLocationsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedLocations();
            }
        });
        savedLocationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the broadcast is sent, so it is already saved when
                // SELECT_LOCATION goes out.
                locationStore.setCurrentLocation(position);

                Intent intent = new Intent("tr.com.beldelin.meteoroloji.SELECT_LOCATION");
                getContext().sendBroadcast(intent);

                drawerLayout.closeDrawer(Gravity.END);
            }
        });
        savedLocationsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press first selects the pressed item by name, then opens edit mode with
                // that position as the adapter's default item. Returning true consumes the press,
                // so no click follows.
                setLocationSelected(position, true);
                toggleEditMode(position);
                return true;
            }
        });
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // Pull-to-refresh is switched off on the wrapping layout, but updateVisibility still shows
        // or hides the layout.
        refreshLayout.setEnabled(false);
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Nothing changes when an item is dropped where it started.
                if (fromPosition != toPosition) {
                    AppPreferences applicationPreferences = new AppPreferences(getContext());

                    // The item is copied to its new slot before the old entry is removed, so the
                    // removal index depends on the direction. Moving up from 3 to 1: the copy goes
                    // in at 1, the original shifts to 4, and index 4 is removed. Moving down from
                    // 1 to 3: the copy goes in at 4, index 1 is removed, and the copy ends at 3.
                    if (fromPosition > toPosition) {
                        locations.add(toPosition, locations.get(fromPosition));
                        locations.remove(fromPosition + 1);
                    } else {
                        locations.add(toPosition + 1, locations.get(fromPosition));
                        locations.remove(fromPosition);
                    }

                    // The reordered list is saved, the plain list is rebuilt, and
                    // REPOSITION_LOCATION is broadcast; the drag list is not rebuilt here.
                    applicationPreferences.setLocations(locations);

                    updateAdapter();

                    Intent intent = new Intent("tr.com.beldelin.meteoroloji.REPOSITION_LOCATION");
                    getContext().sendBroadcast(intent);
                }
            }

            @Override
            public void onItemDragStarted(int position) {
            }
        });
        searchLocationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the search adapter, not the saved list.
                SearchResultAdapter searchResultAdapter = (SearchResultAdapter) parent.getAdapter();
                WeatherLocation location = searchResultAdapter.getItem(position);
                // An already saved location is not added again, but the field is still cleared and
                // the drawer closed.
                if (!locationStore.isLocationSaved(location)) {
                    WeatherLocationList savedLocations = locationStore.getLocations();
                    int savedLocationCount = savedLocations == null ? 0 : savedLocations.size();
                    // At 30 saved locations a toast shows the limit and nothing is added; a null
                    // saved list counts as 0.
                    if (savedLocationCount >= 30) {
                        Toast.makeText(getContext(),
                                getContext().getResources().getString(R.string.max_locations_toast_text, String.valueOf(30)),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Only when addLocation reports success is the location subscribed with
                        // the in-memory locations list, the current index set to the last stored
                        // position, and SAVE_LOCATION broadcast.
                        if (locationStore.addLocation(location, -1)) {
                            MyFirebaseMessagingService.subscribeLocation(location, locations);
                            locationStore.setCurrentLocation(locationStore.getLocations().size() - 1);

                            Intent intent = new Intent("tr.com.beldelin.meteoroloji.SAVE_LOCATION");
                            getContext().sendBroadcast(intent);
                        }
                    }
                }

                // Clearing the text fires onTextChanged again; while online, that blank query
                // switches back to SAVED.
                citySearch.setText(null);
                drawerLayout.closeDrawer(Gravity.END);

                // The saved list is reloaded from the store in every case, which also restarts the
                // weather loader.
                loadLocations();
            }
        });
    }

    /**
     * Adds or removes a location's display name in selectedCities; locations must be non-null.
     * Positions at or beyond locations.size() are ignored. Adding a name that is already present
     * does nothing, and removal drops only the first equal entry, so two saved locations with the
     * same display name share one entry.
     */
    void setLocationSelected(int itemId, boolean selected) {
        if (selectedCities == null) {
            selectedCities = new ArrayList<>();
        }
        if (itemId < locations.size()) {
            String selectedCity;

            // a location without a county name is identified by its city name
            boolean isCityLocation = locations.get(itemId).ilce == null || locations.get(itemId).ilce.equals("");
            if (isCityLocation) {
                selectedCity = locations.get(itemId).il;
            } else {
                selectedCity = locations.get(itemId).ilce;
            }

            if (selected) {
                if (!selectedCities.contains(selectedCity)) {
                    selectedCities.add(selectedCity);
                }
            } else {
                for (int i = 0; i < selectedCities.size(); i++) {
                    if (selectedCity.equals(selectedCities.get(i))) {
                        selectedCities.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses -1 as the default item, the same value resetEditList passes.
     */
    void toggleEdit() {
        toggleEditMode(-1);
    }

    /**
     * Acts only when NetworkUtils.showDialogIfOffline returns true; otherwise the mode stays as it
     * is. Leaving EDIT discards the selected names; entering EDIT rebuilds the drag list with
     * defaultItem passed to the adapter.
     */
    void toggleEditMode(int defaultItem) {
        if (NetworkUtils.showDialogIfOffline(getContext())) {
            if (mode == ViewMode.EDIT) {
                mode = ViewMode.SAVED;
                selectedCities = null;
            } else {
                mode = ViewMode.EDIT;
                setupEditList(defaultItem);
            }

            updateVisibility();
        }
    }

    /**
     * Shows exactly one of the saved list, the edit panel or the search list for the current mode.
     * SEARCH does not change the edit button's icon or the delete row.
     */
    void updateVisibility() {
        if (mode == ViewMode.SAVED) {
            editLayout.setVisibility(VISIBLE);
            savedLocationsList.setVisibility(View.VISIBLE);
            editLocationsLayout.setVisibility(View.GONE);
            searchLocationsList.setVisibility(View.GONE);
            editSavedLocationsButton.setBackgroundResource(R.drawable.edit);
            deleteSavedLocationsLayout.setVisibility(View.GONE);
        } else if (mode == ViewMode.EDIT) {
            editLayout.setVisibility(VISIBLE);
            savedLocationsList.setVisibility(View.GONE);
            editLocationsLayout.setVisibility(View.VISIBLE);
            searchLocationsList.setVisibility(View.GONE);
            editSavedLocationsButton.setBackgroundResource(R.drawable.ok);
            deleteSavedLocationsLayout.setVisibility(View.VISIBLE);
        } else if (mode == ViewMode.SEARCH) {
            editLayout.setVisibility(View.GONE);
            savedLocationsList.setVisibility(View.GONE);
            editLocationsLayout.setVisibility(View.GONE);
            searchLocationsList.setVisibility(View.VISIBLE);
        }

        // The drag list's wrapper is shown only in EDIT with at least one location. Otherwise it
        // is INVISIBLE, which, unlike GONE, keeps its space in the layout.
        refreshLayout.setVisibility(mode == ViewMode.EDIT &&
                locations != null && !locations.isEmpty() ? VISIBLE : View.INVISIBLE);
    }

    /**
     * Removes each location whose display name is in selectedCities, persists the list and
     * broadcasts DELETE_LOCATION. Does nothing when no name is selected.
     */
    void deleteSelectedLocations() {
        // Read before any removal so the current index can be shifted afterwards.
        int currentLocation = locationStore.getCurrentLocation();

        if (selectedCities != null &&  selectedCities.size() > 0) {
            int selectedItemOffset = 0;
            // Each selected name removes only the first location whose display name matches; names
            // with no match are skipped.
            for (String cityName : selectedCities) {
                for (int i = 0; i < locations.size(); i++) {
                    boolean isCityLocation = locations.get(i).ilce == null || locations.get(i).ilce.equals("");
                    String itemName = isCityLocation ? locations.get(i).il : locations.get(i).ilce;
                    if (cityName.equals(itemName)) {
                        WeatherLocation location = locations.get(i);
                        locations.remove(i);
                        // adjustSelectedIndex and the unsubscribe call run right after the
                        // removal, so they see the list without the removed location.
                        NotificationUtil.adjustSelectedIndex(locationStore, i);
                        MyFirebaseMessagingService.unsubscribeLocationIfChanged(location, locations,
                                locationStore.getLastSubscribedTopic());
                        // selectedItemOffset counts removals that come before the current item,
                        // compared against its already shifted index. Example: current index 3,
                        // with names selected for positions 1 and then 4. Removing 1 gives offset
                        // 1. The old item 4 is now at 3, and 3 < 3 - 1 fails, so the current item
                        // ends at 3 - 1 = 2. If the current item itself is removed, it is not
                        // counted, so the index then points at the item that followed it.
                        if (i < currentLocation - selectedItemOffset) {
                            selectedItemOffset++;
                        }
                        break;
                    }
                }
            }

            int newCurrentLocation = currentLocation - selectedItemOffset;
            // Clamped to the last position; with a non-negative starting index, deleting every
            // location stores -1.
            if (newCurrentLocation >= locations.size()) {
                newCurrentLocation = locations.size() - 1;
            }
            locationStore.setCurrentLocation(newCurrentLocation);

            // Cleared so the next selection starts empty; setLocationSelected recreates the list
            // when needed.
            selectedCities = null;

            locationStore.setLocations(locations);

            updateAdapter();
            resetEditList();

            Intent intent = new Intent("tr.com.beldelin.meteoroloji.DELETE_LOCATION");
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Rebuilds both the saved list and the drag list from locations.
     */
    void refreshViews() {
        updateAdapter();
        resetEditList();
    }

    /**
     * Reloads locations from the store and returns to SAVED. With no stored list the views are
     * rebuilt at once. Otherwise any running loader is cancelled and a new one fetches conditions,
     * and the views are rebuilt only when it finishes.
     */
    public void loadLocations() {
        locations = locationStore.getLocations();
        mode = ViewMode.SAVED;
        updateVisibility();
        if (locations == null) {
            refreshViews();
        } else {
            if (loadTask != null) {
                // A cancelled AsyncTask does not receive onPostExecute, so only the newest load
                // rebuilds the views.
                loadTask.cancel(true);
            }
            loadTask = new WeatherLoadTask();
            // The Context argument reaches doInBackground but is not used there.
            loadTask.execute(getContext());
        }
    }

    void resetEditList() {
        setupEditList(-1);
    }

    /**
     * Labels each location with ilce or, when that is null or empty, il; a null locations gives an
     * empty list. A new layout manager and adapter are created on every call, and defaultItem is
     * passed to the adapter unchanged.
     */
    private void setupEditList(int defaultItem) {
        ArrayList<Pair<String, WeatherLocation>> itemList = new ArrayList<>();
        if (locations != null) {
            for (WeatherLocation loc : locations) {
                String name = ((loc.ilce == null || loc.ilce.equals("")) ?
                        loc.il : loc.ilce);
                itemList.add(new Pair<>(name, loc));
            }
        }

        dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        DeletableLocationAdapter adapter =
                new DeletableLocationAdapter(itemList, R.layout.right_menu_edit_location_item,
                        R.id.reorder_image, false, defaultItem);
        // Checkbox changes update selectedCities by name through setLocationSelected.
        adapter.setListener(new DeletableLocationAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int itemId, boolean isChecked) {
                setLocationSelected(itemId, isChecked);
            }
        });
        dragListView.setAdapter(adapter, true);
        dragListView.setCanDragHorizontally(false);
        // The drag shadow is a LocationDragItem, which copies the pressed row's texts and checkbox
        // state.
        dragListView.setCustomDragItem(new LocationDragItem(getContext(), R.layout.right_menu_edit_location_item));
    }

    /**
     * Hides the progress bar and rebuilds the saved-list adapter from locations, which may be
     * null. The edit row is shown only with at least one location; an empty or null list also
     * hides the delete row.
     */
    void updateAdapter() {
        progressBar.setVisibility(View.GONE);
        savedLocationsList.setAdapter(new SavedLocationAdapter(getContext(), locations, false, false));

        if (locations != null && locations.size() > 0) {
            editSavedLocationsLayout.setVisibility(View.VISIBLE);
        } else {
            editSavedLocationsLayout.setVisibility(View.GONE);
            deleteSavedLocationsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches current conditions for each saved location off the main thread, then rebuilds the
     * lists on completion.
     */
    class WeatherLoadTask extends AsyncTask<Context, Void, Void> {
        /**
         * Copies the references in locations when the task is constructed, on the calling thread,
         * so later changes to that list do not affect the loop. The WeatherLocation objects are
         * shared and updated in place. Construct only when locations is non-null, as loadLocations
         * ensures.
         */
        private final List<WeatherLocation> snapshot = new ArrayList<>();

        {
            for (WeatherLocation location : locations) {
                snapshot.add(location);
            }
        }

        @Override
        protected Void doInBackground(Context... c) {
            try {
                // fetchWeather runs up to four times per location: the && evaluates it before the
                // counter, so with constant failures it runs at nTried 0, 1, 2 and 3 before the
                // loop stops.
                for (WeatherLocation location : snapshot) {
                    int nTried = 0;
                    while (!fetchWeather(location) && nTried < 3) {
                        nTried++;
                    }
                }
            } catch (Exception e ) {
                e.printStackTrace();
            }
            return null;
        }

        private Boolean fetchWeather(WeatherLocation location) {
            // Returns false only when an exception is thrown, and an IOException is not printed. A
            // response for which isSuccessful() stays false still returns true.
            try {
                // merkezId becomes a string by concatenation. execute() blocks, which is fine here
                // because this runs inside doInBackground.
                Call<ResourceList> call = weatherApi.getMiniConditions(location.merkezId + "");
                Response<ResourceList> response = call.execute();
                ResourceList trend = null;
                if(response.isSuccessful())
                    trend = response.body();
                int nTried = 0;
                // The post-increment allows three more attempts with a cloned call while
                // response.isSuccessful() is false; trend then comes from the last response.
                while(!response.isSuccessful()&&nTried++<3){
                    response = call.clone().execute();
                    trend = response.body();
                }
                // Only the first resource of a non-empty result supplies sicaklik and hadiseKodu;
                // a null or empty result leaves the location's values unchanged.
                if(trend!=null && trend.size()>0) {
                    location.sicaklik = trend.get(0).get("sicaklik")+"";
                    location.hadiseKodu = trend.get(0).get("hadiseKodu")+"";
                }
            }
            catch (IOException e){
                return false;
            } catch (Exception e){
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the main thread after the background loop, so views can be rebuilt here.
            refreshViews();
        }
    }

    /**
     * Drag shadow for edit rows: onBindDragView copies both name texts and the delete checkbox
     * state from the pressed row into the dragged view.
     */
    private static class LocationDragItem extends com.woxthebox.draglistview.DragItem {

        LocationDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence county = ((TextView) clickedView.findViewById(R.id.location_item_county_name)).getText();
            CharSequence city = ((TextView) clickedView.findViewById(R.id.location_item_city_name)).getText();
            boolean isChecked = ((CheckBox) clickedView.findViewById(R.id.delete_checkbox)).isChecked();

            TextView countyTextView = dragView.findViewById(R.id.location_item_county_name);
            countyTextView.setText(county);
            TextView cityTextView = dragView.findViewById(R.id.location_item_city_name);
            cityTextView.setText(city);
            CheckBox checkBox = dragView.findViewById(R.id.delete_checkbox);
            checkBox.setChecked(isChecked);
        }
    }

    /**
     * SAVED shows the saved list, EDIT the drag list with delete controls, and SEARCH the search
     * results, as applied in updateVisibility.
     */
    private enum ViewMode {
        SAVED,
        EDIT,
        SEARCH
    }
}
