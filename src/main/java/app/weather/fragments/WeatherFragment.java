/*
 * Hosts a ViewPager of forecast pages: one page per saved location from AppPreferences, plus a
 * leading page for the current location when the application has one. onCreate sets up the
 * preference store, API service, broadcast filter and shared RecyclerView pools. onResume
 * registers the receiver and calls refresh(true), which may seed the default cities on first start
 * and then rebuilds the pages through populatePages. The stored current index is the pager
 * position minus one when the current-location page exists, so -1 stands for that page. Broadcasts
 * about saved locations, selection, location changes and connectivity either rebuild the pager or
 * move it.
 */
package app.weather.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.Calendar;

import app.api.ApiClient;
import app.api.WeatherService;
import app.config.AppPreferences;
import app.util.ErrorLogger;
import app.util.NetworkUtils;
import app.weather.adapter.ForecastPagerAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;
import tr.com.beldelin.meteoroloji.view.components.RectPageIndicatorWithLocation;
import tr.com.beldelin.meteoroloji.view.util.ViewAnimationHelper;
import tr.gov.privaria.meteorolojihavadurumu.MyFirebaseMessagingService;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.application.MeteorologyApplication;

public class WeatherFragment extends Fragment {

    /**
     * The static pools are shared by the RecyclerViews of all pages, so view holders can be reused
     * across pages. onCreate replaces them, onDestroy clears them, and the getters recreate them
     * lazily if used in between.
     */
    private static RecyclerView.RecycledViewPool primaryPool;
    private static RecyclerView.RecycledViewPool secondaryPool;

    private WeatherService weatherApi;

    /**
     * These are the cities searched on first start. Each city's position in this array becomes its
     * saved index.
     */
    public static final String[] cities = {"Ankara", "İstanbul", "İzmir"};

    ViewPager viewPager;

    FrameLayout logoLayout;

    private RelativeLayout fadingLayout;

    AppPreferences locationStore;

    /**
     * List of all saved locations.
     */
    WeatherLocationList locations;

    /**
     * Pager item (LocationFragment instance) which has been shown on viewPager.
     */
    LocationFragment currentPage;

    /**
     * Used to reload pages if all API requests are completed.
     */
    int finishedCount = 0;

    private RectPageIndicatorWithLocation pageIndicator;

    /**
     * Application instance
     */
    MeteorologyApplication app;

    /**
     * Holds the current location as refresh last saw it. refresh compares it with the
     * application's value to detect the location appearing or disappearing. It also decides
     * whether pager position 0 is the current-location page.
     */
    WeatherLocation currentLocation = null;

    /**
     * Custom broadcast receiver to receive location and network broadcasts.
     */
    private WeatherReceiver receiver = null;

    /**
     * IntentFilter to receive the broadcasts.
     */
    private IntentFilter intentFilter;

    /**
     * Flag to determine registering the receiver.
     */
    private boolean receiverRegistered = false;

    /**
     * To keep network state
     */
    boolean connected = true;

    /**
     *
     * @return Shared secondary pool, created on demand.
     */
    public static RecyclerView.RecycledViewPool getSecondaryPool() {
        if (secondaryPool == null)
            secondaryPool = new RecyclerView.RecycledViewPool();
        return secondaryPool;
    }

    /**
     *
     * @return Shared primary pool, created on demand.
     */
    public static RecyclerView.RecycledViewPool getPrimaryPool() {
        if (primaryPool == null)
            primaryPool = new RecyclerView.RecycledViewPool();
        return primaryPool;
    }

