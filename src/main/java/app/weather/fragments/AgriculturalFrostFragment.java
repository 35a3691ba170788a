/*
 * Shows today's agricultural frost pages in a ViewPager tied to tabs, with a status panel for the
 * retrieving, error and no-image states. When the view is created, the fragment registers a
 * broadcast receiver, shows the retrieving state and starts a Picasso load of today's image URL.
 * The result of that load only decides the boolean passed to the new pager adapter. Changing the
 * state from retrieving to content or error is left to the receiver, which decides from each
 * broadcast's boolean extra.
 */
package app.weather.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.config.AppPreferences;
import app.weather.adapter.AgriculturalFrostPagerAdapter;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class AgriculturalFrostFragment extends Fragment {
    
    ViewPager viewPager;

    LinearLayout descriptionLayout;
    TextView descriptionText;
    ProgressBar progressBar;

    FrameLayout contentLayout;

    FrostReceiver frostReceiver;
    
    /**
     * This flag is reset to false only in onViewCreated. Once any broadcast reports true, it stays
     * true, and later false broadcasts still show the content.
     */
    boolean frostWarning;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated can run again on the same fragment instance, so the previous receiver is
        // dropped to avoid two receivers handling each broadcast.
        if (frostReceiver != null) {
            getContext().unregisterReceiver(frostReceiver);
        }
        frostReceiver = new FrostReceiver();
        frostWarning = false;
        // Registered here; an earlier one is unregistered above and the last one in onDestroy.
        getContext().registerReceiver(frostReceiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_AGRICULTURAL_FROST"));

        contentLayout = (FrameLayout) view.findViewById(R.id.content_layout);
        descriptionLayout = (LinearLayout) view.findViewById(R.id.description_layout);
        descriptionText = (TextView) view.findViewById(R.id.description_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Up to five pages on each side of the current one stay alive.
        viewPager.setOffscreenPageLimit(5);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager, true);

        // The date uses the device's default time zone: a four-digit year, two-digit month and
        // two-digit day with no separators.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String todayDate = dateFormat.format(Calendar.getInstance().getTime());

        // Create a dummy target for Picasso to keep a strong reference to.
        Target dummyTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The load can finish after the fragment is detached, when getContext is null;
                // returning early avoids building an adapter without a context.
                if (getContext() == null) {
                    return;
                }

                // The flag is true when the image loaded and false on failure.
                AgriculturalFrostPagerAdapter pagerAdapter = new AgriculturalFrostPagerAdapter(getContext(), true);
                viewPager.setAdapter(pagerAdapter);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                if (getContext() == null) {
                    return;
                }

                AgriculturalFrostPagerAdapter pagerAdapter = new AgriculturalFrostPagerAdapter(getContext(), false);
                viewPager.setAdapter(pagerAdapter);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        contentLayout.setTag(dummyTarget);

        // The configured URL format receives today's date string as its argument.
        String imageUrl = String.format(new AppPreferences(getContext()).getAgriculturalFrostUrl(), todayDate);
        RequestCreator request = Picasso.get().load(imageUrl);
        request.rotate(90);
        request.into(dummyTarget);

        // The retrieving state stays until a broadcast reaches FrostReceiver, since the Picasso
        // callbacks only set the adapter.
        showState(DisplayState.RETRIEVING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_agricultural_frost, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This removes the receiver registered by the latest onViewCreated.
        getContext().unregisterReceiver(frostReceiver);
    }

    /**
     * Each state sets all three areas. INVISIBLE keeps the content's space reserved, while GONE
     * removes the progress bar or description from layout.
     */
    void showState(DisplayState state) {
        if (state == DisplayState.VIEW) {
            contentLayout.setVisibility(View.VISIBLE);
            descriptionLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else if (state == DisplayState.NO_IMAGE) {
            contentLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(getResources().getString(R.string.no_current_agricultural_frost_warnings));
        } else if (state == DisplayState.ERROR) {
            contentLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(getResources().getString(R.string.error_while_retrieving_agricultural_frost_warnings));
        } else if (state == DisplayState.RETRIEVING) {
            contentLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(getResources().getString(R.string.retrieving_agricultural_frost_warnings));
        }
    }

    enum DisplayState {
        VIEW,
        NO_IMAGE,
        RETRIEVING,
        ERROR
    }

    private class FrostReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as true, so a broadcast without it also turns on the flag.
            if (intent.getBooleanExtra("tr.com.beldelin.meteoroloji.INTENT_EXTRA_AGRICULTURAL_FROST", true)) {
                frostWarning = true;
            }

            // The view shows content if any broadcast so far reported true, and shows the error
            // text otherwise.
            showState(frostWarning ? DisplayState.VIEW : DisplayState.ERROR);
        }
    }
}
