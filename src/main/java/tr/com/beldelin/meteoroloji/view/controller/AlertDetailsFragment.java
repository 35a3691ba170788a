/*
 * Shows the details of one meteorological alert, identified by the alarm number stored in the
 * fragment arguments by newInstance. onCreate registers a share receiver on the activity and
 * builds one Retrofit callback. On success the callback fills the title, start and end time and
 * description; on failure it re-sends the same request a limited number of times before showing an
 * error. The callback writes to views, so the first request is made only in onViewCreated, after
 * those views are bound. onDestroy restores the activity's alerts action bar and unregisters the
 * receiver. A share broadcast shares the details layout only while it is visible.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.platform.rest.RestInterface;
import tr.com.beldelin.meteoroloji.view.util.ShareWeatherUtil;
import tr.gov.privaria.meteorolojihavadurumu.MainActivity;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class AlertDetailsFragment extends Fragment {

    public static final String INTENT_ALERT_SHARE = "tr.com.beldelin.meteoroloji.ALERT_SHARE";
    private static final int NUMBER_OF_TRIALS = 5;
    /**
     * Arguments key under which newInstance stores the alarm number that onViewCreated reads back.
     */
    public static final String KEY="alarmNo";

    private String alarmNo;
    private RestInterface restClient;
    private Callback<Resource> retrieveAlert;
    /**
     * Counts consecutive failed attempts. It is reset after a handled response and on every
     * resume.
     */
    private int numberOfTrials;

    private LinearLayout alertDetailsLayout;
    private LinearLayout alertDetailsDescriptionLayout;
    private TextView alertDetailsDescriptionTextView;
    private ProgressBar alertDetailsProgressBar;

    private TextView alertItemTextView;
    private TextView startingTimeTextView;
    private TextView endingTimeTextView;
    private TextView descriptionTextView;

    private ShareAlertBroadcastReceiver receiver;



    public AlertDetailsFragment() {

    }

    /**
     * The alarm number goes into the arguments Bundle, which the framework keeps when it recreates
     * the fragment; a fragment built with the empty constructor has no arguments and would fail at
     * getArguments() in onViewCreated.
     */
    public static AlertDetailsFragment newInstance(String alarmNo) {
        AlertDetailsFragment fragment = new AlertDetailsFragment();
        Bundle args = new Bundle();
        args.putString(KEY, alarmNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on the activity in onCreate and unregistered in onDestroy, so the receiver
        // lives as long as the fragment instance, not its view.
        receiver = new ShareAlertBroadcastReceiver();
        getActivity().registerReceiver(receiver, new IntentFilter(INTENT_ALERT_SHARE));

        numberOfTrials = 0;

        restClient = RestClient.getClient(getContext());

        retrieveAlert = new Callback<Resource>() {
            @Override
            public void onResponse(Call<Resource> call, Response<Resource> response) {
                try {

                    // A non-2xx reply is routed into onFailure so that HTTP errors share the retry
                    // path; the return skips the counter reset at the end.
                    if (!response.isSuccessful()) {
                        onFailure(call, new Exception("HTTP " + response.code()));
                        return;
                    }

                    // The body is read by field name; a null body or a field of another type
                    // throws, and the outer catch leaves the screen in whatever state it had.
                    Resource resource = response.body();

                    alertItemTextView.setText((String) resource.get("baslik"));

                    String hadiseZaman = (String) resource.get("hadiseZaman");

                    try {

                        // The time range is split on every dash, for example "10:00-18:00" gives
                        // "10:00" and "18:00". Extra dashes make more pieces, and only the first
                        // two are shown. A string with no dash sets the start time and then throws
                        // on arr[1]. A null string throws before either time is set. The inner
                        // catch keeps either case from skipping the title and description.
                        String arr[] = hadiseZaman.split("-");

                        if (arr[0] != null)
                            startingTimeTextView.setText(arr[0]);
                        else
                            startingTimeTextView.setText("-");

                        if (arr[1] != null)
                            endingTimeTextView.setText(arr[1]);
                        else
                            endingTimeTextView.setText("-");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    String hadiseYer = (String) resource.get("hadiseYer");

                    String durum = (String) resource.get("durum");

                    // The location text is preferred and the status text is the fallback. If both
                    // are null or empty, the description view keeps the text it already had.
                    if(hadiseYer!=null &&  !hadiseYer.equals(""))
                        descriptionTextView.setText(hadiseYer);

                    else if(durum != null && !durum.equals(""))
                        descriptionTextView.setText(durum);

                    // Runs only if nothing above threw, so a malformed body never switches to the
                    // details layout.
                    changeView(ViewType.ALERT_DETAILS);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Reached after any response that was not redirected to onFailure, including one
                // whose parsing threw, so the retry budget starts fresh.
                numberOfTrials = 0;
            }

            @Override
            public void onFailure(Call<Resource> call, Throwable t) {

                t.printStackTrace();

                try {

                    // Retry a limited number of times before showing the error
                    if (numberOfTrials < NUMBER_OF_TRIALS) {

                        numberOfTrials++;

                        Log.d("Alert Detail Trials", "Number of Trials: " + numberOfTrials);
                        // Retries reuse the same callback, so a late success still fills the views
                        // and resets the counter.
                        loadAlertDetail();

                    } else {
                        changeView(ViewType.ERROR);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to the foreground gets the full retry budget again, even if an earlier run
        // ended in ERROR.
        numberOfTrials = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).updateActionBarAlertDetail();

        alertDetailsLayout = (LinearLayout) view.findViewById(R.id.alert_details_layout);
        alertDetailsDescriptionLayout = (LinearLayout) view.findViewById(R.id.alert_details_description_layout);
        alertDetailsDescriptionTextView = (TextView) view.findViewById(R.id.alert_details_description_text);
        alertDetailsProgressBar = (ProgressBar) view.findViewById(R.id.alert_details_progress_bar);

        alertItemTextView = (TextView) view.findViewById(R.id.alert_details_item_text);
        startingTimeTextView = (TextView) view.findViewById(R.id.alert_details_starting_time);
        endingTimeTextView = (TextView) view.findViewById(R.id.alert_details_ending_time);
        descriptionTextView = (TextView) view.findViewById(R.id.alert_details_description);


        // This is read here rather than in onCreate; loadAlertDetail relies on the field being set
        // before it runs.
        alarmNo = getArguments().getString(KEY);

        loadAlertDetail();

    }

    /**
     * Enqueued asynchronously; Retrofit on Android delivers retrieveAlert on the main thread,
     * where touching the views is allowed.
     */
    private void loadAlertDetail() {

        restClient.alarmDetayi(alarmNo)
                .enqueue(retrieveAlert);
    }

    /**
     * Each state sets all three containers. The two message states also replace the description
     * text from string resources.
     */
    private void changeView(ViewType type) {

        if (type == ViewType.ALERT_DETAILS) {
            alertDetailsLayout.setVisibility(View.VISIBLE);
            alertDetailsDescriptionLayout.setVisibility(View.GONE);
            alertDetailsProgressBar.setVisibility(View.GONE);
        } else if (type == ViewType.ERROR) {
            alertDetailsLayout.setVisibility(View.GONE);
            alertDetailsDescriptionLayout.setVisibility(View.VISIBLE);
            alertDetailsProgressBar.setVisibility(View.GONE);
            alertDetailsDescriptionTextView.setText(getResources().getString(R.string.error_while_retrieving_alert_detail));
        } else if (type == ViewType.RETRIEVING) {
            alertDetailsLayout.setVisibility(View.GONE);
            alertDetailsDescriptionLayout.setVisibility(View.VISIBLE);
            alertDetailsProgressBar.setVisibility(View.VISIBLE);
            alertDetailsDescriptionTextView.setText(getResources().getString(R.string.retrieving_alert_detail));
        }
    }

    private enum ViewType {
        ALERT_DETAILS,
        RETRIEVING,
        ERROR
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ((MainActivity) getActivity()).updateActionBarAlerts();

        // Matches the registration on the activity in onCreate; using the same context object for
        // both calls is required.
        getActivity().unregisterReceiver(receiver);
    }

    private class ShareAlertBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is compared case-insensitively, though the filter already admits only
            // INTENT_ALERT_SHARE.
            if (intent.getAction().equalsIgnoreCase(INTENT_ALERT_SHARE)) {

                // A broadcast that arrives before the views are bound, or while an error or
                // progress state is shown, shares nothing.
                if (alertDetailsLayout != null && alertDetailsLayout.getVisibility() == View.VISIBLE) {
                    ShareWeatherUtil.shareViewViaIntent(getActivity(), alertDetailsLayout, true);
                }
            }
        }
    }
}
