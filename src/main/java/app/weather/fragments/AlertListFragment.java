/*
 * Lists the current alerts and opens AlertDetailsFragment for a tapped row, or for a serial number
 * passed through newInstance. onCreate prepares the service and the Retrofit callback.
 * onViewCreated goes on only when NetworkUtils.showDialogIfOffline returns true. In that case it
 * clears the new-notification flag, takes the pending serial number from the arguments, binds the
 * views, shows the loading state and requests the list. The callback turns each Resource into an
 * Alarm, sets the adapter and the click listener, and picks one of four states. Failures retry up
 * to 5 times, and retryCount is reset after any response and in onResume.
 */
package app.weather.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.api.ApiClient;
import app.api.WeatherService;
import app.config.AppPreferences;
import app.util.ErrorLogger;
import app.util.NetworkUtils;
import app.weather.adapter.AlertsListAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.Alarm;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class AlertListFragment extends Fragment {

    private ProgressBar progressBar;
    private TextView descriptionText;
    private LinearLayout descriptionLayout;
    private ListView alertList;
    private WeatherService alertService;
    private Callback<ResourceList> resourceCallback;
    private int retryCount;
    /**
     * Replaced with a new list on every response. The click listener reads this field at click
     * time, and each response also sets a new adapter over that same list, so row i and
     * alarms.get(i) match.
     */
    private List<Alarm> alarms = new ArrayList<Alarm>();
    /**
     * Cleared by every showAlertDetails call, a user tap included, so the detail for it opens at
     * most once.
     */
    private String pendingSerialNo;

    /**
     * Key shared by newInstance and onViewCreated for the serial number argument.
     */
    private static String CLICK_ACTION_KEY = "clickAction";




    /**
     * Shows either the list or the description area. The description area holds a message, plus
     * the progress bar only while retrieving.
     */
    private void showState(ListState state)
    {
        if (state == ListState.ALERT_LIST)
        {
            alertList.setVisibility(View.VISIBLE);
            descriptionLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
        }
        else if (state == ListState.NO_ALERT)
        {
            alertList.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(getResources().getString(R.string.no_meteorological_alert));
        }
        else if (state == ListState.ERROR)
        {
            alertList.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(getResources().getString(R.string.error_while_retrieving_meteorological_alerts));
        }
        else if (state == ListState.RETRIEVING)
        {
            alertList.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(getResources().getString(R.string.retrieving_meteorological_alerts));
        }
    }

    /**
     * Each call makes a new Call enqueued with the shared callback. It needs alertService and
     * resourceCallback from onCreate.
     */
    private void loadAlerts()
    {
        Call<ResourceList> alerts= alertService.getAlerts();
        alerts.enqueue(resourceCallback);
    }

    /**
     * clickAction may be null, and then no detail opens by itself after loading.
     */
    public static AlertListFragment newInstance(String clickAction)
    {
        AlertListFragment fragment = new AlertListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CLICK_ACTION_KEY,clickAction);


        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Uses the child fragment manager under a fixed tag. Only a NullPointerException is caught
     * here.
     */
    private void showAlertDetails(String seriNo) {
        try {
            pendingSerialNo = null;
            AlertDetailsFragment alertFragment = AlertDetailsFragment.newInstance(seriNo);
            alertFragment.show(getChildFragmentManager(), "AlertDetailsFragment");
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alerts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(NetworkUtils.showDialogIfOffline(getContext())) {
            AppPreferences appPreferences = new AppPreferences(getContext());
            appPreferences.setNotificationNewReceived(false);

            // Serial number of the alert to open once the list is loaded
            pendingSerialNo = getArguments().getString(CLICK_ACTION_KEY);
            getArguments().remove(CLICK_ACTION_KEY);

            descriptionLayout = view.findViewById(R.id.alert_description_layout);
            descriptionText = view.findViewById(R.id.alert_description_text);
            progressBar = view.findViewById(R.id.alert_progress_bar);
            alertList = view.findViewById(R.id.alerts_listview);


            // Views are bound just above, so showState and the callback can use them.
            showState(ListState.RETRIEVING);
            loadAlerts();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retryCount = 0;
        alertService = ApiClient.getService(getContext());
        resourceCallback = new Callback<ResourceList>() {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {

                try {
                    ResourceList alertResourceList = response.body();
                    // A null body throws here and goes to the outer catch.
                    Iterator<Resource> iter = alertResourceList.iterator();
                    alarms = new ArrayList<Alarm>();
                    while(iter.hasNext())
                    {
                        Resource alert = iter.next();
                        Alarm currentAlarm = new Alarm();
                        currentAlarm.seriNo = (String)alert.get("seriNo");
                        currentAlarm.baslik = (String)alert.get("baslik");
                        // A value that is not an Integer throws ClassCastException. The whole
                        // response then falls into the catch instead of skipping that one alarm.
                        currentAlarm.ihbarTipi = (Integer) alert.get("ihbarTipi");
                        currentAlarm.baslangic = (String)alert.get("baslangic");
                        currentAlarm.hadiseCinsi = (String)alert.get("hadiseCinsi");
                        alarms.add(currentAlarm);
                    }
                    // An empty response list leads to NO_ALERT rather than ERROR.
                    if(alarms != null && alarms.size() > 0)
                    {
                        AlertsListAdapter adapter = new AlertsListAdapter(getContext(),alarms);
                        alertList.setAdapter(adapter);
                        alertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                showAlertDetails(alarms.get(i).seriNo);
                            }
                        });
                        showState(ListState.ALERT_LIST);

                        // For example, if the pending number is "123" and alarms[2] has that
                        // seriNo, its detail opens and the loop stops. If no row matches, nothing
                        // opens and the value stays set. A null seriNo throws, and the catch below
                        // keeps the already visible list.
                        if (pendingSerialNo != null){
                            for (int i = 0; i < alarms.size(); i++) {
                                if (alarms.get(i).seriNo.equals(pendingSerialNo)) {
                                    showAlertDetails(alarms.get(i).seriNo);
                                    break;
                                }
                            }
                        }
                    }
                    else{
                        showState(ListState.NO_ALERT);
                    }
                }
                catch (Exception e) {
                    ErrorLogger.logException(e);
                    try {
                        // A failure after the list became visible, such as while opening the
                        // pending detail, leaves the list on screen instead of replacing it with
                        // the error text.
                        if (alertList.getVisibility() != View.VISIBLE) {
                            showState(ListState.ERROR);
                        }
                    }
                    catch (Exception ex) {
                        ErrorLogger.logException(ex);
                    }
                }
                // Runs after any response, so later failures get the full 5 retries again.
                retryCount = 0;
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {
                t.printStackTrace();
                // Retry up to 5 times before showing the error state
                try {
                    // At most 5 retries follow the first request, 6 requests in all, before ERROR
                    // is shown.
                    if(retryCount < 5) {
                        retryCount++;
                        Log.d("Alert Trials", "Number of Trials: " + retryCount);
                        loadAlerts();
                    }
                    else {
                        showState(ListState.ERROR);
                    }
                }
                catch (Exception e)
                {
                    ErrorLogger.logException(e);
                }
            }
        };
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each return to the screen starts with a fresh retry budget.
        retryCount = 0;
    }


    private enum ListState
    {
        ALERT_LIST, NO_ALERT, ERROR, RETRIEVING
    }
}