    /**
     * Searches each default city and stores the first result at that city's index. finishedCount
     * counts finished replies, and the failure callback counts too, so one failed city does not
     * block the reload.
     */
    private void loadCities() {
        // Reset so that the three callbacks below count from zero. Each callback adds one, whether
        // it succeeds or fails.
        finishedCount = 0;
        for (final String s : cities) {
            weatherApi.searchLocations(s, 1, null).enqueue(new Callback<ResourceList>() {
                @Override
                public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                    try {
                        // If the body is null or the result list is empty, this throws. The catch
                        // below still counts the reply, so the pages are rebuilt anyway.
                        WeatherLocation location = WeatherLocation.createLocationFromResource(response.body().get(0));
                        // The index is looked up from the result's il field, not from the loop
                        // variable s.
                        locationStore.addLocation(location, Arrays.asList(cities).indexOf(location.il));
                        locations = locationStore.getLocations();
                        app.setLocationList(locations);

                        // Subscriptions are synced and pages rebuilt only once, by whichever
                        // onResponse call brings the count to three.
                        if (++finishedCount == cities.length) {
                            MyFirebaseMessagingService.syncTopicSubscriptions(getContext());
                            populatePages();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            if (++finishedCount == cities.length) {
                                MyFirebaseMessagingService.syncTopicSubscriptions(getContext());
                                populatePages();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResourceList> call, Throwable error) {
                    error.printStackTrace();
                    try {
                        // A failed request also advances the count, but topic subscriptions are
                        // not synced on this path.
                        if (++finishedCount == cities.length)
                            populatePages();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        logoLayout = (FrameLayout) v.findViewById(R.id.mgm_logo_layout);

        // Keeps up to three pages on each side of the visible one alive instead of destroying
        // them.
        viewPager.setOffscreenPageLimit(3);

        pageIndicator = (RectPageIndicatorWithLocation) v.findViewById(R.id.rect_indicator);

        fadingLayout = (RelativeLayout) v.findViewById(R.id.weather_fading_effect);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locationStore = new AppPreferences(getContext());
        weatherApi = ApiClient.getService(getContext());

        app = (MeteorologyApplication) getActivity().getApplication();
        // Publishes the stored locations to the application before any page is built.
        app.setLocationList(locationStore.getLocations());

        receiver = new WeatherReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("tr.com.beldelin.meteoroloji.SELECT_LOCATION");
        intentFilter.addAction("tr.com.beldelin.meteoroloji.SAVE_LOCATION");
        intentFilter.addAction("tr.com.beldelin.meteoroloji.DELETE_LOCATION");
        intentFilter.addAction("tr.com.beldelin.meteoroloji.REPOSITION_LOCATION");
        intentFilter.addAction("tr.com.beldelin.meteoroloji.LOCATION_CHANGED");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("tr.com.beldelin.meteoroloji.CONNECTION_LOST");

        // Each fragment instance starts with new pools. The static getters hand these pools to the
        // pages.
        primaryPool = new RecyclerView.RecycledViewPool();
        secondaryPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weather, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static pools lets their held views go with the fragment. The getters
        // recreate them if they are called later.
        primaryPool = null;
        secondaryPool = null;
    }

    /**
     * Reloads the pages when forced or when the current location appears or disappears.
     */
    void refresh(boolean force) {
        // On the first start with no current location, initialize the default locations
        if (app.getCurrentLocation() == null && NetworkUtils.isOnline(getContext()) &&
                locationStore.getNumberOfStarts() == 1 &&
                !locationStore.isInitializeDefaultLocations()) {
            // The flag is set before the searches start, so a refresh that runs while they load
            // does not search again. Together with the start count of 1, this seeding runs at most
            // once.
            locationStore.setInitializeDefaultLocations(true);
            loadCities();
        }

        // Example: the field is null and the application now has a location, so gained is true and
        // the pages are rebuilt to add the leading current-location page. lost is the opposite
        // case and removes that page.
        boolean gained = currentLocation == null && app.getCurrentLocation() != null;
        boolean lost = currentLocation != null && app.getCurrentLocation() == null;

        if (!(force || gained || lost))
            return;

        locations = locationStore.getLocations();
        // currentLocation must be updated before populatePages, because the page count and all
        // position offsets read it.
        currentLocation = app.getCurrentLocation();
        populatePages();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, and the flag keeps the two
        // calls balanced.
        if (receiverRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    public RelativeLayout getFadingLayout() {
        return fadingLayout;
    }

    /**
     * Assigns page fragments to the ViewPager.
     */
    public void populatePages() {
        try {
            locations = locationStore.getLocations();
            // Example: three saved locations plus a current location give four pages, with
            // position 0 being the current location.
            final int count = locations.size() + (currentLocation == null ? 0 : 1);
            final ForecastPagerAdapter adapter = new ForecastPagerAdapter(getChildFragmentManager(), count, R.id.view_pager);

            // The old page's animations are stopped before its adapter is replaced.
            if (currentPage != null)
                currentPage.stopAnimations();

            viewPager.setAdapter(adapter);

            pageIndicator.setReachable(currentLocation != null);
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(final int position) {
                    int pagerPosition = position;
                    // Example: with a current-location page, selecting position 2 stores index 1,
                    // and selecting position 0 stores -1.
                    if (currentLocation != null)
                        pagerPosition--;
                    locationStore.setCurrentLocation(pagerPosition);

                    // If the fragment for this position is not cached yet, only the index is
                    // stored and nothing else happens.
                    LocationFragment page = adapter.getCachedFragment(position);
                    if (page == null)
                        return;

                    if (currentPage != null)
                        currentPage.stopAnimations();

                    currentPage = page;

                    // Starts the new page's animation after 1 s, but only if the user has not
                    // moved to another page in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // page is captured when the page is selected, while currentPage is
                            // read when the runnable runs. A later selection therefore stops this
                            // start.
                            if (currentPage.equals(page))
                                page.startAnimations();
                        }
                    }, 1000);

                    // Scroll the list by one pixel and back so that it is laid out again
                    RecyclerView recyclerView = page.getRecyclerView();
                    if (recyclerView != null) {
                        recyclerView.scrollBy(0, 1);
                        recyclerView.scrollBy(0, -1);
                    }

                    // Refresh the page when it has a location and was not updated in the current minute.
                    if (page.getLocation() != null) {
                        Calendar calendar = Calendar.getInstance();
                        // getMinute is compared with Calendar.MINUTE, which is the minute within
                        // the current hour.
                        if (page.getMinute() != calendar.get(Calendar.MINUTE))
                            page.refreshAll();
                    }
                }
            });

            scrollToCurrentPage(adapter);

        } catch (NullPointerException npe) {
            // A NullPointerException raised anywhere in the rebuild is logged through ErrorLogger
            // instead of being thrown. Steps that ran before it stay applied.
            ErrorLogger.logException(npe);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The result is stored as the network state that the receiver's connectivity branch
        // compares against.
        connected = NetworkUtils.showDialogIfOffline(getContext());

        // The flag stops a second registration. onPause clears it after unregistering.
        if (!receiverRegistered) {
            getContext().registerReceiver(receiver, intentFilter);
            receiverRegistered = true;
        }
        Log.d("WeatherViewTest", "On Resume");
        // refresh is forced here, so the pages are rebuilt on every resume.
        refresh(true);
    }

    /**
     * When receives broadcasts, this BroadcastReceiver processes them.
     */
    public class WeatherReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // reload location data when state changed in locationStore
            try {
                // SELECT_LOCATION only moves the pager to the stored index. No adapter is passed,
                // so no delayed animation start is scheduled.
                if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.SELECT_LOCATION"))
                    scrollToCurrentPage(null);
                else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.SAVE_LOCATION")) {
                    // Save, delete and reposition all publish the new list to the application and
                    // then rebuild every page.
                    app.setLocationList(locationStore.getLocations());
                    populatePages();
                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.DELETE_LOCATION")) {
                    app.setLocationList(locationStore.getLocations());
                    populatePages();
                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.REPOSITION_LOCATION")) {
                    app.setLocationList(locationStore.getLocations());
                    populatePages();
                }
                else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.LOCATION_CHANGED"))
                    refresh(false);
                else if(action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Connectivity broadcasts that leave the online state unchanged are ignored.
                    // On a change, the dialog helper updates connected, and the pages are rebuilt
                    // only when the device is back online.
                    boolean currentlyConnected = NetworkUtils.isOnline(getContext());
                    if (connected == currentlyConnected)
                        return;
                    connected = NetworkUtils.showDialogIfOffline(getContext());
                    if (!connected)
                        return;
                    populatePages();
                }
                else if(action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.CONNECTION_LOST"))
                    ViewAnimationHelper.showNetworkLostScreen(viewPager, logoLayout, getContext());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void scrollToCurrentPage(final ForecastPagerAdapter adapter) {
        // A stored index of -1 stands for the current-location page, and anything below -1 is
        // ignored. Example: with a current location, stored index 2 selects pager item 3; without
        // one, it selects item 2.
        final int position = locationStore.getCurrentLocation();

        if(position < -1)
            return;

        pageIndicator.setCurrentItem(position + (currentLocation == null ? 0 : 1));

        if (adapter != null) {
            // When an adapter is given, the target page's animations start after 1000 ms, but only
            // if its fragment is cached by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    LocationFragment page = adapter.getCachedFragment(position + (currentLocation == null ? 0 : 1));
                    if(page != null)
                        page.startAnimations();
                }
            }, 1000);
        }
    }
}
