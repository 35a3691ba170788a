/*
 * Shows a list of MeteoDetail items, passed through newInstance, in a RecyclerView inside a dialog
 * with close and share buttons. onCreate registers a receiver for the same share action
 * AlertDetailsFragment uses, and reads the list from the arguments. onCreateView inflates the
 * layout and wires the adapter and the buttons. A tap on share sends the broadcast, and the
 * receiver shares an image of shareableLayout through ShareHelper. onDestroy unregisters the
 * receiver before calling super.
 */
package app.weather.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.weather.adapter.MeteoDetailAdapter;

import tr.com.beldelin.meteoroloji.platform.model.MeteoDetail;
import tr.com.beldelin.meteoroloji.view.util.ShareHelper;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class AlertsMapFragment extends DialogFragment {

    /**
     * Stays null when the fragment has no arguments, and is passed to the adapter as it is.
     */
    private ArrayList<MeteoDetail> alerts;
    private View shareableLayout;
    private MapShareReceiver shareReceiver;

    /**
     * The framework recreates fragments through a public no-argument constructor, so data travels
     * only through the arguments Bundle.
     */
    public AlertsMapFragment() {

    }

    public static AlertsMapFragment newInstance(ArrayList<MeteoDetail> alertsMapDetails) {
        AlertsMapFragment fragment = new AlertsMapFragment();
        Bundle bundle = new Bundle();
        // Stored as a Serializable under "alertDetails" and read back under the same key in
        // onCreate.
        bundle.putSerializable("alertDetails",alertsMapDetails);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareReceiver = new MapShareReceiver();
        // AlertDetailsFragment registers the same action, so while both are alive, one tap on
        // share triggers both receivers.
        getActivity().registerReceiver(shareReceiver, new IntentFilter("tr.com.beldelin.meteoroloji.ALERT_SHARE"));

        if(getArguments() != null) {
            // The cast is unchecked, and a value of another type fails only when elements are
            // used.
            alerts = (ArrayList<MeteoDetail>) getArguments().getSerializable("alertDetails");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_alerts_map_details, container, false);
        // Set here, after onCreate has registered the receiver. The receiver checks for null in
        // case a broadcast arrives before this runs.
        shareableLayout = view.findViewById(R.id.shareable_layout);
        RecyclerView recyclerView = view.findViewById(R.id.alerts_map_detail_list2);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        MeteoDetailAdapter adapter = new MeteoDetailAdapter(getContext(),alerts);
        recyclerView.setAdapter(adapter);

        View closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The share itself is done by the registered receiver
        View shareButton = view.findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent("tr.com.beldelin.meteoroloji.ALERT_SHARE");
                if (getContext() != null)
                    getContext().sendBroadcast(sendIntent);
            }
        });

        return view;
    }
    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate. unregisterReceiver throws
        // IllegalArgumentException if it was never registered.
        getActivity().unregisterReceiver(shareReceiver);
        // The receiver is unregistered before super.onDestroy, while getActivity still returns the
        // host.
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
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
                // For example, a 720 px wide screen gives (int)(720 * 0.9) = 648 px. The height
                // wraps its content.
                int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9);
                dialog.getWindow().setLayout(width,ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the action matches, ignoring case, and when shareableLayout's own visibility
     * flag is VISIBLE.
     */
    private class MapShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("tr.com.beldelin.meteoroloji.ALERT_SHARE") && shareableLayout != null) {
                if (shareableLayout.getVisibility() == View.VISIBLE) {
                    ShareHelper.shareImage(getActivity(), shareableLayout,true);
                }
            }
        }
    }
}
