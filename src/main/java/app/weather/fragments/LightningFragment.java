/*
 * Shows recent lightning strikes as markers on a Google map. onViewCreated starts loading the map
 * in the background. onMapReady then sets up the map and, when online, calls fetchLightningData.
 * ConnectivityReceiver makes the same call when a connectivity broadcast arrives. Both paths share
 * the lightningRequested flag, so only one fetch starts until a response that finds no map clears
 * the flag again. Each entry under 60 minutes old becomes a marker whose glyph comes from its type
 * and whose colour comes from its age, and the newest entry time is written to a text view.
 */
package app.weather.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.api.ApiClient;
import app.util.DateTimeUtils;
import app.util.NetworkUtils;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.view.util.GeoDateHelper;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class LightningFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Number of times the service has been retried.
     */
    private static int retryCount = 0;
    /**
     * Held in a field so that onDestroy unregisters the same instance that onCreate registered; it
     * can start a fetch independently of onMapReady.
     */
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Receives the fragment's lifecycle calls below (onCreate, onResume, onPause, onLowMemory,
     * onDestroy), as the Maps SDK requires for an embedded MapView.
     */
    private MapView mapView;

    /**
     * One shared view that createIntensityMarker restyles for every strike and hands, together
     * with markerWidth and markerHeight, to GeoDateHelper.captureViewBitmap to build each marker
     * icon.
     */
    private TextView markerView;
    private int markerWidth, markerHeight;

    /**
     * Set in onMapReady and cleared in onDestroy; onResponse checks it to decide whether markers
     * can be added.
     */
    private GoogleMap map;

    // Tells if the lightning data has been requested from the back-end.
    private boolean lightningRequested = false;

    // Shows the date of the latest data.
    private TextView latestDataDateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lightning, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The marker view, the date view and the marker sizes are looked up only when the map view
        // is present in the layout.
        mapView = view.findViewById(R.id.lightning_map_view);

        if (mapView != null) {
            // The saved state goes to the MapView before getMapAsync, which later calls onMapReady
            // on this fragment once the map is loaded.
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);

            markerView = view.findViewById(R.id.map_marker);

            latestDataDateView = view.findViewById(R.id.tv_latest_data_date);

            // Pixel sizes from dimension resources, used when markerView is turned into a marker
            // icon.
            markerWidth = getResources().getDimensionPixelSize(R.dimen.lightning_map_marker_width);
            markerHeight = getResources().getDimensionPixelSize(R.dimen.lightning_map_marker_height);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        // Moves the camera to the point from GeoDateHelper.getTurkeyCenter, using
        // GeoDateHelper.getDefaultLimit as the zoom level.
        this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(GeoDateHelper.getTurkeyCenter(), GeoDateHelper.getDefaultLimit()));
        this.map.setIndoorEnabled(false);

        // Turn off the map's UI settings.
        this.map.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.map.getUiSettings().setCompassEnabled(false);
        this.map.getUiSettings().setMapToolbarEnabled(false);
        this.map.getUiSettings().setMapToolbarEnabled(false);
        this.map.getUiSettings().setTiltGesturesEnabled(false);

        // Consume marker clicks so the default behaviour does not run.
        this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });

        // Customize the info window
        this.map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                LayoutInflater inflater = getActivity().getLayoutInflater();

                View frameView = inflater.inflate(R.layout.google_map_custom_info_window,
                        mapView, false);

                TextView textView = frameView.findViewById(R.id.info_window_text_view);

                textView.setText(marker.getTitle());

                return frameView;
            }

            // Returning null here makes the map draw its default info window frame and fill it
            // with the view from getInfoContents, which shows the marker's title.
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });

        // If the receiver has already started a fetch, lightningRequested is true and this call is
        // skipped.
        if (NetworkUtils.isOnline(getContext()) && ! lightningRequested) {
            lightningRequested = true;
            fetchLightningData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver registered here is unregistered in onDestroy, so the two must stay paired.
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the activity rather than the fragment, with a filter that matches only
        // ConnectivityManager.CONNECTIVITY_ACTION.
        getActivity().registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // With map null, any response that arrives after destruction takes the early return in
        // onResponse instead of adding markers.
        map = null;

        getActivity().unregisterReceiver(connectivityReceiver);

        // The MapView gets its destroy call after the receiver is removed, and the reference is
        // then dropped.
        mapView.onDestroy();
        mapView = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onResume are passed to the MapView after the superclass call, so the map
        // stays in step with the fragment.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Starts an asynchronous call to the lightning tracking service. retryCount is static, so
     * every instance of this fragment shares one counter. Resetting it here gives each fetch the
     * first call plus at most three retries in onFailure.
     */
    private void fetchLightningData() {
        retryCount = 0;

        ApiClient.getService(getContext()).getLightningTracking().enqueue(new retrofit2.Callback<ResourceList>() {
            @Override
            public void onResponse(retrofit2.Call<ResourceList> call, retrofit2.Response<ResourceList> response) {
                // A fetch started by ConnectivityReceiver can finish before onMapReady has set
                // map. Clearing the flag lets onMapReady start a fresh fetch once the map exists.
                if (LightningFragment.this.map == null) {
                    // The map is not ready yet or is gone, so let onMapReady request again.
                    lightningRequested = false;
                    return;
                }

                try {
                    // A null or empty body adds no markers and leaves the date view as it is.
                    if (response.body() != null && response.body().size() != 0) {
                        ResourceList resources = response.body();
                        // Tracks the newest veriZamani across all complete entries, including
                        // entries too old to be drawn.
                        Date latestDate = null;

                        for (Resource resource : resources) {
                            // Entries missing any of the four keys are skipped. Coordinates may be
                            // any number and the type an Integer. An entry that cannot be read is
                            // skipped and the loop goes on with the remaining entries.
                            try {
                                if (resource.containsKey("enlem") && resource.containsKey("boylam") &&
                                        resource.containsKey("tip") && resource.containsKey("veriZamani")) {
                                    double lat = ((Number) resource.get("enlem")).doubleValue();
                                    double lng = ((Number) resource.get("boylam")).doubleValue();
                                    int type = (Integer) resource.get("tip");

                                    Date date = DateTimeUtils.parseIsoDate((String) resource.get("veriZamani"));
                                    // Age in milliseconds. toMinutes truncates, so an entry 12 min
                                    // 59 s old gives 12, and one 59 min 59 s old gives 59 and is
                                    // still drawn.
                                    long diff = new Date().getTime() - date.getTime(); //diff in milliseconds
                                    int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(diff);

                                    // Only strikes under an hour old get a marker; for example, an
                                    // age of 75 minutes skips the marker but still counts toward
                                    // latestDate.
                                    if (minutes < 60) {
                                        MarkerOptions options = new MarkerOptions();
                                        options.position(new LatLng(lat, lng));
                                        // The icon is a bitmap of markerView after
                                        // createIntensityMarker has set its glyph and colour for
                                        // this entry.
                                        options.icon(BitmapDescriptorFactory.fromBitmap(
                                                GeoDateHelper.captureViewBitmap(
                                                        createIntensityMarker(type, minutes),
                                                        markerWidth, markerHeight)));

                                        map.addMarker(options);
                                    }

                                    // The test uses strict after, so when two times are equal the
                                    // first entry seen stays as latestDate.
                                    if (latestDate == null || date.after(latestDate)) {
                                        latestDate = date;
                                    }
                                }
                            } catch (Exception entryEx) {
                                entryEx.printStackTrace();
                            }
                        }

                        // latestDate stays null when no entry had all four keys or every entry
                        // threw; the date view is then left unchanged.
                        if (latestDate != null) {
                            showLatestDate(latestDate);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResourceList> call, Throwable t) {
                // A Retrofit call can run only once, so each retry runs on a clone and reuses this
                // same callback. retryCount goes 1, 2, 3 over the first three failures, and the
                // fourth failure stops retrying.
                if (retryCount < 3) {
                    retryCount ++;

                    Log.d("Testing Request", "Trying Lightning Tracking");

                    call.clone().enqueue(this);
                }
            }
        });
    }

    /**
     * Colours markerView by age in minutes and sets its glyph by type, then returns the same
     * shared view. The bands are: under 5 gives #ff0000, 5–9 #ff5500, 10–19 #ffaa00, 20–29
     * #ffff00, 30–39 #aaff00, 40–49 #55ff00, 50–59 #00ff00. For example, 23 minutes gives #ffff00,
     * and a negative age from a future timestamp falls in the first band.
     */
    private View createIntensityMarker(int strokeType , int deltaTime) {
        if (deltaTime < 5) {
            markerView.setTextColor(Color.parseColor("#ff0000"));
        } else if (deltaTime < 10) {
            markerView.setTextColor(Color.parseColor("#ff5500"));
        } else if (deltaTime < 20) {
            markerView.setTextColor(Color.parseColor("#ffaa00"));
        } else if (deltaTime < 30) {
            markerView.setTextColor(Color.parseColor("#ffff00"));
        } else if (deltaTime < 40) {
            markerView.setTextColor(Color.parseColor("#aaff00"));
        } else if (deltaTime < 50) {
            markerView.setTextColor(Color.parseColor("#55ff00"));
        } else if (deltaTime < 60) {
            markerView.setTextColor(Color.parseColor("#00ff00"));
        }

        if (strokeType == 1) {
            markerView.setText("\u25B2");
        } else if (strokeType == 2) {
            markerView.setText("\u25CF");
        }

        return markerView;
    }

    /**
     * An inner class, so it can read and set lightningRequested and call fetchLightningData on the
     * enclosing fragment. It fetches only when NetworkUtils.showDialogIfOffline returns true and
     * no fetch is flagged yet.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            try {
                // Any exception here, such as one from a null action, is printed rather than
                // thrown out of the receiver.
                if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (NetworkUtils.showDialogIfOffline(getContext()) && ! lightningRequested) {
                        lightningRequested = true;

                        fetchLightningData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats the date as day.month.year with a 24-hour time and seconds, in the device's default
     * locale and time zone, then makes the view visible.
     */
    private void showLatestDate(Date latestDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

        latestDataDateView.setVisibility(View.VISIBLE);
        latestDataDateView.setText(formatter.format(latestDate));
    }
}
