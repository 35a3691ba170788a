/*
 * Hosts one child fragment in the view container and swaps between a screenshot share view and a
 * camera share view when a switch broadcast arrives. onCreate registers a single receiver for the
 * switch action and for connectivity changes. onViewCreated always installs the screenshot child
 * and records whether the device was online at that moment. The receiver reads and updates the two
 * flags shared with the lifecycle: on a switch it toggles the child, and when the network comes
 * back it rebuilds the current child once. onDestroy unregisters the receiver.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tr.com.beldelin.meteoroloji.util.ExceptionUtil;
import tr.com.beldelin.meteoroloji.util.NetworkUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class ShareWeatherFragment extends Fragment {

    /**
     * Broadcast Intent actions
     */
    public static final String INTENT_NETWORK_CONNECTIVITY_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String INTENT_SWITCH_SHARE_METHOD = "tr.com.beldelin.meteoroloji.SWITCH_SHARE_METHOD";

    /**
     * One instance serves both actions; it is kept in a field so onDestroy can unregister the same
     * object.
     */
    private ShareWeatherMethodSwitchBroadcastReceiver receiver;

    /**
     * This flag also decides which child the receiver rebuilds when connectivity returns.
     */
    private boolean isCameraOff = true;//true - screen shot, false - camera
    /**
     * Set to false while offline, so that the next connectivity broadcast that finds a network
     * rebuilds the child exactly once.
     */
    private boolean isFragmentLoaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new ShareWeatherMethodSwitchBroadcastReceiver();
        // Both registrations use the same receiver object, so it gets both actions and the single
        // unregister call in onDestroy removes it.
        getActivity().registerReceiver(receiver, new IntentFilter(INTENT_SWITCH_SHARE_METHOD));
        getActivity().registerReceiver(receiver, new IntentFilter(INTENT_NETWORK_CONNECTIVITY_CHANGED));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_weather_container, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace drops any child already in the container; commitAllowingStateLoss lets this
        // commit even after state was saved, at the cost that the transaction may be lost on
        // restore.
        transaction.replace(R.id.view_container, new ShareWeatherScreenShotFragment());
        transaction.commitAllowingStateLoss();

        // The child is installed either way; this only records whether it was installed while
        // online.
        if(NetworkUtil.isNetworkConnected(getContext())){
            isFragmentLoaded = true;
        } else {
            isFragmentLoaded = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * BroadcastReceiver for ShareWeatherFragment
     */
    private class ShareWeatherMethodSwitchBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            try {
                // A null action throws NullPointerException here, which the catch below hands to
                // ExceptionUtil.
                if (intentAction.equalsIgnoreCase(INTENT_SWITCH_SHARE_METHOD)) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    Fragment fragment;
                    // Each switch broadcast flips the method, e.g. starting at true it installs
                    // the camera child and sets false, and the next one installs the screenshot
                    // child and sets true.
                    if (isCameraOff) {
                        fragment = new ShareWeatherCameraFragment();
                        isCameraOff = false;
                    } else {
                        fragment = new ShareWeatherScreenShotFragment();
                        isCameraOff = true;
                    }
                    transaction.replace(R.id.view_container, fragment);
                    transaction.commitAllowingStateLoss();
                } else if (intentAction.equalsIgnoreCase(INTENT_NETWORK_CONNECTIVITY_CHANGED)) {
                    if (NetworkUtil.checkNetwork(getContext())) {
                        // While the flag stays true, repeated connectivity broadcasts do nothing,
                        // so the reload happens once per offline-to-online change.
                        if (!isFragmentLoaded) {
                            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                            // The flag selects the child, so the reload keeps whichever share
                            // method the user last chose.
                            transaction.replace(R.id.view_container, !isCameraOff ? new ShareWeatherCameraFragment() : new ShareWeatherScreenShotFragment());
                            transaction.commitAllowingStateLoss();
                            isFragmentLoaded = true;
                        }
                    } else {
                        isFragmentLoaded = false;
                    }
                }
            } catch (Exception ex) {
                ExceptionUtil.handleException(ex);
            }
        }
    }
}
