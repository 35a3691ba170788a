/*
 * Hosts one child fragment in view_container, starting with ShareWeatherFragment2 and swapping to
 * ShareCameraFragment and back each time a SWITCH_SHARE_METHOD broadcast arrives. showCameraFirst
 * tracks which child comes next. connected tracks the network state, so that when a lost
 * connection returns, the current child is replaced with a fresh instance of the same type. The
 * receiver is registered on the activity in onCreate and removed in onDestroy.
 */
package app.weather.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.util.ErrorLogger;
import app.util.NetworkUtils;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class ShareWeatherFragment extends Fragment {

    /**
     * True while ShareWeatherFragment2 is shown, meaning the next switch shows the camera. False
     * while ShareCameraFragment is shown.
     */
    private boolean showCameraFirst = true;

    private SwitchReceiver switchReceiver;

    /**
     * Starts as the network state at view creation. Only a change from offline to online triggers
     * a reload.
     */
    private boolean connected = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        transaction.replace(R.id.view_container, new ShareWeatherFragment2());
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, at the cost that the change may not be restored.
        transaction.commitAllowingStateLoss();

        connected = NetworkUtils.isOnline(getContext());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        switchReceiver = new SwitchReceiver();

        // The same receiver is registered with two filters. A single unregisterReceiver in onDestroy
        // removes both registrations.
        getActivity().registerReceiver(switchReceiver, new IntentFilter("tr.com.beldelin.meteoroloji.SWITCH_SHARE_METHOD"));
        getActivity().registerReceiver(switchReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_share_weather_container, container, false);

        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        getActivity().unregisterReceiver(switchReceiver);
    }


    private class SwitchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            try {

                if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.SWITCH_SHARE_METHOD")) {

                    // Toggle between the camera fragment and the other share fragment
                    androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                    Fragment switchingFragment;

                    // Example: on the first switch showCameraFirst is true, so the camera fragment
                    // replaces ShareWeatherFragment2 and the flag becomes false. The next switch
                    // reverses this.
                    if (showCameraFirst) {
                        switchingFragment = new ShareCameraFragment();
                        showCameraFirst = false;
                    } else {
                        switchingFragment = new ShareWeatherFragment2();
                        showCameraFirst = true;
                    }

                    transaction.replace(R.id.view_container, switchingFragment);
                    transaction.commitAllowingStateLoss();
                }
                else if(action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {

                    if(NetworkUtils.isOnline(getContext())) {

                        // Repeated online broadcasts do nothing until an offline broadcast sets
                        // connected back to false.
                        if(!connected) {

                            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                            Fragment shownFragment;

                            // Recreates whichever child is currently shown. A false flag means the
                            // camera is showing, so a new ShareCameraFragment is built.
                            if (!showCameraFirst) {
                                shownFragment = new ShareCameraFragment();
                            } else {
                                shownFragment = new ShareWeatherFragment2();
                            }

                            transaction.replace(R.id.view_container, shownFragment);
                            transaction.commitAllowingStateLoss();

                            connected = true;
                        }
                    }
                    else {

                        connected = false;
                    }
                }

            } catch (Exception ex) {

                // Any exception, such as one from a broadcast with a null action, is passed to
                // ErrorLogger and the broadcast is otherwise ignored.
                ErrorLogger.logException(ex);
            }
        }

    }
}
