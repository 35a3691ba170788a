/*
 * Shows the marine forecast for one region, which arrives as a serialized Bolge in the fragment
 * arguments. onViewCreated binds the views and wires four timeslot tabs. If the network check
 * passes, it fetches the region's reports through RestClient, and the callback turns each Resource
 * into a DenizRapor in denizRaporList. It then calls changeView, which picks the tab for the
 * current UTC hour. changeTimeslot reads that shared list to fill the list view and highlight the
 * tab. The action bar title is set when the view is created and restored in onDestroy.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.Bolge;
import tr.com.beldelin.meteoroloji.platform.model.DenizRapor;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.util.MarineForecastUtil;
import tr.com.beldelin.meteoroloji.util.NetworkUtil;
import tr.com.beldelin.meteoroloji.view.adapter.MarineForecastDetailsAdapter;
import tr.gov.privaria.meteorolojihavadurumu.MainActivity;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class MarineForecastDetailsFragment extends Fragment {

    /**
     * Argument key that newInstance writes the Bolge under and onViewCreated reads it back from,
     * so both sides must use this constant.
     */
    public static final String KEY = "bolgeNo";
    private TextView marineForecastDetailsDescriptionTextView;

    /**
     * The three screen states changeView can switch between; FORECAST_DETAILS also selects a
     * timeslot.
     */
    private enum ViewType {FORECAST_DETAILS, RETRIEVING, ERROR}

    private LinearLayout marineForecastDetailsDescriptionLayout;
    private LinearLayout marineForecastDetailsLayout;
    private ProgressBar marineForecastDetailsProgressBar;
    private ListView marineForecastDetailsListView;
    private TextView noForecastForTimeslotTextView;
    private TextView timeslot1Text;
    private TextView timeslot2Text;
    private TextView timeslot3Text;
    private TextView timeslot4Text;

    /**
     * Starts empty, so a tab tapped before any response arrives finds nothing and shows the
     * no-forecast text. Each successful response replaces the whole list rather than appending to
     * it.
     */
    private List<DenizRapor> denizRaporList = new ArrayList<>();

    /**
     * Creates the fragment with the region stored in its arguments Bundle. The Fragment framework
     * keeps that Bundle when it recreates the fragment, unlike constructor parameters. The Bolge
     * must be Serializable for putSerializable.
     */
    public static MarineForecastDetailsFragment newInstance(Bolge bolge) {
        MarineForecastDetailsFragment f = new MarineForecastDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY, bolge);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_marine_forecast_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Depends on the fragment having been built through newInstance; without arguments,
        // getArguments returns null. The cast to MainActivity ties this fragment to that host
        // activity.
        Bolge bolge = (Bolge) getArguments().getSerializable(KEY);
        ((MainActivity) getActivity()).updateActionBarMarineForecastDetail(MarineForecastUtil.getBolgeIsmiText(bolge));

        marineForecastDetailsLayout = (LinearLayout) view.findViewById(R.id.marine_forecast_details_layout);
        marineForecastDetailsDescriptionLayout = (LinearLayout) view.findViewById(R.id.marine_forecast_details_description_layout);
        marineForecastDetailsDescriptionTextView = (TextView) view.findViewById(R.id.marine_forecast_details_description_text);
        marineForecastDetailsProgressBar = (ProgressBar) view.findViewById(R.id.marine_forecast_details_progress_bar);
        timeslot1Text = (TextView) view.findViewById(R.id.timeslot_1_text);
        timeslot2Text = (TextView) view.findViewById(R.id.timeslot_2_text);
        timeslot3Text = (TextView) view.findViewById(R.id.timeslot_3_text);
        timeslot4Text = (TextView) view.findViewById(R.id.timeslot_4_text);
        marineForecastDetailsListView = (ListView) view.findViewById(R.id.marine_forecast_details_list_view);
        noForecastForTimeslotTextView = (TextView) view.findViewById(R.id.no_forecast_for_timeslot_text);

        // The four tabs map in order to periyod values 0, 1, 2 and 3, which changeTimeslot matches
        // against DenizRapor.periyod.
        timeslot1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeslot(0);
            }
        });
        timeslot2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeslot(1);
            }
        });
        timeslot3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeslot(2);
            }
        });
        timeslot4Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeslot(3);
            }
        });

        // When the network check fails, no request is made and changeView is never called, so the
        // views keep whatever visibility the layout gives them.
        if (NetworkUtil.checkNetwork(getContext())) {
            changeView(ViewType.RETRIEVING);
            // Shows the loading state first, then requests reports by bolgeNo. Retrofit on Android
            // delivers enqueue callbacks on the main thread, so the callbacks can touch views
            // directly.
            RestClient.getClient(getContext()).denizBolgeRapor(bolge.bolgeNo).enqueue(new Callback<ResourceList>() {
                @Override
                public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                    // A response with no body (Retrofit's case for non-2xx statuses) throws on
                    // iterator(). The catch prints it and switches the screen to the error state.
                    try {
                        Iterator<Resource> it = response.body().iterator();
                        // A fresh list is built, so data from an earlier response never mixes with
                        // this one.
                        denizRaporList = new ArrayList<>();

                        while (it.hasNext()) {
                            Resource resource = it.next();

                            DenizRapor denizRapor = new DenizRapor();
                            denizRapor.deniz = (String) resource.get("deniz");
                            denizRapor.firtina = (String) resource.get("firtina");
                            denizRapor.gorus = (String) resource.get("gorus");
                            denizRapor.havaDurumu = (String) resource.get("havaDurumu");
                            // periyod is the only field that changeTimeslot matches on. The other
                            // strings are handed on unchanged inside the DenizRapor given to the
                            // adapter.
                            denizRapor.periyod = (Integer) resource.get("periyod");
                            denizRapor.periyodBaslangic = (String) resource.get("periyodBaslangic");
                            denizRapor.periyodBitis = (String) resource.get("periyodBitis");
                            denizRapor.ruzgar = (String) resource.get("ruzgar");

                            denizRaporList.add(denizRapor);
                        }

                        changeView(ViewType.FORECAST_DETAILS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // changeView is wrapped again, so an exception while showing the error
                        // state is only printed and does not escape the callback.
                        try {
                            changeView(ViewType.ERROR);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResourceList> call, Throwable t) {
                    t.printStackTrace();
                    try {
                        changeView(ViewType.ERROR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Scans denizRaporList for the first report whose periyod equals the tab index, so with
     * duplicates the earliest one wins. For example, if the reports have periyod 0, 1 and 2 and
     * tab 4 (periyod 3) is tapped, nothing matches. The list is then hidden and the no-forecast
     * text shown, and the tab highlight is left as it was, because changeTimeslotBackground runs
     * only on a match.
     */
    private void changeTimeslot(int periyod) {
        boolean found = false;
        for (DenizRapor denizRapor : denizRaporList) {
            if (denizRapor.periyod != periyod) {
                continue;
            }
            found = true;
            marineForecastDetailsListView.setVisibility(View.VISIBLE);
            noForecastForTimeslotTextView.setVisibility(View.GONE);
            marineForecastDetailsListView.setAdapter(new MarineForecastDetailsAdapter(getContext(), denizRapor));
            changeTimeslotBackground(periyod);
            break;
        }
        if (!found) {
            marineForecastDetailsListView.setVisibility(View.GONE);
            noForecastForTimeslotTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the tab for periyod a primary-colour background with white text, and every other tab a
     * transparent background with primary-colour text. Each tab is null-checked before use.
     */
    private void changeTimeslotBackground(int periyod) {
        int colorPrimary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        int colorWhite = ContextCompat.getColor(getContext(), android.R.color.white);
        int colorTransparent = ContextCompat.getColor(getContext(), android.R.color.transparent);
        int textColorPrimary = ContextCompat.getColor(getContext(), R.color.colorPrimary);

        if (timeslot1Text != null) {
            timeslot1Text.setBackgroundColor(periyod == 0 ? colorPrimary : colorTransparent);
            timeslot1Text.setTextColor(periyod == 0 ? colorWhite : textColorPrimary);
        }
        if (timeslot2Text != null) {
            timeslot2Text.setBackgroundColor(periyod == 1 ? colorPrimary : colorTransparent);
            timeslot2Text.setTextColor(periyod == 1 ? colorWhite : textColorPrimary);
        }
        if (timeslot3Text != null) {
            timeslot3Text.setBackgroundColor(periyod == 2 ? colorPrimary : colorTransparent);
            timeslot3Text.setTextColor(periyod == 2 ? colorWhite : textColorPrimary);
        }
        if (timeslot4Text != null) {
            timeslot4Text.setBackgroundColor(periyod == 3 ? colorPrimary : colorTransparent);
            timeslot4Text.setTextColor(periyod == 3 ? colorWhite : textColorPrimary);
        }
    }

    /**
     * Switches between loading, error and forecast states by toggling visibility on the details
     * layout, the description layout and the progress bar. The loading and error states also set
     * the description text.
     */
    private void changeView(ViewType vt) {
        if (vt == ViewType.FORECAST_DETAILS) {
            marineForecastDetailsLayout.setVisibility(View.VISIBLE);
            marineForecastDetailsDescriptionLayout.setVisibility(View.GONE);
            marineForecastDetailsProgressBar.setVisibility(View.GONE);

            // Maps the UTC hour to a periyod: 6–11 gives 0, 12–17 gives 1, 18–23 gives 2, and 0–5
            // falls to the else and gives 3. For example, 14:00 UTC gives 1, so the second tab
            // opens.
            int currentHourUTC = getCurrentUTCHour();
            if (6 <= currentHourUTC && currentHourUTC < 12) {
                changeTimeslot(0);
            } else if (12 <= currentHourUTC && currentHourUTC < 18) {
                changeTimeslot(1);
            } else if (18 <= currentHourUTC && currentHourUTC < 24) {
                changeTimeslot(2);
            } else {
                changeTimeslot(3);
            }
        } else if (vt == ViewType.ERROR) {
            marineForecastDetailsLayout.setVisibility(View.GONE);
            marineForecastDetailsDescriptionLayout.setVisibility(View.VISIBLE);
            marineForecastDetailsProgressBar.setVisibility(View.GONE);
            marineForecastDetailsDescriptionTextView.setVisibility(View.VISIBLE);
            marineForecastDetailsDescriptionTextView.setText(getResources().getString(R.string.error_while_retrieving_marine_forecast_detail));
        } else if (vt == ViewType.RETRIEVING) {
            marineForecastDetailsLayout.setVisibility(View.GONE);
            marineForecastDetailsDescriptionLayout.setVisibility(View.VISIBLE);
            marineForecastDetailsProgressBar.setVisibility(View.VISIBLE);
            marineForecastDetailsDescriptionTextView.setVisibility(View.VISIBLE);
            marineForecastDetailsDescriptionTextView.setText(getResources().getString(R.string.retrieving_forecast_detail));
        }
    }

    private int getCurrentUTCHour() {
        // Formats the current time as a two-digit hour in UTC, so "07" parses to 7. The result
        // always lies in 0–23, whatever the device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return Integer.parseInt(sdf.format(new Date()));
    }

    /**
     * Restores the action bar to the list-screen title when this details screen is destroyed, for
     * example after a back press pops it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).updateActionBarMarineForecast();
    }
}
