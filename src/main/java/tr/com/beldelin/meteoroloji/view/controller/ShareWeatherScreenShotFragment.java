/*
 * Builds the screenshot share screen for the location returned by
 * ShareWeatherUtil.getShareLocation. If the location has coordinates but no center id (-1), it
 * first asks the REST service for a location by coordinates and replaces selectedLocation with the
 * result. Only after that does it call generateView; if the location already has a center id or a
 * zero coordinate, it calls generateView directly. generateView sizes the background animation to
 * the display and fills in the share buttons and the location info. When a center id is known, it
 * also loads the weather info and the daily forecast list. One counter bounds the retries of both
 * request chains and is reset before each chain starts.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.platform.rest.RestInterface;
import tr.com.beldelin.meteoroloji.view.adapter.ShareWeatherDailyForecastAdapter;
import tr.com.beldelin.meteoroloji.view.util.ShareWeatherUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class ShareWeatherScreenShotFragment extends Fragment {

    /**
     * This bounds retries after the first failure, so each chain makes at most six attempts.
     */
    public static final int NUMBER_OF_TRIES = 5;
    /**
     * shareIds and progressIds are parallel: index i of each belongs to the same share target, and
     * generateView relies on both having four entries.
     */
    private static final int[] shareIds = {R.id.share_weather_facebook, R.id.share_weather_twitter,
            R.id.share_weather_instagram, R.id.share_weather_other};
    private static final int[] progressIds = {R.id.share_weather_facebook_progress, R.id.share_weather_twitter_progress,
            R.id.share_weather_instagram_progress, R.id.share_weather_other_progress};
    ArrayList<ImageView> imageViews;
    ArrayList<ProgressBar> progressBars;
    /**
     * Set when the view is created and possibly replaced by the coordinate lookup's result before
     * generateView runs.
     */
    private WeatherLocation selectedLocation;
    /**
     * Shared by the location lookup and the forecast request; generateView resets it so the
     * forecast gets its full retry allowance.
     */
    public int numberOfTries = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selectedLocation = ShareWeatherUtil.getShareLocation(getActivity());
        return inflater.inflate(R.layout.fragment_share_weather_screenshot, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // The lookup runs only when both coordinates are nonzero and no center id is set. For
        // example, enlem 39.9, boylam 32.8, merkezId -1 sends the request, while a coordinate of
        // exactly 0 goes straight to generateView with merkezId still -1.
        if (selectedLocation.enlem != 0 && selectedLocation.boylam != 0 && selectedLocation.merkezId == -1) {
            RestInterface client = RestClient.getClient(getContext());
            this.numberOfTries = 0;
            final Call<Resource> locCall = client.merkezlerLokasyon(selectedLocation.enlem + "", selectedLocation.boylam + "");
            locCall.enqueue(new Callback<Resource>() {
                @Override
                public void onResponse(Call<Resource> call, Response<Resource> response) {
                    Resource res = response.body();
                    // generateView needs the Activity, so a response arriving after detach, or
                    // with a null body, renders nothing.
                    if(res != null && getActivity() != null){
                        selectedLocation = WeatherLocation.createLocationFromResource(res);
                        generateView(view);
                    }
                }

                @Override
                public void onFailure(Call<Resource> call, Throwable t) {
                    if(ShareWeatherScreenShotFragment.this.numberOfTries < NUMBER_OF_TRIES){
                        ShareWeatherScreenShotFragment.this.numberOfTries++;
                        // A Retrofit Call can run only once, so a clone is enqueued; passing this
                        // reuses the same callback, so the counter keeps counting across retries.
                        locCall.clone().enqueue(this);
                    }
                    // This runs on every failure, including the last; once retries run out,
                    // generateView is never called for this view.
                    t.printStackTrace();
                }
            });
        } else {
            generateView(view);
        }
    }

    /**
     * This requires an attached fragment, because it reads the display metrics through
     * getActivity, and the view must be the inflated screenshot layout.
     */
    void generateView(final View view){
        imageViews = new ArrayList<>();
        progressBars = new ArrayList<>();

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        //resize background animation
        LottieAnimationView backgroundAnim = (LottieAnimationView) view.findViewById(R.id.share_weather_background);
        // The cast assumes the animation's parent is a FrameLayout; any other parent type throws
        // ClassCastException here.
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) backgroundAnim.getLayoutParams();
        layoutParam.width = displayMetrics.widthPixels;
        layoutParam.height = displayMetrics.heightPixels;
        backgroundAnim.setLayoutParams(layoutParam);

        //collect share views
        for (int i = 0; i < shareIds.length; i++) {
            imageViews.add((ImageView) view.findViewById(shareIds[i]));
        }
        for (int i = 0; i < progressIds.length; i++) {
            progressBars.add((ProgressBar) view.findViewById(progressIds[i]));
        }

        ShareWeatherUtil.initializeShareButtons(getContext(), view);
        ShareWeatherUtil.setLocationInfo(selectedLocation, view);
        // With no center id, no weather or forecast is requested and the loading indicator is
        // hidden instead.
        if (selectedLocation.merkezId != -1) {
            final RestInterface client = RestClient.getClient(getContext());
            ShareWeatherUtil.setWeatherInfo(getActivity(), client, selectedLocation, view, false);
            this.numberOfTries = 0;
            final ListView dailyForecastList = (ListView) view.findViewById(R.id.share_weather_daily_forecast);

            final Call<ResourceList> dailyCall = client.gunlukTahminler(selectedLocation.merkezId);
            dailyCall.enqueue(new Callback<ResourceList>() {
                @Override
                public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                    Resource res = null;
                    try {
                        // Only the first element of the list is used; a null or empty body gives
                        // the adapter a null resource.
                        if (response.body() != null && response.body().size() != 0) {
                            res = response.body().get(0);
                        }
                        // The adapter needs a Context, so it is set only while the fragment is
                        // still attached.
                        if (getContext() != null) {
                            dailyForecastList.setAdapter(new ShareWeatherDailyForecastAdapter(getContext(), res));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResourceList> call, Throwable t) {
                    if(ShareWeatherScreenShotFragment.this.numberOfTries < NUMBER_OF_TRIES){
                        // Here the clone is enqueued before the increment; the count still stops
                        // after five retries.
                        dailyCall.clone().enqueue(this);
                        ShareWeatherScreenShotFragment.this.numberOfTries++;
                    }
                    t.printStackTrace();
                }
            });
        } else {
            view.findViewById(R.id.share_loading).setVisibility(View.INVISIBLE);
        }
        // Every share button is shown and its progress bar hidden right away, even while the
        // forecast may still be loading.
        for (int i = 0; i < shareIds.length; i++) {
            imageViews.get(i).setVisibility(View.VISIBLE);
            progressBars.get(i).setVisibility(View.INVISIBLE);
        }
    }
}
