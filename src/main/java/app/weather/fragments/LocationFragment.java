/*
 * Shows one weather page for a saved location or for the device's current location. It resolves
 * that location, fetches current conditions and the daily and hourly forecasts through the weather
 * service, and passes each result to a card adapter in a recycler view. Callbacks are built in
 * onCreate and views in onViewCreated, and then a task delayed by one millisecond loads the
 * location and calls refreshAll once the loading animation is ready. The current condition also
 * chooses a Lottie background animation and marks data older than three hours as stale. On the
 * current-location page, a broadcast receiver registered in onResume and removed in onPause
 * resolves the location again on each change.
 */
package app.weather.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.api.ApiClient;
import app.api.WeatherService;
import app.config.AppPreferences;
import app.util.DateTimeUtils;
import app.util.NetworkUtils;
import app.util.WeatherIcons;
import app.weather.adapter.WeatherCardsAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.MyFirebaseMessagingService;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.application.MeteorologyApplication;

public class LocationFragment extends Fragment {

    /**
     * Formatted time of the last current-condition data, as returned by
     * DateTimeUtils.formatIsoDate; the same text is parsed back to judge freshness.
     */
    String lastUpdate;
    /**
     * Starts true and keeps its last value when the update time cannot be parsed; when false, no
     * condition animation is chosen and the placeholder stays.
     */
    boolean dataFresh = true;

    /**
     * Shared by the failure handlers of all three requests, so their retries draw on one count: a
     * retry happens only while the incremented value is below 6.
     */
    int retryCount = 0;

    /**
     * Null until resolved; the three fetch methods dereference it without a check, while
     * refreshAll checks it first.
     */
    WeatherLocation location;
    WeatherCardsAdapter adapter;
    /**
     * Position in the saved-location list: the argument index, or one less when page 0 is the
     * current location.
     */
    int pageIndex;

    /*
        Recycler view holding the weather cards.
     */
    RecyclerView recyclerView;

    /*
        Minute at which the current condition was last received.
     */
    int minute;

    /*
        Whether this page shows the current location.
     */
    boolean usingCurrentLocation = false;
    /**
     * Non-null only while registered; onResume creates it, and onPause unregisters it and sets it
     * to null.
     */
    LocationChangeReceiver locationReceiver;

    /**
     * Raw resource of the Lottie animation now on the background; 0 means none has been chosen,
     * which lets the loading animation show.
     */
    int conditionResId;

    LottieAnimationView backgroundAnimation;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Each callback is built once in createCallbacks during onCreate and reused for every request
     * of its kind, retries included.
     */
    Callback<ResourceList> currentConditionCallback;

    Callback<ResourceList> dailyForecastCallback;

    Callback<ResourceList> hourlyForecastCallback;

    Callback<Resource> locationCallback;

    /**
     * Obtained in onCreate; used by the receiver, loadLocation and the fetch methods.
     */
    WeatherService weatherService;

    /*
        Listens current location change; retrieves current location view whenever location is updated.
     */
    class LocationChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts that arrive after the fragment has lost its activity are ignored.
            if (getActivity() == null) return;

