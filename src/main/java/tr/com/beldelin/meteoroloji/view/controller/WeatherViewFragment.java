/*
 * Shows a swipeable pager of weather pages, one for each saved location plus an optional leading
 * GPS page, and rebuilds it whenever the locations or the connectivity change. onCreate loads
 * saved locations into the application object and prepares an intent filter. onResume registers a
 * receiver with that filter and calls checkGPS, and onPause unregisters it. checkGPS may first
 * seed default cities through asynchronous REST calls; then initFragments builds a new adapter,
 * wires the dots indicator and page listener, and calls selectLocation to restore the saved page.
 * The saved index counts only stored locations, so -1 means the GPS page and positions shift by
 * one when a GPS location exists.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.data.DataManager;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.platform.rest.RestInterface;
import tr.com.beldelin.meteoroloji.util.ExceptionUtil;
import tr.com.beldelin.meteoroloji.util.NetworkUtil;
import tr.com.beldelin.meteoroloji.view.adapter.LocationWeatherSlidingAdapter;
import tr.com.beldelin.meteoroloji.view.components.CirclePageIndicatorWithLocation;
import tr.com.beldelin.meteoroloji.view.util.ExpandCollapseUtil;
import tr.gov.privaria.meteorolojihavadurumu.MyFirebaseMessagingService;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.application.MeteorologyApplication;

public class WeatherViewFragment extends Fragment {
    /**
     * Used as the pager's offscreen page limit, so up to three pages on each side of the current
     * one stay alive.
     */
    private static final int INITIAL_FRAGMENT_LIMIT = 3;
    /**
     * Cities fetched on the first start; a fetched location's position in this array, found by
     * indexOf on its il field, is also the index it is saved at.
     */
    public static final String[] DEFAULT_LOCATIONS = new String[]{"Ankara", "İstanbul", "İzmir"};
    public static final String INTENT_SELECT_LOCATION = "tr.com.beldelin.meteoroloji.SELECT_LOCATION";
    public static final String INTENT_SAVE_LOCATION = "tr.com.beldelin.meteoroloji.SAVE_LOCATION";
    public static final String INTENT_DELETE_LOCATION = "tr.com.beldelin.meteoroloji.DELETE_LOCATION";
    public static final String INTENT_REPOSITION_LOCATION = "tr.com.beldelin.meteoroloji.REPOSITION_LOCATION";
    public static final String INTENT_CONNECTION_LOST = "tr.com.beldelin.meteoroloji.CONNECTION_LOST";
    public static final String INTENT_NETWORK_CONNECTIVITY_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Counts finished default-city requests, successes and failures alike; when it reaches the
     * array length the pager is rebuilt once.
     */
    int initLocationCount = 0;
    WeatherLocationList locationList;
    ViewPager locationViewPager;
    WeatherLocationFragment lastFragment;
    FrameLayout mgmLogoLayout;
    DataManager dataManager;
    /**
     * GPS location seen at the last rebuild; checkGPS compares it with the application's current
     * one to detect a GPS page appearing or vanishing.
     */
    WeatherLocation gpsLocation = null;
    MeteorologyApplication mApp;
    private CirclePageIndicatorWithLocation dotsIndicator;
    private RelativeLayout fadingEffect;
    private IntentFilter filter;
    private SavedLocationBroadcastReceiver savedLocationBroadcastReceiver = null;
    /**
     * Guards registration so the receiver is registered at most once per resume and unregistered
     * only when it was registered.
     */
    private boolean myReceiverIsRegistered = false;
    private RestInterface client;
    boolean isConnected = true;

    /**
     * Static pools shared by page fragments through the getters below; onCreate replaces them and
     * onDestroy clears them.
     */
    private static RecyclerView.RecycledViewPool verticalPool;
    private static RecyclerView.RecycledViewPool horizontalPool;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = new DataManager(getContext());
        client = RestClient.getClient(getContext());
        mApp = (MeteorologyApplication) getActivity().getApplication();
        // Refreshes the application-wide location list from storage before any page is built.
        mApp.setLocationList(dataManager.locations());

        this.savedLocationBroadcastReceiver = new SavedLocationBroadcastReceiver();
        this.filter = new IntentFilter();
        this.filter.addAction(WeatherViewFragment.INTENT_SELECT_LOCATION);
        this.filter.addAction(WeatherViewFragment.INTENT_SAVE_LOCATION);
        this.filter.addAction(WeatherViewFragment.INTENT_DELETE_LOCATION);
        this.filter.addAction(WeatherViewFragment.INTENT_REPOSITION_LOCATION);
        // Literal action string; the receiver matches against the same literal.
        this.filter.addAction("tr.com.beldelin.meteoroloji.LOCATION_CHANGED");
        this.filter.addAction(WeatherViewFragment.INTENT_NETWORK_CONNECTIVITY_CHANGED);
        this.filter.addAction(WeatherViewFragment.INTENT_CONNECTION_LOST);

        verticalPool = new RecyclerView.RecycledViewPool();
        horizontalPool = new RecyclerView.RecycledViewPool();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weather, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        locationViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mgmLogoLayout = (FrameLayout) view.findViewById(R.id.mgm_logo_layout);

        locationViewPager.setOffscreenPageLimit(INITIAL_FRAGMENT_LIMIT);
        dotsIndicator = (CirclePageIndicatorWithLocation) view.findViewById(R.id.circle_indicator);
        fadingEffect = (RelativeLayout) view.findViewById(R.id.weather_fading_effect);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Connectivity snapshot that the receiver compares against, so it reacts only to real
        // transitions.
        isConnected = NetworkUtil.checkNetwork(getContext());
        if (!this.myReceiverIsRegistered) {
            getContext().registerReceiver(this.savedLocationBroadcastReceiver, this.filter);
            this.myReceiverIsRegistered = true;
        }
        Log.d("WeatherViewTest", "On Resume");

        // Passing true forces a full rebuild on every resume, even when GPS presence is unchanged.
        checkGPS(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skips unregistering when the fragment no longer has an activity; the flag then stays
        // true, and the next resume will not register again.
        if (this.myReceiverIsRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(this.savedLocationBroadcastReceiver);
            this.myReceiverIsRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        verticalPool = null;
        horizontalPool = null;
    }

    /**
     * Seeds the default cities only when there is no GPS location, the network is up, this is the
     * first start, and defaults were not yet initialized; the stored flag is set before the
     * asynchronous requests start.
     */
    void checkGPS(boolean addAfterChange) {
        WeatherLocation tempLocation = mApp.getGPSLocation();

        if (tempLocation == null
                && NetworkUtil.isNetworkConnected(getContext())
                && dataManager.getNumberOfStart() == 1 &&
                !dataManager.hasInitializeDefaultLocations()) {
            dataManager.initializeDefaultLocations(true);
            initializeDefaultLocations();
        }
        // Only a change in GPS presence triggers a rebuild, not a moved fix. Example: gpsLocation
        // is null and the application now has one, so gpsAddAfterChange is true and the pager is
        // rebuilt with a leading GPS page.
        boolean gpsAddAfterChange = gpsLocation == null && mApp.getGPSLocation() != null;
        boolean gpsRemoveAfterChange = gpsLocation != null && mApp.getGPSLocation() == null;
        if (addAfterChange || gpsAddAfterChange || gpsRemoveAfterChange) {
            locationList = dataManager.locations();
            // Must be updated before initFragments, because the page count and index offsets
            // depend on it.
            gpsLocation = mApp.getGPSLocation();

            initFragments();
        }
    }

    /**
     * Dispatches on the intent action. Save, delete and reposition all reload the list into the
     * application and rebuild. LOCATION_CHANGED rebuilds only when GPS presence changed. Any
     * exception is printed, so a failing broadcast does not crash the app.
     */
    public class SavedLocationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                //this means we just change which location we want to see data in
                if (action.equalsIgnoreCase(INTENT_SELECT_LOCATION)) {
                    // A null adapter only moves the indicator and skips the delayed animation
                    // start.
                    selectLocation(null);
                } else if (action.equalsIgnoreCase(INTENT_SAVE_LOCATION)) {
                    mApp.setLocationList(dataManager.locations());
                    initFragments();
                } else if (action.equalsIgnoreCase(INTENT_DELETE_LOCATION)) {
                    mApp.setLocationList(dataManager.locations());
                    initFragments();
                } else if (action.equalsIgnoreCase(INTENT_REPOSITION_LOCATION)) {
                    mApp.setLocationList(dataManager.locations());
                    initFragments();
                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.LOCATION_CHANGED")) {
                    //location changed
                    checkGPS(false);
                } else if (action.equalsIgnoreCase(INTENT_NETWORK_CONNECTIVITY_CHANGED)) {
                    // Rebuilds only on a transition to connected. Example: isConnected is true and
                    // a broadcast reports no network, so the state becomes false with no rebuild;
                    // the next connected broadcast sets it to true and rebuilds.
                    boolean checkStatus = NetworkUtil.isNetworkConnected(getContext());
                    if (isConnected != checkStatus) {
                        isConnected = NetworkUtil.checkNetwork(getContext());
                        if (isConnected) {
                            initFragments();
                        }
                    }
                } else if (action.equalsIgnoreCase(INTENT_CONNECTION_LOST)) {
                    //connection lost

                    ExpandCollapseUtil.translateExpandCollapse(locationViewPager, mgmLogoLayout, getContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the pager from scratch on every call. The page count is the saved locations plus
     * one when GPS exists, for example three saved cities with GPS give four pages. A
     * NullPointerException, for instance when views are not yet created, is handed to
     * ExceptionUtil.
     */
    public void initFragments() {
        try {
            locationList = dataManager.locations();
            final LocationWeatherSlidingAdapter pagerAdapter = new LocationWeatherSlidingAdapter(getChildFragmentManager(),
                    locationList.size() + (gpsLocation != null ? 1 : 0),
                    R.id.view_pager);
            // Stops the old page's animation before its adapter is replaced.
            if (lastFragment != null)
                lastFragment.stopAnimation();
            locationViewPager.setAdapter(pagerAdapter);
            dotsIndicator.setReachable(gpsLocation != null);
            dotsIndicator.setViewPager(locationViewPager);
            dotsIndicator.setVisibility(View.VISIBLE);

            dotsIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    // Converts the page position back to a saved index; with GPS, page 0 is stored
                    // as -1 and page 2 as 1.
                    dataManager.saveLastLocationIndex(gpsLocation == null ? position : position - 1);
                    final WeatherLocationFragment fragment = pagerAdapter.getFragment(position);
                    if (fragment != null) {
                        if (lastFragment != null)
                            lastFragment.stopAnimation();
                        lastFragment = fragment;

                        // Starts the animation one second later, and only if no other page was
                        // selected meanwhile, so a quick swipe does not animate a page already
                        // left.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (lastFragment.equals(fragment))
                                    fragment.startAnimation();
                            }
                        }, 1000);


                        RecyclerView verticalView = fragment.getVertical();
                        if (verticalView != null) {
                            // A net-zero scroll of one pixel down and back up leaves the position
                            // unchanged but still runs the list's scroll handling.
                            verticalView.scrollBy(0, 1);
                            verticalView.scrollBy(0, -1);
                        }
                        if (fragment.getLocation() != null) {
                            Calendar cal = Calendar.getInstance();
                            // Redraws only when the current minute differs from the minute of the
                            // last update; only the minute field is compared.
                            if (fragment.getLastUpdatedMin() != cal.get(Calendar.MINUTE))
                                fragment.drawForecasts();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            selectLocation(pagerAdapter);
        } catch (NullPointerException e) {
            ExceptionUtil.handleException(e);
        }
    }


    /**
     * Restores the saved page. With no GPS and nothing saved (-1), index 0 is saved and selected.
     * With GPS, a saved 0 and no stored locations, -1 is saved so the GPS page is selected. The
     * page is the index plus one when GPS exists, so -1 maps to page 0.
     */
    void selectLocation(final LocationWeatherSlidingAdapter adapter) {
        int savedSelected = dataManager.lastLocationIndex();

        if (savedSelected == -1 && gpsLocation == null) {
            //try to select the first item if GPS location did not exist
            dataManager.saveLastLocationIndex(0);
            savedSelected = 0;
        } else if (gpsLocation != null && savedSelected == 0 && (locationList == null || locationList.size() == 0)) {
            //if GPS location exists and no saved location exists, select only GPS location.
            //in order to do that, set index to -1;
            dataManager.saveLastLocationIndex(-1);
            savedSelected = -1;
        }
        // Indexes below -1 leave the pager on its default page.
        if (savedSelected >= -1) {
            //first item is gps, move on
            dotsIndicator.setCurrentItem(savedSelected + (gpsLocation != null ? 1 : 0));
            if (adapter != null) {
                final int locationIndex = savedSelected;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Uses the same GPS offset as the indicator so the animated fragment
                        // matches the selected page.
                        WeatherLocationFragment weatherFragment = adapter.getFragment(locationIndex + (gpsLocation == null ? 0 : 1));
                        if (weatherFragment != null)
                            weatherFragment.startAnimation();
                    }
                }, 1000);
            }
        }
    }

    public RelativeLayout getFadingEffect() {
        return fadingEffect;
    }

    /**
     * Sends one request per default city. Callbacks may arrive in any order, so each location is
     * saved at its own array position rather than in completion order.
     */
    private void initializeDefaultLocations() {
        initLocationCount = 0;

        for (String s : DEFAULT_LOCATIONS) {
            Call<ResourceList> call = client.merkezler(s, 1,null);
            call.enqueue(new Callback<ResourceList>() {
                @Override
                public void onResponse(@NonNull Call<ResourceList> call, @NonNull Response<ResourceList> response) {
                    try {
                        ResourceList infoList = response.body();
                        // A missing body is routed to onFailure so the shared counter still
                        // advances and the final rebuild still happens.
                        if (infoList == null) {
                            onFailure(call, new Exception(response.code() + " " + response.message()));
                            return;
                        }
                        // Only the first matching resource is used for each city.
                        WeatherLocation loc = WeatherLocation.createLocationFromResource(infoList.get(0));

                        dataManager.saveLocation(loc, Arrays.asList(DEFAULT_LOCATIONS).indexOf(loc.il));
                        locationList = dataManager.locations();
                        mApp.setLocationList(locationList);
                        initLocationCount++;

                        // Subscribes to notifications only when the last request to finish
                        // succeeds; if the last one fails, onFailure rebuilds without subscribing.
                        if (initLocationCount == DEFAULT_LOCATIONS.length) {
                            MyFirebaseMessagingService.subscribeAll(getContext());
                            initFragments();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResourceList> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    try {
                        initLocationCount++;
                        if (initLocationCount == DEFAULT_LOCATIONS.length)
                            initFragments();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Creates the pool lazily, because onDestroy nulls it and a page fragment may ask for it
     * before onCreate runs again.
     */
    public static RecyclerView.RecycledViewPool getVerticalPool() {
        if (verticalPool == null) {
            verticalPool = new RecyclerView.RecycledViewPool();
        }
        return verticalPool;
    }

    /**
     * Same lazy creation as the vertical pool, for the horizontal lists.
     */
    public static RecyclerView.RecycledViewPool getHorizontalPool() {
        if (horizontalPool == null) {
            horizontalPool = new RecyclerView.RecycledViewPool();
        }
        return horizontalPool;
    }
}
