/*
 * Shows a tabbed pager of weather maps and switches the screen between a loading message, the maps
 * and an error message. onViewCreated binds the views, registers a receiver for the map-view
 * broadcast and starts in the retrieving state, and onDestroyView unregisters the receiver. Each
 * broadcast then moves the screen to the maps or to the error message, depending on whether any
 * broadcast so far has reported an image.
 */
package app.weather.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.weather.adapter.WeatherMapAdapter;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class WeatherMapFragment extends Fragment {

    FrameLayout contentLayout;
    LinearLayout descriptionLayout;
    TextView descriptionText;
    ProgressBar progressBar;

    ViewPager2 viewPager;

    WeatherMapReceiver weatherMapReceiver;

    /**
     * NO_IMAGE is accepted by setState but changes no view.
     */
    enum MapState {
        VIEW,
        NO_IMAGE,
        RETRIEVING,
        ERROR
    }

    /**
     * Once true it stays true, so a later broadcast that reports no image still leaves the maps
     * shown.
     */
    boolean mapAvailable;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered here and unregistered in onDestroyView.
        weatherMapReceiver = new WeatherMapReceiver();
        mapAvailable = false;
        getContext().registerReceiver(weatherMapReceiver, new IntentFilter("tr.com.beldelin." +
                "meteoroloji.INTENT_WEATHER_MAP_VIEW"));

        contentLayout = view.findViewById(R.id.content_layout);
        descriptionLayout = view.findViewById(R.id.description_layout);
        descriptionText = view.findViewById(R.id.description_text);
        progressBar = view.findViewById(R.id.progress_bar);

        viewPager = view.findViewById(R.id.view_pager);
        // Keeps up to five pages on each side of the current one alive, and the pager opens on
        // item 4 without a scroll animation.
        viewPager.setOffscreenPageLimit(5);

        WeatherMapAdapter adapter = new WeatherMapAdapter(getContext());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(4, false);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // The tab configuration sets nothing, so the tabs are created without titles or icons.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {

        }).attach();

        setState(MapState.RETRIEVING);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_weather_map_view, parent, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(weatherMapReceiver);
    }

    private class WeatherMapReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra counts as a map being available.
            boolean viewImage = intent.getBooleanExtra("tr.com.beldelin.meteoroloji." +
                    "INTENT_EXTRA_WEATHER_MAP_VIEW", true);

            if (viewImage) mapAvailable = true;

            // Example: false arriving first shows the error; true afterwards shows the maps; a
            // later false still shows the maps.
            setState(mapAvailable ? MapState.VIEW : MapState.ERROR);
        }
    }

    /**
     * RETRIEVING and ERROR make the content invisible but keep its layout space, while VIEW
     * removes the description from the layout.
     */
    void setState(MapState state) {
        switch (state) {
            case ERROR:
                contentLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);

                descriptionLayout.setVisibility(View.VISIBLE);
                descriptionText.setText(getResources().
                        getString(R.string.error_while_retrieving_weather_maps));
                break;
            case NO_IMAGE:
                break;
            case RETRIEVING:
                contentLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                descriptionLayout.setVisibility(View.VISIBLE);
                descriptionText.setText(getResources().getString(R.string.retrieving_weather_maps));
                break;
            case VIEW:
                contentLayout.setVisibility(View.VISIBLE);
                descriptionLayout.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
                break;
        }
    }
}
