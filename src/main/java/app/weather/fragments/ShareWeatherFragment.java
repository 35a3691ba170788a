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

/**
 * Swaps ShareWeatherFragment2 and ShareCameraFragment in view_container when a switch broadcast
 * arrives. It recreates the shown one when the network comes back.
 */
public class ShareWeatherFragment extends Fragment {

    /**
     * Names the fragment the next switch will show. True, the starting value, means
     * ShareWeatherFragment2 is on screen.
     */
    private boolean showCameraFirst = true;

    private SwitchReceiver switchReceiver;

    private boolean connected = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        androidx.fragment.app.o transaction = q().a();

        transaction.n(R.id.view_container, new ShareWeatherFragment2());
        transaction.h();

        // A connectivity broadcast reloads only on a change from disconnected to connected,
        // measured from this starting state.
        connected = NetworkUtils.isNetworkAvailable(s());
    }


    @Override
    public void e0(Bundle savedInstanceState) {

        super.e0(savedInstanceState);

        switchReceiver = new SwitchReceiver();

        // The same receiver is registered with two filters. A single unregisterReceiver in j0
        // removes both registrations.
        k().registerReceiver(switchReceiver, new IntentFilter("tr.com.beldelin.meteoroloji.SWITCH_SHARE_METHOD"));
        k().registerReceiver(switchReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_share_weather_container, container, false);

        return view;
    }

    @Override
    public void j0() {

        super.j0();

        k().unregisterReceiver(switchReceiver);
    }


    private class SwitchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            try {

                if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.SWITCH_SHARE_METHOD")) {

                    // Toggle between the camera fragment and the other share fragment
                    androidx.fragment.app.o transaction = q().a();

                    Fragment switchingFragment;

                    if (showCameraFirst) {
                        switchingFragment = new ShareCameraFragment();
                        showCameraFirst = false;
                    } else {
                        switchingFragment = new ShareWeatherFragment2();
                        showCameraFirst = true;
                    }

                    transaction.n(R.id.view_container, switchingFragment);
                    transaction.h();
                }
                else if(action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {

                    if(NetworkUtils.isConnected(s())) {

                        if(!connected) {

                            androidx.fragment.app.o transaction = q().a();

                            Fragment shownFragment;

                            // The fragment on screen is replaced by a fresh instance of the same
                            // type, so it reloads with the network up.
                            if (!showCameraFirst) {
                                shownFragment = new ShareCameraFragment();
                            } else {
                                shownFragment = new ShareWeatherFragment2();
                            }

                            transaction.n(R.id.view_container, shownFragment);
                            transaction.h();

                            connected = true;
                        }
                    }
                    else {

                        // Marks the connection as lost, so the next connect triggers a reload.
                        connected = false;
                    }
                }

            } catch (Exception ex) {

                ErrorLogger.log(ex);
            }
        }

    }
}
