/*
 * Shows the weather for one location as a page inside a parent WeatherViewFragment: it turns an
 * index argument into a saved or GPS-based location, sends current-condition, daily and hourly
 * requests, and passes each result to a VerticalRecyclerAdapter. onCreate builds the Retrofit
 * callbacks first; onViewCreated sets up the list, the scroll fade and pull-to-refresh, then posts
 * loadLocation plus the loading animation, whose success listener starts drawForecasts. For the
 * GPS page the station comes back later through gpsCallback, which starts drawForecasts itself,
 * and a broadcast receiver registered while resumed asks for the station again when the position
 * changes. The current-condition result also chooses the Lottie background, and all three failure
 * handlers share one retry counter.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.data.DataManager;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.platform.rest.RestInterface;
import tr.com.beldelin.meteoroloji.util.DateTimeUtil;
import tr.com.beldelin.meteoroloji.util.MeteoUtil;
import tr.com.beldelin.meteoroloji.util.NetworkUtil;
import tr.com.beldelin.meteoroloji.view.adapter.VerticalRecyclerAdapter;
import tr.gov.privaria.meteorolojihavadurumu.MyFirebaseMessagingService;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.application.MeteorologyApplication;

public class WeatherLocationFragment extends Fragment {
    /**
     * Each failure handler checks the counter with "<", so the three requests get at most five
     * retries in total, not five each.
     */
    private static final int RETRY_LIMIT = 6;
    /**
     * Starts true and keeps its previous value whenever a timestamp fails to parse, so the
     * background choice then follows the last known freshness.
     */
    boolean isUpToDate = true;

    RecyclerView verticalRecyclerView;
    WeatherLocation location;
    String lastUpdateTime;
    /**
     * lastUpdatedMin holds the minute of the hour (0–59) of the last current-condition response;
     * retryCount is the single counter incremented by all three onFailure handlers.
     */
    int lastUpdatedMin, retryCount = 0;

    DataManager dataManager;
    RestInterface restInterface;
    Callback<Resource> gpsCallback;
    Callback<ResourceList> currentConditionCallback, dailyForecastCallback, hourlyForecastCallback;

    FrameLayout containerLayout;
    LottieAnimationView backgroundImage;
    SwipeRefreshLayout swipeRefreshLayout;
    VerticalRecyclerAdapter recyclerAdapter;

    /**
     * activeAnimationId 0 means no weather background has been chosen yet; locationReference is
     * the position in the app's location list after the GPS page's offset is removed.
     */
    int activeAnimationId, locationReference;
    /**
     * Set by loadLocation; onResume, onPause and loadLocation use it to decide whether the GPS
     * broadcast receiver is registered.
     */
    boolean isGPSLocation = false;
    GpsBroadcastReceiver receiver;

    /**
     * The index is stored in the arguments so it survives re-creation; loadLocation reads it back
     * under the same "locationIndex" key.
     */
    public static WeatherLocationFragment newInstance(int locationIndex) {
        WeatherLocationFragment wlf = new WeatherLocationFragment();
        Bundle args = new Bundle();
        args.putInt("locationIndex", locationIndex);
        wlf.setArguments(args);
        return wlf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callbacks are built here, before any view exists, so every request started later finds a
        // non-null callback.
        dataManager = new DataManager(getContext());
        restInterface = RestClient.getClient(getContext());
        initializeCallbacks();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SwipeRefreshLayout view = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_location, container, false);
        // The same color is passed four times, so the refresh spinner cycles through a single
        // color.
        view.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        swipeRefreshLayout = (SwipeRefreshLayout) view;
        backgroundImage = (LottieAnimationView) view.findViewById(R.id.lottie_background);
        containerLayout = (FrameLayout) swipeRefreshLayout.findViewById(R.id.container_layout);
        verticalRecyclerView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.recycler_view);

        // The cast assumes the layout gives the recycler a LinearLayoutManager; recycling children
        // on detach returns their views to the shared pool set on the next line.
        LinearLayoutManager layoutManager = ((LinearLayoutManager) verticalRecyclerView.getLayoutManager());
        layoutManager.setRecycleChildrenOnDetach(true);
        // The pool comes from the parent class, so row views can be reused between the pages of
        // different locations.
        verticalRecyclerView.setRecycledViewPool(WeatherViewFragment.getVerticalPool());
        verticalRecyclerView.setItemViewCacheSize(4);
        verticalRecyclerView.setDrawingCacheEnabled(false);
        ((SimpleItemAnimator) verticalRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerAdapter = new VerticalRecyclerAdapter(getActivity());
        verticalRecyclerView.setAdapter(recyclerAdapter);

        // The cast requires this fragment to be hosted by a WeatherViewFragment; the overlay
        // itself may be null and every use below checks for that.
        final RelativeLayout fadingEffect = ((WeatherViewFragment) getParentFragment()).getFadingEffect();
        // Only below API 21 is the overlay's background replaced, by a black-to-transparent
        // vertical gradient sized from fading_effect_height.
        if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)) {
            int height = getResources().getDimensionPixelSize(R.dimen.fading_effect_height);
            ShapeDrawable shape = new ShapeDrawable(new RectShape());
            shape.getPaint().setShader(new LinearGradient(0.0f, 0.0f, 0.0f, height, android.graphics.Color.BLACK, android.graphics.Color.TRANSPARENT, Shader.TileMode.REPEAT));
            if (fadingEffect != null) {
                fadingEffect.setBackground(shape);
            }
        }

        // getDimension returns pixels, so the limit and the scroll offset below are compared in
        // the same unit.
        final float fadingScrollLimit = getResources().getDimension(R.dimen.fading_effect_scroll_limit);
        verticalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // With a 100 px limit the multiplier is 0.01, so a 40 px offset gives alpha 0.4.
            final float fadingAlphaMultiplier = 1 / fadingScrollLimit;
            private float currentAlphaFading = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any vertical scroll turns off pull-to-refresh, so a downward drag inside the
                // list cannot start a refresh.
                if (dy != 0 && swipeRefreshLayout.isEnabled()) {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(false);
                }
                int scrollY = recyclerView.computeVerticalScrollOffset();

                // Offsets up to the limit map linearly to 0..1 and anything beyond clamps to 1.
                if (scrollY <= fadingScrollLimit) {
                    currentAlphaFading = scrollY * fadingAlphaMultiplier;
                }
                if (scrollY > fadingScrollLimit) {
                    currentAlphaFading = 1;
                }
                // An offset of exactly 0 always leaves the overlay fully transparent.
                if (scrollY == 0) {
                    currentAlphaFading = 0;
                }
                if (fadingEffect != null) {
                    fadingEffect.setAlpha(currentAlphaFading);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int scrollY = recyclerView.computeVerticalScrollOffset();

                // Refresh comes back only once scrolling has stopped with the list at its very
                // top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollY == 0) {
                    if (!swipeRefreshLayout.isEnabled()) {
                        swipeRefreshLayout.setEnabled(true);
                    }
                }
            }
        });

        // Reset here so a re-created view starts from the first page state and from no chosen
        // background.
        locationReference = 0;
        activeAnimationId = 0;
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network connection or a resolved location nothing is requested, so the
                // spinner has to be stopped here or it would keep spinning.
                if (NetworkUtil.checkNetwork(getContext()) && location != null) {
                    drawForecasts();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Posting to the main looper lets onViewCreated and the first onResume finish before the
        // location is resolved and the requests start.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadLocation();

                try {
                    LottieCompositionFactory
                            .fromRawRes(getContext(), R.raw.loading)
                            .addListener(new LottieListener<LottieComposition>() {
                                @Override
                                public void onResult(LottieComposition composition) {
                                    // The loading animation is shown only while no weather
                                    // background has been chosen, so it cannot overwrite one that
                                    // a faster response already set.
                                    if (composition != null && activeAnimationId == 0) {
                                        backgroundImage.setComposition(composition);
                                    }

                                    // The first requests start from this success listener, so they
                                    // wait until the loading animation has been parsed.
                                    drawForecasts();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);
    }

    /**
     * The three requests do not depend on each other and their responses may arrive in any order;
     * with no location yet nothing is sent.
     */
    void drawForecasts() {
        if (location != null) {
            loadCurrentConditionData();
            loadDailyForecast();
            loadHourlyForecast();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume isGPSLocation is still false, so registration for that case happens
        // in loadLocation instead.
        if (isGPSLocation && getContext() != null) {
            receiver = new GpsBroadcastReceiver();
            getContext().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.LOCATION_CHANGED"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the field lets onResume and loadLocation tell whether a receiver is currently
        // registered.
        if (isGPSLocation && getContext() != null && receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting to 0 makes the next view load the loading animation and then reload the
        // weather background, even if the condition code has not changed.
        activeAnimationId = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public RecyclerView getVertical() {
        return verticalRecyclerView;
    }

    public void loadCurrentConditionData() {
        // Requires a non-null location; drawForecasts and the retry handler are the callers in
        // this class.
        restInterface.sonDurumlar(location.merkezId).enqueue(currentConditionCallback);
    }

    public void loadDailyForecast() {
        restInterface.gunlukTahminler(location.merkezId).enqueue(dailyForecastCallback);
    }

    public void loadHourlyForecast() {
        // The second argument is passed as null.
        restInterface.saatlikTahminler(location.merkezId, null).enqueue(hourlyForecastCallback);
    }

    /**
     * With no GPS location, index i maps straight to list[i]. With a GPS location, index 0 is the
     * GPS page and index i maps to list[i-1]; for example index 2 gives list[1] and a
     * locationReference of 1.
     */
    void loadLocation() {
        if (getArguments() != null && getActivity() != null) {
            int index = getArguments().getInt("locationIndex");
            MeteorologyApplication app = (MeteorologyApplication) getActivity().getApplication();
            locationReference = index;

            // This branch applies only when there is no GPS location and the index is in range; an
            // out-of-range index 0 still falls through to the GPS branch below.
            if (app.getGPSLocation() == null && index < app.getLocationList().size()) {
                isGPSLocation = false;
                location = app.getLocationList().get(index);
            } else if (index == 0) {
                WeatherLocation gpsLocation = app.getGPSLocation();

                if (gpsLocation != null) {
                    // The coordinates are sent as strings built by concatenation; gpsCallback
                    // decides whether the returned station replaces the current location.
                    restInterface.merkezlerLokasyon(gpsLocation.enlem + "", gpsLocation.boylam + "").enqueue(gpsCallback);
                }
                // For the GPS page, location stays as it was until gpsCallback returns a station.
                // The first onResume runs before this delayed call, so the receiver is registered
                // here then.
                isGPSLocation = true;
                if (isResumed() && receiver == null) {
                    receiver = new GpsBroadcastReceiver();
                    getContext().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.LOCATION_CHANGED"));
                }
            } else if (index - 1 < app.getLocationList().size()) {
                // Decrementing locationReference makes it the list position rather than the page
                // position.
                location = app.getLocationList().get(index - 1);
                locationReference--;
                isGPSLocation = false;
            }

            // The GPS page skips this because its location may still be null; gpsCallback sets the
            // sunrise once a station arrives.
            if (recyclerAdapter != null && !isGPSLocation) {
                recyclerAdapter.setSunrise(location);
            }
        }
    }

    public WeatherLocation getLocation() {
        return location;
    }

    public int getLastUpdatedMin() {
        return lastUpdatedMin;
    }

    /**
     * Requires onViewCreated to have run, since recyclerAdapter is only created there; the
     * background null check does not protect the turbine call.
     */
    public void startAnimation() {
        if (backgroundImage != null && !backgroundImage.isAnimating()) {
            backgroundImage.resumeAnimation();
        }
        recyclerAdapter.startTurbines();
    }

    public void stopAnimation() {
        if (backgroundImage != null && backgroundImage.isAnimating()) {
            backgroundImage.pauseAnimation();
        }
        recyclerAdapter.stopTurbines();
    }

    //initialize callbacks
    private void initializeCallbacks() {
        gpsCallback = new Callback<Resource>() {
            @Override
            public void onResponse(@NonNull Call<Resource> call, @NonNull Response<Resource> response) {
                try {
                    // A null or malformed body makes this throw, and the catch below then leaves
                    // the current location and forecasts untouched.
                    WeatherLocation loc = WeatherLocation.createLocationFromResource(response.body());

                    // Forecasts are fetched and the location subscribed again only when there is
                    // no station yet, the stored one has merkezId -1, or the station changed; a
                    // repeated broadcast for the same station only refreshes the sunrise.
                    if (location == null || location.merkezId == -1 || loc.merkezId != location.merkezId) {
                        location = loc;
                        MyFirebaseMessagingService.subscribeToGPSLocation(location, getContext());
                        drawForecasts();
                    }

                    if (recyclerAdapter != null) {
                        recyclerAdapter.setSunrise(location);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Resource> call, @NonNull Throwable t) {
                t.printStackTrace();
            }
        };

        currentConditionCallback = new Callback<ResourceList>() {
            @Override
            public void onResponse(@NonNull Call<ResourceList> call, @NonNull Response<ResourceList> response) {
                try {
                    Resource currentCondition = null;
                    int backgroundImageAnimationId = R.raw.b_null;

                    // An empty or missing body keeps currentCondition null and the b_null
                    // background, and the adapter still receives the null condition.
                    if (response.body() != null && response.body().size() != 0) {
                        currentCondition = response.body().get(0);
                        lastUpdateTime = DateTimeUtil.getLastUpdateTime(getContext(), (String) currentCondition.get("veriZamani"));

                        try {
                            // The parsed string is whatever DateTimeUtil.getLastUpdateTime
                            // returns, read as "dd.MM.yyyy HH:mm" in GMT+3; a different format
                            // throws ParseException and leaves isUpToDate as it was.
                            DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                            df.setTimeZone(TimeZone.getTimeZone("GMT+3"));
                            Date date = df.parse(lastUpdateTime);
                            long diff = Calendar.getInstance().getTime().getTime() - date.getTime();
                            // Three hours is 10,800,000 ms, so data stamped 12:00 and read at
                            // 14:30 (9,000,000 ms old) is up to date, while at 15:01 it is stale.
                            isUpToDate = diff < 3 * 60 * 60 * 1000;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Stale data keeps the b_null background instead of a condition-specific
                        // one, chosen from the condition code and whether it is night at the
                        // location.
                        if (isUpToDate) {
                            backgroundImageAnimationId = MeteoUtil
                                    .conditionCodeToBackgroundImage((String) currentCondition.get("hadiseKodu"),
                                            DateTimeUtil.isNight(getContext(), location.enlem, location.boylam));
                        }
                    }
                    // The pull-to-refresh spinner ends when this request resolves, whatever the
                    // daily and hourly requests do.
                    swipeRefreshLayout.setRefreshing(false);
                    // A composition is loaded only when the chosen animation changes, so repeated
                    // refreshes with the same condition do not reload it.
                    if (activeAnimationId != backgroundImageAnimationId) {
                        activeAnimationId = backgroundImageAnimationId;
                        LottieCompositionFactory
                                .fromRawRes(getContext(), activeAnimationId)
                                .addListener(new LottieListener<LottieComposition>() {
                                    @Override
                                    public void onResult(LottieComposition composition) {
                                        if (backgroundImage != null) {
                                            backgroundImage.setComposition(composition);
                                        }
                                    }
                                });
                    }
                    final Calendar c = Calendar.getInstance();
                    lastUpdatedMin = c.get(Calendar.MINUTE);
                    // Runs even when currentCondition is null, passing the location and freshness
                    // flag alongside it.
                    recyclerAdapter.setCurrentPrediction(currentCondition, location, lastUpdateTime, isUpToDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResourceList> call, @NonNull Throwable t) {
                t.printStackTrace();
                try {
                    // Because the counter is shared, earlier daily or hourly failures reduce the
                    // retries left for this request.
                    retryCount++;
                    if (retryCount < RETRY_LIMIT) {
                        Log.i("Current Condition Retry", "Retry count " + retryCount);
                        loadCurrentConditionData();
                    } else {
                        // Once retries run out the spinner is stopped here; the daily and hourly
                        // handlers do not touch it.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        dailyForecastCallback = new Callback<ResourceList>() {
            @Override
            public void onResponse(@NonNull Call<ResourceList> call, @NonNull Response<ResourceList> response) {
                try {
                    if (response.body() != null && response.body().size() != 0) {
                        Resource dailyPrediction = response.body().get(0);
                        // Only the first element of the list is passed to the adapter.
                        recyclerAdapter.setDailyPredictions(dailyPrediction);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResourceList> call, @NonNull Throwable t) {
                t.printStackTrace();
                try {
                    retryCount++;
                    if (retryCount < RETRY_LIMIT) {
                        Log.i("Daily Forecast Retry", "Retry count " + retryCount);
                        loadDailyForecast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        hourlyForecastCallback = new Callback<ResourceList>() {
            @Override
            public void onResponse(@NonNull Call<ResourceList> call, @NonNull Response<ResourceList> response) {
                try {
                    if (response.body() != null && response.body().size() != 0) {
                        Resource res = response.body().get(0);
                        // The hourly entries are read from the "tahmin" key of the first element;
                        // a missing key gives null and a different type throws, which the catch
                        // logs.
                        ArrayList hourlyPredictions = (ArrayList) res.get("tahmin");
                        recyclerAdapter.setHourlyPredictions(hourlyPredictions, location);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResourceList> call, @NonNull Throwable t) {
                t.printStackTrace();
                try {
                    retryCount++;
                    if (retryCount < RETRY_LIMIT) {
                        Log.i("Hourly Forecast Retry", "Retry count " + retryCount);
                        loadHourlyForecast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    class GpsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-checking the action guards against any other intent reaching this receiver;
            // getActivity being null means the fragment is detached and the broadcast is ignored.
            if (getActivity() != null && intent.getAction().equals("tr.com.beldelin.meteoroloji.LOCATION_CHANGED")) {
                MeteorologyApplication app = (MeteorologyApplication) getActivity().getApplication();
                WeatherLocation gpsLocation = app.getGPSLocation();

                // A fresh station lookup is sent for every broadcast; gpsCallback then decides
                // whether anything changes.
                if (gpsLocation != null) {
                    restInterface.merkezlerLokasyon(gpsLocation.enlem + "", gpsLocation.boylam + "").enqueue(gpsCallback);
                }
            }
        }
    }
}
