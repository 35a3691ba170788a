/*
 * Lists current meteorological alerts from the alarmlar call and opens AlertDetailsFragment for a
 * tapped alert, or automatically for a serial number passed through newInstance. onViewCreated
 * proceeds only when the network check passes. It then clears the new-notification flag, consumes
 * the requested serial number from the arguments, binds the views, shows RETRIEVING and sends the
 * request. The callback turns each Resource into an Alarm, installs the adapter and click
 * listener, and chooses the list or no-alert state; on failure it retries a limited number of
 * times before ERROR. openAlertDetails replaces the shared container with the details fragment on
 * the back stack.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.data.DataManager;
import tr.com.beldelin.meteoroloji.platform.model.Alarm;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.platform.rest.RestInterface;
import tr.com.beldelin.meteoroloji.util.ExceptionUtil;
import tr.com.beldelin.meteoroloji.util.NetworkUtil;
import tr.com.beldelin.meteoroloji.view.adapter.AlertsAdapter;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class AlertsFragment extends Fragment {

    /**
     * Back stack entry name used when the details fragment is pushed.
     */
    public static String TAG = "AlertsFragment";
    private static final int NUMBER_OF_TRIALS = 5;
    /**
     * Arguments key holding the serial number of an alert to open as soon as the list arrives.
     */
    private static String KEY="clickAction";

    private RestInterface restClient;
    private Callback<ResourceList> retrieveAlerts;
    private int numberOfTrials;
    /**
     * Replaced by a fresh list on each response. The click listener reads this field when clicked,
     * so a position always indexes the latest list.
     */
    private List<Alarm> alertList = new ArrayList<>();
    /**
     * One-shot request: it is removed from the arguments when read and nulled when any details
     * screen opens, so returning from details does not reopen the same alert.
     */
    private String openAlertWithID;

    private LinearLayout alertDescriptionLayout;
    private TextView alertDescriptionTextView;
    private ProgressBar alertProgressBar;
    private ListView alertsListView;

    private enum ViewType {
        ALERT_LIST,
        NO_ALERT,
        RETRIEVING,
        ERROR
    }

    public AlertsFragment() {

    }

    /**
     * The serial number may be null, which means no alert is opened automatically.
     */
    public static AlertsFragment newInstance(String seriNo) {
        AlertsFragment fragment = new AlertsFragment();
        Bundle args = new Bundle();
        args.putString(KEY, seriNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        numberOfTrials = 0;

        restClient = RestClient.getClient(getContext());

        retrieveAlerts = new Callback<ResourceList>() {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {

                try {
                    // Retrofit gives a null body for an unsuccessful HTTP reply. The resulting
                    // NullPointerException goes to ExceptionUtil, with no retry, and the screen
                    // stays in RETRIEVING.
                    Iterator<Resource> resourceIterator = response.body().iterator();

                    alertList = new ArrayList<>();

                    while(resourceIterator.hasNext()) {
                        Resource r = resourceIterator.next();
                        Alarm alert = new Alarm();

                        alert.seriNo = (String) r.get("seriNo");
                        alert.baslik = (String) r.get("baslik");
                        // Each field is cast by key. A value of another runtime type throws
                        // ClassCastException, which abandons the whole list, not just that entry.
                        alert.ihbarTipi = (Integer) r.get("ihbarTipi");
                        alert.baslangic = (String) r.get("baslangic");

                        alertList.add(alert);
                    }

                    // The list was just created, so only its size decides between showing the list
                    // and the no-alert message.
                    if (alertList != null && alertList.size() > 0) {

                        AlertsAdapter alertsAdapter = new AlertsAdapter(getContext(), alertList);
                        alertsListView.setAdapter(alertsAdapter);

                        alertsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                openAlertDetails(alertList.get(position).seriNo);
                            }
                        });

                        changeView(ViewType.ALERT_LIST);

                        // Open the alert requested by the caller, if it is in the list
                        if(openAlertWithID != null) {
                            for (int i = 0; i < alertList.size(); i++) {
                                if (alertList.get(i).seriNo.equals(openAlertWithID)) {
                                    openAlertDetails(alertList.get(i).seriNo);
                                    break;
                                }
                            }
                        }

                    } else {
                        changeView(ViewType.NO_ALERT);
                    }
                } catch (Exception ex) {
                    ExceptionUtil.handleException(ex);
                }

                // Any handled response, even one whose parsing threw, restores the full retry
                // budget.
                numberOfTrials = 0;
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {

                t.printStackTrace();

                try {

                    // Retry a limited number of times before showing the error
                    if (numberOfTrials < NUMBER_OF_TRIALS) {

                        numberOfTrials++;

                        Log.d("Alert Trials", "Number of Trials: " + numberOfTrials);
                        loadAlerts();

                    } else {
                        changeView(ViewType.ERROR);
                    }
                } catch (Exception ex) {
                    ExceptionUtil.handleException(ex);
                }
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to the foreground allows five fresh retries, regardless of how the last load
        // ended.
        numberOfTrials = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alerts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a network nothing is bound or requested, so the layout's own default visibility
        // is what the user sees, and any requested alert id stays in the arguments.
        if (NetworkUtil.checkNetwork(getContext())) {

            DataManager dm = new DataManager(getContext());
            // Opening the list marks pending alert notifications as seen in DataManager.
            dm.saveNotificationNewReceived(false);

            openAlertWithID = getArguments().getString(KEY);
            // Removing the key keeps a recreated view, for example after Back from details, from
            // opening the same alert again.
            getArguments().remove(KEY);

            alertDescriptionLayout = (LinearLayout) view.findViewById(R.id.alert_description_layout);
            alertDescriptionTextView = (TextView) view.findViewById(R.id.alert_description_text);
            alertProgressBar = (ProgressBar) view.findViewById(R.id.alert_progress_bar);
            alertsListView = (ListView) view.findViewById(R.id.alerts_listview);

            changeView(ViewType.RETRIEVING);

            // Runs after the views are bound and RETRIEVING is shown, because the callback writes
            // to those views.
            loadAlerts();
        }
    }

    private void loadAlerts() {
        restClient.alarmlar().enqueue(retrieveAlerts);
    }

    private void openAlertDetails(String seriNo) {

        try {

            // Cleared first so that no later response reopens details for the same alert.
            openAlertWithID = null;

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Putting the transaction on the back stack lets Back restore this fragment; its view
            // is then recreated, so onViewCreated runs again and reloads the list.
            transaction.addToBackStack(TAG);
            transaction.replace(R.id.view_container, AlertDetailsFragment.newInstance(seriNo));
            // This may run from an asynchronous callback after the activity saved its state;
            // commit() would throw there, while this variant accepts losing the transaction.
            transaction.commitAllowingStateLoss();

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Each state sets the list, layout, progress bar and text together. ALERT_LIST also hides the
     * text view, which the other three states make visible again.
     */
    private void changeView(ViewType type) {

        if (type == ViewType.ALERT_LIST) {
            alertsListView.setVisibility(View.VISIBLE);
            alertDescriptionLayout.setVisibility(View.GONE);
            alertProgressBar.setVisibility(View.GONE);
            alertDescriptionTextView.setVisibility(View.GONE);
        } else if (type == ViewType.NO_ALERT) {
            alertsListView.setVisibility(View.GONE);
            alertDescriptionLayout.setVisibility(View.VISIBLE);
            alertProgressBar.setVisibility(View.GONE);
            alertDescriptionTextView.setVisibility(View.VISIBLE);
            alertDescriptionTextView.setText(getResources().getString(R.string.no_meteorological_alert));
        } else if (type == ViewType.ERROR) {
            alertsListView.setVisibility(View.GONE);
            alertDescriptionLayout.setVisibility(View.VISIBLE);
            alertProgressBar.setVisibility(View.GONE);
            alertDescriptionTextView.setVisibility(View.VISIBLE);
            alertDescriptionTextView.setText(getResources().getString(R.string.error_while_retrieving_meteorological_alerts));
        } else if (type == ViewType.RETRIEVING) {
            alertsListView.setVisibility(View.GONE);
            alertDescriptionLayout.setVisibility(View.VISIBLE);
            alertProgressBar.setVisibility(View.VISIBLE);
            alertDescriptionTextView.setVisibility(View.VISIBLE);
            alertDescriptionTextView.setText(getResources().getString(R.string.retrieving_meteorological_alerts));
        }
    }
}
