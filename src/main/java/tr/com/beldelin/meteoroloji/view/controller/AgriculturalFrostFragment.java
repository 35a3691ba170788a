/*
 * Shows a swipeable set of agricultural frost pages with a tab indicator, switching between
 * loading, content and message states. On each view creation it registers a broadcast receiver,
 * binds the views, and asks Picasso to fetch today's image from a URL built by DataManager.
 * Whether that load succeeds or fails only decides the boolean passed to the adapter installed in
 * the pager. Whether the content or an error is shown is decided separately by the receiver, from
 * a boolean extra on INTENT_AGRICULTURAL_FROST broadcasts. changeView is the one place that sets
 * the visibility of the content, description and progress views.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import tr.com.beldelin.meteoroloji.platform.data.DataManager;
import tr.com.beldelin.meteoroloji.view.adapter.AgriculturalFrostAdapter;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class AgriculturalFrostFragment extends Fragment {

    /**
     * Number of pages; it is also used as the pager's off-screen limit so every page stays alive
     * once created.
     */
    public static final int COUNT_AGRICULTURAL_FROST_IMAGES = 5;

    public static final String INTENT_AGRICULTURAL_FROST = "tr.com.beldelin.meteoroloji.INTENT_AGRICULTURAL_FROST";
    public static final String INTENT_EXTRA_AGRICULTURAL_FROST = "tr.com.beldelin.meteoroloji.INTENT_EXTRA_AGRICULTURAL_FROST";

    FrameLayout contentParent;
    TextView descriptionTextView;
    LinearLayout descriptionParent;
    ProgressBar progressBar;
    ViewPager viewPager;
    /**
     * Sticky success flag: it is reset on each new view and set by the first broadcast reporting
     * success. After that, later failure broadcasts still show the content.
     */
    boolean viewStatus;

    AgriculturalFrostBroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agricultural_frost, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment can outlive its view, so onViewCreated may run again on the same instance;
        // unregistering the previous receiver first keeps one receiver registered.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        receiver = new AgriculturalFrostBroadcastReceiver();

        viewStatus = false;

        // Registered on the context here; an earlier one is unregistered above and the last one in
        // onDestroy. The receiver touches the views bound below.
        getContext().registerReceiver(receiver, new IntentFilter(INTENT_AGRICULTURAL_FROST));

        contentParent = (FrameLayout) view.findViewById(R.id.content_layout);
        descriptionParent = (LinearLayout) view.findViewById(R.id.description_layout);
        descriptionTextView = (TextView) view.findViewById(R.id.description_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // With the limit equal to the page count, swiping back does not tear pages down and
        // rebuild them.
        viewPager.setOffscreenPageLimit(COUNT_AGRICULTURAL_FROST_IMAGES);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // The second argument makes the tabs follow adapter changes, so tabs appear once a Target
        // callback sets the adapter.
        tabLayout.setupWithViewPager(viewPager, true);

        // Eight-digit year, month, day string for the current device date; it fills the
        // placeholder in the URL format below.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String formattedDate = format.format(Calendar.getInstance().getTime());

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The bitmap itself is not used here; only the fact that today's image loaded is
                // passed to the adapter as true.
                AgriculturalFrostAdapter agriculturalFrostAdapter = new AgriculturalFrostAdapter(getContext(), true);
                viewPager.setAdapter(agriculturalFrostAdapter);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // The same adapter is installed on failure, but with false, so the pager still
                // gets pages.
                AgriculturalFrostAdapter agriculturalFrostAdapter = new AgriculturalFrostAdapter(getContext(), false);
                viewPager.setAdapter(agriculturalFrostAdapter);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Keep a strong reference to the target so Picasso does not lose it
        contentParent.setTag(target);

        String agriculturalFrostAPIUrl = new DataManager(getContext()).agriculturalFrostUrlFormat();

        // The image is rotated 90 degrees before it reaches the target; only the success or
        // failure of this load matters here.
        Picasso.get()
                .load(String.format(agriculturalFrostAPIUrl, formattedDate))
                .rotate(90)
                .into(target);

        // The Picasso callbacks never change the view state, so the screen stays in RETRIEVING
        // until a broadcast arrives.
        changeView(ViewType.RETRIEVING);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getContext().unregisterReceiver(receiver);
    }

    private class AgriculturalFrostBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without the extra counts as success because the default is true.
            boolean status = intent.getBooleanExtra(INTENT_EXTRA_AGRICULTURAL_FROST, true);

            if (status) {
                viewStatus = true;
            }

            // Once any broadcast has reported success, viewStatus stays true for this view, so
            // VIEW wins over later failures.
            if (viewStatus) {
                changeView(ViewType.VIEW);
            } else {
                changeView(ViewType.ERROR);
            }
        }
    }

    /**
     * Each branch sets all three containers so that no state left over from an earlier call
     * survives. The message branches also replace the description text with a string resource.
     */
    void changeView(ViewType type) {

        if (type == ViewType.VIEW) {
            contentParent.setVisibility(View.VISIBLE);
            descriptionParent.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else if (type == ViewType.NO_IMAGE) {
            contentParent.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            descriptionParent.setVisibility(View.VISIBLE);
            descriptionTextView.setText(getResources().getString(R.string.no_current_agricultural_frost_warnings));
        } else if (type == ViewType.ERROR) {
            contentParent.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            descriptionParent.setVisibility(View.VISIBLE);
            descriptionTextView.setText(getResources().getString(R.string.error_while_retrieving_agricultural_frost_warnings));
        } else if (type == ViewType.RETRIEVING) {
            contentParent.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            descriptionParent.setVisibility(View.VISIBLE);
            descriptionTextView.setText(getResources().getString(R.string.retrieving_agricultural_frost_warnings));
        }
    }

    enum ViewType {VIEW,
        NO_IMAGE,
        RETRIEVING,
        ERROR}
}
