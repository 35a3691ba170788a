/*
 * Builds a share screen for the current location. onCreateView reads the location through
 * ShareHelper. onViewCreated then either calls populate at once or, when the location has nonzero
 * enlem and boylam but merkezId -1, first resolves it by coordinates through WeatherService and
 * calls populate from the callback. populate sizes the background animation to the display,
 * collects the four share buttons and their progress bars in matching order, hands the view to
 * ShareHelper, and fetches the daily forecast into the list when merkezId is known. retryCount is
 * shared by both requests and reset to 0 before each one.
 */
package app.weather.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

import app.api.ApiClient;
import app.api.WeatherService;
import app.weather.adapter.ShareWeatherAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.view.util.ShareHelper;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class ShareWeatherFragment2 extends Fragment {

    /**
     * Entry i here and entry i of shareProgressIds belong to the same share target, and populate's
     * last loop walks both lists using this array's length.
     */
    private static final int[] shareButtonIds = new int[]{
            R.id.share_weather_facebook,
            R.id.share_weather_twitter,
            R.id.share_weather_instagram,
            R.id.share_weather_other};

    private static final int[] shareProgressIds = new int[]{
            R.id.share_weather_facebook_progress,
            R.id.share_weather_twitter_progress,
            R.id.share_weather_instagram_progress,
            R.id.share_weather_other_progress};

    /**
     * Filled in populate in the same order as the id arrays, so shareImages.get(i) and
     * shareProgressBars.get(i) form a pair.
     */
    ArrayList<ImageView> shareImages;
    ArrayList<ProgressBar> shareProgressBars;

    private WeatherLocation location;

    /**
     * Counts failed attempts of the request currently running; each request resets it to 0 before
     * enqueueing, and retries stop once it reaches 5.
     */
    public int retryCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the view exists so that onViewCreated can decide whether a coordinate lookup
        // is needed.
        location = ShareHelper.getCurrentLocation(getActivity());

        return inflater.inflate(R.layout.fragment_share_weather_screenshot, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Taken only when both coordinates are nonzero and merkezId is -1; any other location goes
        // straight to populate, which then skips the forecast if merkezId is still -1.
        if (location.enlem != 0 && location.boylam != 0 && location.merkezId == -1) {

            // Location known only by coordinates: look it up before filling the screen
            WeatherService weatherService = ApiClient.getService(getContext());
            retryCount = 0;
            final Call<Resource> call = weatherService.getLocationByCoordinates(location.enlem + "", location.boylam + "");
            call.enqueue(new Callback<Resource>() {
                @Override
                public void onResponse(Call<Resource> enqueuedCall, Response<Resource> response) {
                    Resource resource = response.body();
                    // If the body is null or the fragment is detached (getActivity() null),
                    // populate is never called and the screen stays as inflated.
                    if(resource!=null && getActivity() != null)
                    {
                        // Replaces the field, so populate binds the resolved location and uses its
                        // merkezId for the forecast request.
                        location = WeatherLocation.createLocationFromResource(resource);
                        populate(view);
                    }
                }

                @Override
                public void onFailure(Call<Resource> enqueuedCall, Throwable t) {
                    if(retryCount < 5)
                    {
                        retryCount++;
                        // A Retrofit Call can run only once, so a clone is enqueued with this same
                        // callback; at most 5 retries follow the first attempt.
                        call.clone().enqueue(this);
                    }
                    t.printStackTrace();
                }
            });
        }
        else
            populate(view);

    }

    /**
     * Expects the fragment to be attached, since getActivity() and getContext() are used here
     * without checks.
     */
    void populate(final View view) {
        {

            shareImages = new ArrayList<>();
            shareProgressBars = new ArrayList<>();

            // The background animation is sized to the full display in pixels, whatever the size
            // of its container.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            LottieAnimationView backgroundAnimation = view.findViewById(R.id.share_weather_background);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundAnimation.getLayoutParams();
            params.width = dm.widthPixels;
            params.height = dm.heightPixels;
            backgroundAnimation.setLayoutParams(params);

            for (int i = 0; i < shareButtonIds.length; i++)
                shareImages.add((ImageView) view.findViewById(shareButtonIds[i]));

            for (int i = 0; i < shareProgressIds.length; i++)
                shareProgressBars.add((ProgressBar) view.findViewById(shareProgressIds[i]));

            ShareHelper.setupShareButtons(getContext(), view);
            ShareHelper.bindLocation(location, view);
            // The forecast is requested only for a location with a merkezId; otherwise the loading
            // view is hidden at once.
            if (location.merkezId != -1) {
                WeatherService weatherService = ApiClient.getService(getContext());
                ShareHelper.bindWeather(getActivity(), weatherService, location, view, false);
                retryCount = 0;

                // Kept final so the callback can set the adapter when the response arrives.
                final ListView listView = view.findViewById(R.id.share_weather_daily_forecast);
                final Call<ResourceList> call = weatherService.getDailyForecast(location.merkezId);

                call.enqueue(new Callback<ResourceList>() {
                    @Override
                    public void onResponse(Call<ResourceList> enqueuedCall, Response<ResourceList> response) {
                        try
                        {
                            Resource data = null;
                            // Only the first resource of the list is used; an empty or null body
                            // passes null data to ShareWeatherAdapter.
                            if (response.body() != null && response.body().size() != 0)
                                data = response.body().get(0);
                            // Skips the adapter if the fragment was detached while the request
                            // ran.
                            if (getContext() != null)
                                listView.setAdapter(new ShareWeatherAdapter(getContext(), data));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResourceList> enqueuedCall, Throwable t) {
                        if(retryCount < 5)
                        {
                            // Same clone-and-retry as above, capped by retryCount at 5.
                            call.clone().enqueue(this);
                            retryCount++;
                        }
                        t.printStackTrace();
                    }

                });
            } else {
                view.findViewById(R.id.share_loading).setVisibility(View.INVISIBLE);
            }

            // Runs right away rather than after the forecast arrives, so the share buttons appear
            // and their progress bars hide as soon as populate runs.
            for (int i = 0; i < shareButtonIds.length; i++) {
                shareImages.get(i).setVisibility(View.VISIBLE);
                shareProgressBars.get(i).setVisibility(View.INVISIBLE);
            }
        }

    }

}
