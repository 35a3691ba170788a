/*
 * Shows one alert's details in a dialog, loaded by the number passed to newInstance. onCreate
 * builds the service and the Retrofit callback and registers a receiver for the share action.
 * onViewCreated binds the views and starts the request. The callback fills the text views,
 * switches the layout through showState, and retries failed requests. The share button broadcasts
 * the action, and the inner receiver answers by sharing an image of shareableLayout. onResume
 * sizes the dialog and resets the retry counter, and onDestroy restores the host's alerts title
 * and unregisters the receiver.
 */
package app.weather.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;


import app.api.ApiClient;
import app.api.WeatherService;
import app.util.DateTimeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.view.util.ShareHelper;
import tr.gov.privaria.meteorolojihavadurumu.MainActivity;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class AlertDetailsFragment extends DialogFragment {
    private ProgressBar progressBar;
    private TextView descriptionText,startingTime,endingTime,descriptionView,alarmNoText,itemText,alarmDateText;

    private LinearLayout detailsLayout,descriptionLayout;
    private View shareableLayout;
    private WeatherService alertService;
    private Callback<Resource> resourceCallback;
    private String alarmNo;
    /**
     * Counts retries in a row after request failures. It is set to zero in onCreate, after any
     * response, and in onResume, and onFailure compares it with 5.
     */
    private int retryCount;

    private AlertShareReceiver shareReceiver;

    /**
     * Switches between the details layout, the description layout with its message and the
     * progress bar. A value that matches none of the branches, null included, changes nothing.
     */
    private void showState(DetailState state)
    {
        if (state == DetailState.ALERT_DETAILS)
        {
            detailsLayout.setVisibility(View.VISIBLE);
            descriptionLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        else if (state == DetailState.ERROR)
        {
            detailsLayout.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            descriptionText.setText(getResources().getString(R.string.error_while_retrieving_alert_detail));
        }
        else if (state == DetailState.RETRIEVING)
        {
            detailsLayout.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            descriptionText.setText(getResources().getString(R.string.retrieving_alert_detail));
        }
    }

    /**
     * Each call creates a new Call for alarmNo and enqueues it with the shared callback, so
     * retries go through the same onFailure and retryCount. It needs alertService and
     * resourceCallback from onCreate and alarmNo from onViewCreated.
     */
    private void loadAlert()
    {
        Call<Resource> alerts= alertService.getAlertDetail(alarmNo);
        alerts.enqueue(resourceCallback);
    }

    /**
     * The number is stored under "alarmNo", the same key onViewCreated reads. Arguments are kept
     * when the fragment is recreated.
     */
    public static AlertDetailsFragment newInstance(String detailNo)
    {
        AlertDetailsFragment fragment = new AlertDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("alarmNo",detailNo);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The callback writes to these fields, so the lookups must finish before loadAlert runs at
        // the end of this method.
        detailsLayout = view.findViewById(R.id.alert_details_layout);
        descriptionLayout = view.findViewById(R.id.alert_details_description_layout);
        descriptionText = view.findViewById(R.id.alert_details_description_text);
        shareableLayout = view.findViewById(R.id.shareable_layout);

        progressBar = view.findViewById(R.id.alert_details_progress_bar);

        itemText = view.findViewById(R.id.alert_details_item_text);
        startingTime = view.findViewById(R.id.alert_details_starting_time);
        endingTime = view.findViewById(R.id.alert_details_ending_time);
        descriptionView = view.findViewById(R.id.alert_details_description);
        alarmNoText = view.findViewById(R.id.alarm_no);
        alarmDateText = view.findViewById(R.id.alarm_date);

        // The share itself is done by the registered receiver
        View shareButton = view.findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every receiver registered for this action gets the broadcast, including
                // AlertsMapFragment's receiver while that fragment is alive.
                Intent sendIntent = new Intent("tr.com.beldelin.meteoroloji.ALERT_SHARE");
                if (getContext() != null)
                    getContext().sendBroadcast(sendIntent);
            }
        });

        ImageView closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // getArguments is non-null only when the fragment was made through newInstance or given
        // arguments some other way.
        alarmNo = getArguments().getString("alarmNo");
        loadAlert();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareReceiver = new AlertShareReceiver();
        // Uses the same action string the share button sends. It is unregistered in onDestroy;
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so the two calls must stay paired.
        getActivity().registerReceiver(shareReceiver, new IntentFilter("tr.com.beldelin.meteoroloji.ALERT_SHARE"));
        retryCount = 0;
        alertService = ApiClient.getService(getContext());
        // Retrofit on Android delivers these callbacks on the main thread, so the methods can
        // touch views directly.
        resourceCallback = new Callback<Resource>() {
            @Override
            public void onResponse(Call<Resource> call, Response<Resource> response) {

                try {
                    Resource alert = response.body();
                    // A null body, for example from an HTTP error response, makes alert.get throw.
                    // The outer catch takes it, and the error state is shown.
                    itemText.setText((String)alert.get("baslik"));

                    // The number is shown only when the parsed value is an Integer. For example,
                    // 42 shows "42", while a missing value or a value of another numeric type
                    // shows "-".
                    Object ihbarNoObj = alert.get("ihbarNo");
                    if(ihbarNoObj instanceof Integer)
                    {
                        Integer ihbarNo = (Integer)ihbarNoObj;
                        alarmNoText.setText(String.valueOf(ihbarNo));
                    }
                    else{
                        alarmNoText.setText("-");
                    }

                    String baslangic = (String)alert.get("baslangic");
                    alarmDateText.setText(DateTimeUtils.formatIsoDate(getContext(), baslangic));

                    // Event time comes as "start-end"
                    String hadiseZaman = (String)alert.get("hadiseZaman");
                    try {
                        // For example, "10:00-18:00" splits into "10:00" and "18:00". Split
                        // elements are never null. With no "-", startEnd[1] throws, the inner
                        // catch takes it, and the end time keeps its old text. A null hadiseZaman
                        // throws before either time is set.
                        String[] startEnd = hadiseZaman.split("-");
                        if(startEnd[0] != null)
                            startingTime.setText(startEnd[0]);
                        else
                            startingTime.setText("-");

                        if(startEnd[1] != null)
                            endingTime.setText(startEnd[1]);
                        else
                            endingTime.setText("-");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    String hadiseYer = (String)alert.get("hadiseYer");
                    String durum = (String)alert.get("durum");
                    // hadiseYer wins over durum. When both are null or empty, descriptionView
                    // keeps whatever text it had.
                    if(hadiseYer != null && !hadiseYer.equals("")){
                        descriptionView.setText(hadiseYer);
                    }
                    else if(durum != null && !durum.equals("")){
                        descriptionView.setText(durum);
                    }

                    // Reached only when every step above succeeded, since any cast or null error
                    // jumps to the catch first.
                    showState(DetailState.ALERT_DETAILS);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // showState calls getResources, which throws IllegalStateException when the
                    // fragment is no longer attached, so this call has its own catch.
                    try {
                        showState(DetailState.ERROR);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Runs after any response, successful or not, so a later network failure starts
                // again from a fresh budget of 5 retries.
                retryCount = 0;
            }

            @Override
            public void onFailure(Call<Resource> call, Throwable t) {
                t.printStackTrace();
                // Retry up to 5 times before showing the error state
                try {
                    // Up to 5 retries, so at most 6 requests in total, before the error state. The
                    // counter only goes back to zero on a response or in onResume.
                    if(retryCount < 5){
                        retryCount++;
                        Log.d("Alert Detail Trials", "Number of Trials: " + retryCount);
                        // A new Call is issued rather than retrying the failed one, because
                        // loadAlert builds it from alarmNo again.
                        loadAlert();
                    }
                    else {
                        showState(DetailState.ERROR);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // The cast means the host must be a MainActivity, or a ClassCastException follows before
        // the receiver is unregistered.
        super.onDestroy();
        ((MainActivity) getActivity()).showAlertsTitle();
        // Unregisters the receiver registered in onCreate.
        getActivity().unregisterReceiver(shareReceiver);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sets the window animation and a drawable background on the dialog the superclass
        // creates. This must happen before the dialog is shown.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.alert_dialog_background, null));
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dialog takes 90% of the screen width
        try {
            Dialog dialog = getDialog();
            if (dialog != null) {
                // For example, a 1080 px wide screen gives a width of (int)(1080 * 0.9) = 972 px.
                // The height wraps its content.
                int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9);
                dialog.getWindow().setLayout(width,ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A new visit to the screen starts with the full budget of 5 retries.
        retryCount = 0;
    }

    /**
     * Shares only when shareableLayout exists and its own visibility flag is VISIBLE. The flags of
     * its parents are not checked.
     */
    private class AlertShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("tr.com.beldelin.meteoroloji.ALERT_SHARE") && shareableLayout != null) {
                if (shareableLayout.getVisibility() == View.VISIBLE) {
                    ShareHelper.shareImage(getActivity(), shareableLayout,true);
                }
            }
        }
    }

    /**
     * Only ALERT_DETAILS and ERROR are chosen by this class's code.
     */
    private enum DetailState
    {
        ALERT_DETAILS, ERROR, RETRIEVING
    }
}
