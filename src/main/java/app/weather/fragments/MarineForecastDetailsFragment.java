/*
 * Shows the marine forecast for one region, split into four time periods that the user picks with
 * four tabs. newInstance stores the region in the arguments. onViewCreated reads it back, sets the
 * activity title, wires the tabs and, when online, requests the region's reports. A good response
 * fills the reports list and switches to the details state, which opens the period for the current
 * UTC hour; failures show an error message. showPeriod and highlightTimeslot rebuild the list
 * adapter and the tab colours for whichever period is chosen.
 */
package app.weather.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.api.ApiClient;
import app.util.NetworkUtils;
import app.util.RegionNameFormatter;
import app.weather.adapter.MarineForecastAdapter2;

import tr.com.beldelin.meteoroloji.platform.model.Bolge;
import tr.com.beldelin.meteoroloji.platform.model.DenizRapor;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.gov.privaria.meteorolojihavadurumu.MainActivity;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class MarineForecastDetailsFragment extends Fragment {

    /**
     * The whole Bolge is stored as a Serializable under the key "bolgeNo". onViewCreated reads it
     * back with that same key, so the two must change together.
     */
    public static MarineForecastDetailsFragment newInstance(Bolge bolgeForecast) {

        // This is the way to pass arguments to the fragments.
        MarineForecastDetailsFragment fragment = new MarineForecastDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("bolgeNo", bolgeForecast);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Formats the current time as a two-digit hour in UTC and parses it, giving 0 to 23; for
     * example, 14:35 UTC yields 14.
     */
    private int getCurrentUtcHour() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String date = sdf.format(new Date());
        return Integer.parseInt(date);
    }

    /**
     * For each of these states, showState sets the visibility of the details layout, the message
     * layout, the progress bar and the message text.
     */
    private enum MarineViewState {
        FORECAST_DETAILS,
        RETRIEVING,
        ERROR
    }

    private LinearLayout forecastDetailsLayout;

    private LinearLayout descriptionLayout;
    private TextView descriptionText;

    private ProgressBar progressBar;

    private TextView timeslot1Text, timeslot2Text, timeslot3Text, timeslot4Text;
    private ListView listView;

    private TextView noForecastText;

    /**
     * Starts empty, so a tab tapped before any response makes showPeriod find nothing and show the
     * no-forecast text; onResponse replaces it with a new list.
     */
    private List<DenizRapor> reports = new ArrayList<>();

    /**
     * Switches the screen between the details, loading and error layouts, and the details state
     * also opens a period. It reads resources and the context, so the network callbacks wrap each
     * call in a try block.
     */
    private void showState(MarineViewState viewState) {
        if (viewState == MarineViewState.FORECAST_DETAILS) {
            forecastDetailsLayout.setVisibility(View.VISIBLE);

            descriptionLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            // Decide which period will be shown depending on the current time.
            int currentUtcHour = getCurrentUtcHour();
            // The UTC hour picks the period: 6–11 gives 0, 12–17 gives 1, 18–23 gives 2, and 0–5
            // falls to the else as 3. For example, hour 3 opens period 3 and hour 18 opens period
            // 2.
            if (6 <= currentUtcHour && currentUtcHour < 12) {
                showPeriod(0);
            } else if (12 <= currentUtcHour && currentUtcHour < 18) {
                showPeriod(1);
            } else if (18 <= currentUtcHour && currentUtcHour < 24) {
                showPeriod(2);
            } else {
                showPeriod(3);
            }
        } else if (viewState == MarineViewState.RETRIEVING) {
            forecastDetailsLayout.setVisibility(View.GONE);

            descriptionLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);

            descriptionText.setText(getResources().getString(R.string.retrieving_forecast_detail));
        } else if (viewState == MarineViewState.ERROR) {
            forecastDetailsLayout.setVisibility(View.GONE);

            descriptionLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            descriptionText.setVisibility(View.VISIBLE);

            descriptionText.setText(getResources().getString(R.string.error_while_retrieving_marine_forecast_detail));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        final Bolge bolgeForecast = (Bolge) getArguments().getSerializable("bolgeNo");

        ((MainActivity) getActivity()).showTitleWithBackNavigation(RegionNameFormatter.getRegionName(bolgeForecast));

        forecastDetailsLayout = view.findViewById(R.id.marine_forecast_details_layout);

        descriptionLayout = view.findViewById(R.id.marine_forecast_details_description_layout);
        descriptionText = view.findViewById(R.id.marine_forecast_details_description_text);
        progressBar = view.findViewById(R.id.marine_forecast_details_progress_bar);

        timeslot1Text = view.findViewById(R.id.timeslot_1_text);
        timeslot2Text = view.findViewById(R.id.timeslot_2_text);
        timeslot3Text = view.findViewById(R.id.timeslot_3_text);
        timeslot4Text = view.findViewById(R.id.timeslot_4_text);

        listView = view.findViewById(R.id.marine_forecast_details_list_view);

        noForecastText = view.findViewById(R.id.no_forecast_for_timeslot_text);

        // Each tab opens its fixed period index, 0 to 3 in layout order, from the reports already
        // loaded.
        timeslot1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeriod(0);
            }
        });

        timeslot2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeriod(1);
            }
        });

        timeslot3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeriod(2);
            }
        });

        timeslot4Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeriod(3);
            }
        });

        // When this returns false, no request is made and showState is never called.
        if (NetworkUtils.showDialogIfOffline(getContext())) { // Checking if there is a network connection.
            showState(MarineViewState.RETRIEVING);

            // The reports are requested with the bolgeNo of the region from the arguments.
            ApiClient.getService(getContext()).getMarineReports(bolgeForecast.bolgeNo).enqueue(new retrofit2.Callback<ResourceList>() {
                @Override
                public void onResponse(retrofit2.Call<ResourceList> call, retrofit2.Response<ResourceList> response) {
                    try {
                        // A null body or a failed cast lands in the catch, and the screen shows
                        // the error message. periyod must arrive as an Integer and the other
                        // fields as Strings.
                        java.util.Iterator<Resource> resources = response.body().iterator();
                        reports = new ArrayList<>();
                        while(resources.hasNext())
                        {
                            Resource resource = resources.next();
                            DenizRapor rapor = new DenizRapor();
                            rapor.deniz = (String) resource.get("deniz");
                            rapor.firtina = (String) resource.get("firtina");
                            rapor.gorus = (String) resource.get("gorus");
                            rapor.havaDurumu = (String) resource.get("havaDurumu");
                            rapor.periyod = (Integer) resource.get("periyod");
                            rapor.periyodBaslangic = (String) resource.get("periyodBaslangic");
                            rapor.periyodBitis = (String) resource.get("periyodBitis");
                            rapor.ruzgar = (String) resource.get("ruzgar");
                            reports.add(rapor);
                        }

                        // Runs only after every entry has been converted, so one bad entry
                        // discards the whole response and shows the error state instead.
                        showState(MarineViewState.FORECAST_DETAILS);
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        // showState can itself throw, for example when getResources is called
                        // after the fragment has detached, so it gets its own catch.
                        try {
                            showState(MarineViewState.ERROR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Retrofit failures, such as no connection or a timeout, end in the same error
                // state as a bad body.
                @Override
                public void onFailure(retrofit2.Call<ResourceList> call, Throwable t) {
                    t.printStackTrace();

                    try {
                        showState(MarineViewState.ERROR);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });
        }

    }

    /**
     * Uses the first report whose periyod equals the requested index and ignores later duplicates.
     * For example, period 1 with reports for 0 and 1 binds the second report to a new
     * MarineForecastAdapter2. With no match the list is hidden, the no-forecast text is shown, and
     * highlightTimeslot is not called.
     */
    private void showPeriod(int period) {
        boolean forecastShown = false;

        for (DenizRapor rapor : reports) {
            if (rapor.periyod == period) {
                listView.setVisibility(View.VISIBLE);
                noForecastText.setVisibility(View.GONE);

                MarineForecastAdapter2 adapter = new MarineForecastAdapter2(getContext(), rapor);
                listView.setAdapter(adapter);

                highlightTimeslot(period);

                forecastShown = true;

                break;
            }
        }

        if (!forecastShown) {
            listView.setVisibility(View.GONE);
            noForecastText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The selected tab gets a colorPrimary background with white text, and the other three get a
     * transparent background with colorPrimary text; for example, period 2 highlights
     * timeslot3Text. A tab whose view is null is skipped.
     */
    private void highlightTimeslot(int period) {
        int highlight_color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        int normal_color = ContextCompat.getColor(getContext(), android.R.color.transparent);

        int highlight_text_color = ContextCompat.getColor(getContext(), android.R.color.white);
        int normal_text_color = ContextCompat.getColor(getContext(), R.color.colorPrimary);

        if (timeslot1Text != null) {
            timeslot1Text.setBackgroundColor( ((period == 0) ? highlight_color : normal_color) );
            timeslot1Text.setTextColor( ((period == 0) ? highlight_text_color : normal_text_color) );
        }

        if (timeslot2Text != null) {
            timeslot2Text.setBackgroundColor( ((period == 1) ? highlight_color : normal_color) );
            timeslot2Text.setTextColor( ((period == 1) ? highlight_text_color : normal_text_color) );
        }

        if (timeslot3Text != null) {
            timeslot3Text.setBackgroundColor( ((period == 2) ? highlight_color : normal_color) );
            timeslot3Text.setTextColor( ((period == 2) ? highlight_text_color : normal_text_color) );
        }

        if (timeslot4Text != null) {
            timeslot4Text.setBackgroundColor( ((period == 3) ? highlight_color : normal_color) );
            timeslot4Text.setTextColor( ((period == 3) ? highlight_text_color : normal_text_color) );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_marine_forecast_details, container, false);
    }

    @Override
    public void onDestroy() {
        // Restores the regions title after onViewCreated replaced it through
        // showTitleWithBackNavigation. It casts the host to MainActivity and needs getActivity()
        // to be non-null at this point.
        super.onDestroy();

        ((MainActivity) getActivity()).showRegionsTitle();
    }

}