            if(action.equals("tr.com.beldelin.meteoroloji.LOCATION_CHANGED")) {
                MeteorologyApplication app = (MeteorologyApplication)getActivity().getApplication();

                WeatherLocation currentLocation = app.getCurrentLocation();
                if(currentLocation != null) {
                    // Asks the server for the location at the application's current coordinates;
                    // locationCallback swaps in the result only if its merkezId differs.
                    weatherService.getLocationByCoordinates("" + currentLocation.enlem,
                            "" + currentLocation.boylam).enqueue(locationCallback);
                }
            }
        }
    }

    /**
     * Stores the page position under locationIndex, which loadLocation reads later to choose the
     * location.
     */
    public static LocationFragment newInstance(int index) {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putInt("locationIndex", index);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Retrofit delivers these callbacks on the main thread on Android, and they read the
     * fragment's fields at response time, so they use whatever location is set then.
     */
    private void createCallbacks() {
        /*
            For retrieving current location(if current location is selected)
            This callback is also used by location change receiver.
         */
        locationCallback = new Callback<Resource>() {
            @Override
            public void onResponse(Call<Resource> call, Response<Resource> response) {
                try {
                    WeatherLocation location = WeatherLocation.
                            createLocationFromResource(response.body());
                    // Replaces the page location when none is set, when it has merkezId -1, or
                    // when the server reports another merkezId; only then is the subscription
                    // moved and all three forecasts fetched again, so a repeat of the same
                    // location starts no new requests.
                    if(LocationFragment.this.location == null ||
                            LocationFragment.this.location.merkezId == -1 ||
                            location.merkezId != LocationFragment.this.location.merkezId
                    ) {
                        LocationFragment.this.location = location;
                        MyFirebaseMessagingService.updateLocationSubscription(LocationFragment.this.location, getContext());
                        refreshAll();
                    }

                    /*
                        Update location info in recycler view adapter (placemark info must be updated)
                    */
                    if(adapter != null) {
                        // Runs even when the location is unchanged, so the adapter gets fresh
                        // placemark data on every response.
                        adapter.setLocation(LocationFragment.this.location);
                    }
                }
                catch (Exception exc) {
                    // Any failure while building or comparing the location is only logged, and the
                    // page keeps its old location.
                    exc.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Resource> call, Throwable t) {
                t.printStackTrace();
            }
        };

        /*
            This is the callback used for retrieving current weather condition of this location view.
         */
        currentConditionCallback = new Callback<ResourceList>() {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                Resource currentCondition = null;
                // Placeholder animation, kept when the body is empty or the data is stale.
                int newResId = R.raw.b_null;
                try {
                    if (response.body() != null && response.body().size() != 0) {
                        currentCondition = response.body().get(0);

                        // veriZamani is read as a String; the formatted text is both what the
                        // adapter shows and what the freshness check parses.
                        lastUpdate = DateTimeUtils.formatIsoDate(getContext(),
                                (String) currentCondition.get("veriZamani"));

                        try {
                            // If this pattern does not match the formatted text, parse throws, and
                            // dataFresh keeps its previous value.
                            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy HH:mm");
                            formatter.setTimeZone(TimeZone.getTimeZone("GMT+3"));

                            Date updateDate = formatter.parse(lastUpdate);
                            Date current = Calendar.getInstance().getTime();
                            // The difference is in milliseconds; the limit 3 * 1000 * 60 * 60 is
                            // 10,800,000, so an update 2 h 59 min old (about 10,740,000) is fresh
                            // and one exactly 3 h old is not.
                            long diff = current.getTime() - updateDate.getTime();

                            /*
                                 Data is not fresh if 3 hours or more have passed since last update.
                             */
                            dataFresh = diff < 3 * 1000 * 60 * 60;
                        } catch (ParseException exc) {
                            exc.printStackTrace();
                        }

                        if (dataFresh) {
                            String condition = (String) currentCondition.get("hadiseKodu");
                            // Day or night is decided by DateTimeUtils.isNightNow at the
                            // location's coordinates, so the same hadiseKodu can map to different
                            // animations.
                            newResId = WeatherIcons.getConditionRaw(condition,
                                    DateTimeUtils.isNightNow(getContext(), location.enlem, location.boylam));
                        }
                    }

                    // Stops the spinner on every response, including an empty one.
                    swipeRefresh.setRefreshing(false);

                    // Loads an animation only when the resource changes; onDestroyView resets
                    // conditionResId to 0, so a recreated view gets its animation again.
                    if (conditionResId != newResId) {
                        conditionResId = newResId;

                        LottieCompositionFactory.
                                fromRawRes(getContext(), conditionResId).addListener(new LottieListener<LottieComposition>() {
                            @Override
                            public void onResult(LottieComposition composition) {
                                if (backgroundAnimation != null) {
                                    backgroundAnimation.setComposition(composition);
                                }
                            }
                        });
                    }

                    Calendar calendar = Calendar.getInstance();
                    // Records the minute of the hour, 0 to 59, at which this response was handled;
                    // getMinute exposes it.
                    minute = calendar.get(Calendar.MINUTE);
                    // currentCondition stays null when the body was empty, and the adapter
                    // receives that null along with the current freshness flag.
                    adapter.setCurrentWeather(currentCondition, location, lastUpdate, dataFresh);
                }
                catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {
                t.printStackTrace();

                try {
                    retryCount++;
                    // Because the counter is shared, the first five failures across all requests
                    // retry (counts 1 to 5); from the sixth on, the request is dropped and the
                    // spinner stops.
                    if(retryCount < 6) {
                        Log.i("Current Condition Retry", "Retry count " + retryCount);
                        fetchCurrentCondition();
                    } else {
                        swipeRefresh.setRefreshing(false);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        };

        /*
            This is the callback used for retrieving & updating daily forecast of this location view
         */
        dailyForecastCallback = new Callback<ResourceList>() {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                try {
                    if (response.body() != null && response.body().size() != 0) {
                        Resource result = response.body().get(0);
                        // Only the first resource is used; a null or empty body leaves the
                        // adapter's daily data as it was.
                        adapter.setDailyResource(result);
                    }
                }
                catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {
                t.printStackTrace();

                try {
                    retryCount++;
                    // Unlike the current-condition handler, this one leaves the spinner as it is
                    // when it stops retrying.
                    if(retryCount < 6) {
                        Log.i("Daily Forecast Retry", "Retry count " + retryCount);
                        fetchDailyForecast();
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        };

        /*
            This is the callback used for retrieving & updating hourly forecast of this location view.
         */
        hourlyForecastCallback = new Callback<ResourceList>() {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                try {
                    if (response.body() != null && response.body().size() != 0) {
                        // The first resource's tahmin entry is cast to a list; any other type
                        // throws ClassCastException, which is only logged.
                        ArrayList forecast = (ArrayList) response.body().get(0).get("tahmin");
                        adapter.setHourlyData(forecast, location);
                    }
                }
                catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {
                t.printStackTrace();

                try {
                    retryCount++;
                    // Draws on the same shared retry count as the other two requests.
                    if(retryCount < 6) {
                        Log.i("Hourly Forecast Retry", "Retry count " + retryCount);
                        fetchHourlyForecast();
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        };
    }

    /**
     * Needs a non-null location; the second request argument is passed as null.
     */
    public void fetchHourlyForecast() {
        weatherService.getHourlyForecast(location.merkezId, null).enqueue(hourlyForecastCallback);
    }

    /**
     * Maps the page index to a location. With no current location, index i shows saved location i.
     * Otherwise page 0 is the current location and page i shows saved location i-1; for example,
     * index 2 gives list entry 1 and pageIndex 1. An index past the list leaves location
     * unchanged.
     */
    void loadLocation() {
        // Returns without effect when the fragment has no arguments or is no longer attached by
        // the time the delayed call runs.
        if (getArguments() == null) return;
        if (getActivity() == null) return;

        int positionIndex = getArguments().getInt("locationIndex");

        MeteorologyApplication app = (MeteorologyApplication)getActivity().getApplication();

        pageIndex = positionIndex;

        // Also taken for index 0 when saved locations exist, so with no known current location
        // page 0 shows the first saved location.
        if(app.getCurrentLocation() == null && positionIndex < app.getLocationList().size()) {
            usingCurrentLocation = false;
            location = app.getLocationList().get(positionIndex);
        } else if (positionIndex == 0) {
            /*
                Position 0 shows the current location; it is requested from the server.
             */

            /*
                while getting current location, this location must keep track of location
                changes.
             */

            WeatherLocation currentLocation = app.getCurrentLocation();
            if (currentLocation != null) {
                weatherService.getLocationByCoordinates("" + currentLocation.enlem,
                        "" + currentLocation.boylam).enqueue(locationCallback);
            }
            // Set even if no current location is known yet. onResume uses it to register the
            // change receiver, and locationCallback fills location later. The first onResume
            // runs before this delayed call, so the receiver is registered here then.
            usingCurrentLocation = true;
            // Registers only if onResume already ran while usingCurrentLocation was false; the
            // null check prevents a second registration.
            if (isResumed() && locationReceiver == null) {
                locationReceiver = new LocationChangeReceiver();
                getContext().registerReceiver(locationReceiver,
                        new IntentFilter("tr.com.beldelin.meteoroloji.LOCATION_CHANGED"));
            }
        } else if (positionIndex - 1 < app.getLocationList().size()) {
            location = app.getLocationList().get(positionIndex - 1);
            pageIndex--;
            usingCurrentLocation = false;
        }

        // The current-location page gets its adapter location from locationCallback instead.
        if (adapter != null) {
            if(!usingCurrentLocation) {
                adapter.setLocation(location);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The root returned by onCreateView is the SwipeRefreshLayout itself.
        swipeRefresh = (SwipeRefreshLayout)view;

        backgroundAnimation = view.findViewById(R.id.lottie_background);
        FrameLayout fragmentContainer = swipeRefresh.findViewById(R.id.container_layout);

        recyclerView = swipeRefresh.findViewById(R.id.recycler_view);
        ((LinearLayoutManager)recyclerView.
                getLayoutManager()).setRecycleChildrenOnDetach(true);

        // Uses the pool from WeatherFragment.getPrimaryPool instead of a private one; up to four
        // off-screen items are cached before views reach that pool.
        recyclerView.setRecycledViewPool(WeatherFragment.getPrimaryPool());
        recyclerView.setItemViewCacheSize(4);

        recyclerView.setDrawingCacheEnabled(false);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new WeatherCardsAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Requires the parent fragment to be a WeatherFragment, otherwise the cast throws.
        RelativeLayout fadingLayout = ((WeatherFragment)getParentFragment()).getFadingLayout();

        // Below Lollipop, the fade layer is given a drawn gradient from opaque black at the top to
        // transparent at fading_effect_height pixels.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            Resources resources = getResources();
            int fadingEffectHeight = resources.getDimensionPixelSize(R.dimen.fading_effect_height);

            ShapeDrawable fadeEffect = new ShapeDrawable(new RectShape());

            fadeEffect.getPaint().setShader(new LinearGradient(0, 0, 0, fadingEffectHeight,
                    Color.BLACK, Color.TRANSPARENT, Shader.TileMode.REPEAT));

            if(fadingLayout != null) {
                fadingLayout.setBackground(fadeEffect);
            }
        }

        float scrollLimit = getResources().getDimension(R.dimen.fading_effect_scroll_limit);

        // Fades the parent's layer in as the list scrolls; pull-to-refresh is turned off during
        // scrolling and turned back on only when the list rests at the top.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private float fadingValue = 0;
            // Alpha added per pixel of scroll offset.
            private float fadingStep = 1 / scrollLimit;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int scrollOffset = recyclerView.computeVerticalScrollOffset();
                // Turns refresh back on only once scrolling has stopped at the very top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollOffset == 0) {
                    if (!swipeRefresh.isEnabled()) {
                        swipeRefresh.setEnabled(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy != 0) {
                    if (swipeRefresh.isEnabled()) {
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setEnabled(false);
                    }
                }

                int scrollOffset = recyclerView.computeVerticalScrollOffset();
                // Example: with scrollLimit 200 px, an offset of 50 gives alpha 0.25, 200 gives 1,
                // anything beyond is clamped to 1, and offset 0 always gives 0.
                if (scrollOffset <= scrollLimit) {
                    fadingValue = fadingStep * scrollOffset;
                }
                if (scrollOffset > scrollLimit) {
                    fadingValue = 1;
                }
                if (scrollOffset == 0) {
                    fadingValue = 0;
                }

                if(fadingLayout != null) {
                    fadingLayout.setAlpha(fadingValue);
                }
            }
        });

        // Reset before the delayed load; loadLocation then sets pageIndex, and a conditionResId of
        // 0 lets the loading animation show.
        pageIndex = 0;
        conditionResId = 0;

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes only when this check returns true and a location is known; otherwise
                // the spinner stops at once. After refreshAll, stopping the spinner is left to the
                // current-condition callback.
                if(NetworkUtils.showDialogIfOffline(getContext())) {
                    if (location != null) {
                        refreshAll();
                        return;
                    }
                }

                swipeRefresh.setRefreshing(false);
            }
        });

        /*
            Location and the loading animation are loaded with a short delay.
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper after onViewCreated has returned.
                loadLocation();
                try {
                    LottieCompositionFactory.fromRawRes(getContext(),
                            R.raw.loading).addListener(new LottieListener<LottieComposition>() {
                        @Override
                        public void onResult(LottieComposition composition) {
                            if(composition != null) {
                                // The loading animation is set only if no condition animation has
                                // arrived yet; refreshAll is called whether or not the composition
                                // is null.
                                if(conditionResId == 0) {
                                    backgroundAnimation.setComposition(composition);
                                }
                            }

                            refreshAll();
                        }
                    });
                }
                catch (Exception excInner) {
                    excInner.printStackTrace();
                }
            }
        }, 1);
    }

    /*
        These methods start and stop the lottie animations.
     */
    public void startAnimations() {
        // Both methods need onViewCreated to have run, since adapter is used without a null check.
        if (backgroundAnimation != null) {
            if(!backgroundAnimation.isAnimating()) {
                backgroundAnimation.resumeAnimation();
            }
        }
        adapter.startTopView();
    }

    public void stopAnimations() {
        if(backgroundAnimation != null) {
            if(backgroundAnimation.isAnimating()) {
                backgroundAnimation.pauseAnimation();
            }
        }
        adapter.stopTopView();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The AppPreferences object is not kept; it is only constructed with this context.
        new AppPreferences(getContext());

        // The service and callbacks exist before onViewCreated schedules the first fetch.
        weatherService = ApiClient.getService(getContext());
        createCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle bundle) {
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)layoutInflater.
                inflate(R.layout.fragment_location, parent, false);
        // Four entries of one color keep the refresh spinner a single color.
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary,
                R.color.colorPrimary, R.color.colorPrimary);

        return swipeRefresh;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes the next current-condition response load its animation into the new view.
        conditionResId = 0;
    }

    /**
     * Does nothing until a location is resolved; the three requests run independently and may
     * finish in any order.
     */
    void refreshAll() {
        if (location != null) {
            fetchCurrentCondition();
            fetchDailyForecast();
            fetchHourlyForecast();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The receiver is registered in onResume, or in loadLocation on the first resume, only for
        // the current-location page. Nulling it
        // here keeps each registration paired with one unregistration.
        if (usingCurrentLocation) {
            if (getContext() != null) {
                if (locationReceiver != null) {
                    getContext().unregisterReceiver(locationReceiver);
                    locationReceiver = null;
                }
            }
        }
    }

    /**
     * Minute of the hour, 0 to 59, of the last handled current-condition response; 0 before any
     * has arrived.
     */
    public int getMinute() {
        return minute;
    }

    public WeatherLocation getLocation() {
        return location;
    }

    public RecyclerView getRecyclerView() { return recyclerView; }

    /**
     * Needs a non-null location; its own failure callback also calls it again to retry.
     */
    public void fetchCurrentCondition() { weatherService.getCurrentConditions(location.merkezId).enqueue(currentConditionCallback); }

    @Override
    public void onResume() {
        super.onResume();
        // usingCurrentLocation is set only in loadLocation, so the first resume registers nothing
        // here, and later resumes register a fresh receiver each time.
        if (usingCurrentLocation) {
            if (getContext() != null) {
                locationReceiver = new LocationChangeReceiver();
                getContext().registerReceiver(locationReceiver,
                        new IntentFilter("tr.com.beldelin.meteoroloji.LOCATION_CHANGED"));
            }
        }
    }

    /**
     * Needs a non-null location; also called again from its failure callback to retry.
     */
    public void fetchDailyForecast() {
        weatherService.getDailyForecast(location.merkezId).enqueue(dailyForecastCallback);
    }
}
