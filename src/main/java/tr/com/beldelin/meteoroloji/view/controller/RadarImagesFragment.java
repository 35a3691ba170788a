/*
 * Shows radar imagery as a ground overlay on a Google map. The radar comes from the saved range
 * preference, or from the range closest to the device's GPS fix. Once the map has loaded,
 * assignGpsLocation and changeLocation build five image URLs, fetch the zaman strings through
 * Retrofit and start a DownloadRadarImages task, whose result replaces the overlay. In dynamic
 * mode a Handler runnable cycles the five images once a second; in static mode only the last URL
 * is loaded and shown. A broadcast receiver, registered while resumed, routes display, visibility,
 * location, legend and connectivity broadcasts to the matching change method.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.data.DataManager;
import tr.com.beldelin.meteoroloji.platform.model.RadarLocation;
import tr.com.beldelin.meteoroloji.platform.model.RadarPreferences;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.util.NetworkUtil;
import tr.com.beldelin.meteoroloji.view.util.GoogleMapUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.application.MeteorologyApplication;

/**
 * Implements both map callbacks itself: onMapReady configures the map, and onMapLoaded starts the
 * first download and registers the receiver.
 */
public class RadarImagesFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    //constants
    private static final int COUNT_RADAR_IMAGES = 5;
    /**
     * Delay in milliseconds passed to Handler.postDelayed, so each of the five frames stays up one
     * second and a full loop takes five seconds.
     */
    private static final int IMAGE_SWITCH_DELAY = 1000;

    //views
    private MapView mMapView;

    //members
    private GoogleMap googleMap;
    /**
     * Overlay now on the map; null until the first download finishes, and replaced rather than
     * updated by each later one.
     */
    private GroundOverlay groundOverlay = null;
    /**
     * Radar locations keyed by the range code that saveRadarRangePreference stores and
     * radarRangePreference returns; lookups hand back the same objects, which lets changeLocation
     * compare locations by identity.
     */
    private LinkedHashMap<String, RadarLocation> locMap;
    /**
     * Kept as an opacity: overlays receive 1 - transparency, so a stored 0.7 gives an overlay
     * transparency of 0.3.
     */
    private float transparency;
    private RadarPreferences.DisplayType displayType;
    /**
     * Descriptors from the last finished download: five in dynamic mode, one in static mode, and
     * null after a cancelled task.
     */
    private ArrayList<BitmapDescriptor> radarImages;
    private String radarImagesFormatter;
    private String radarZamanFormatter;
    private RadarLocation radarLocation;
    /**
     * Rewritten before every download and read by index from the background task; the static path
     * reads only the last slot.
     */
    private String[] urlList;
    /**
     * Label strings indexed like the frames, written by the Retrofit callback; they may still be
     * null or short when the images arrive.
     */
    private String[] zamanTexts;
    private RadarPreferenceBroadcastReceiver receiver;
    /**
     * Both onResume and onMapLoaded register, so this keeps registration to once per resume;
     * onPause clears it.
     */
    private boolean isReceiverRegistered = false;
    /**
     * True once a load has started for this resume. onCreate sets it so the first onResume does
     * not load before the map exists. onPause or lost connectivity clear it so the next resume or
     * reconnect reloads.
     */
    private boolean isImageTaskExecuted = false;
    /**
     * Set by onMapLoaded and cleared in onDestroy; onResume neither loads nor registers until it
     * is true.
     */
    private boolean isMapLoaded = false;

    //tasks
    private DownloadRadarImages imageTask;

    //main image download progress bar
    private ProgressDialog progress;

    //UI Updater members
    private TextView imageTime;
    /**
     * Index of the frame the runnable shows next, wrapping modulo COUNT_RADAR_IMAGES.
     */
    private int activeImage;
    private Handler timerHandler;
    private Runnable changeImages;

    //util
    private DataManager dataManager;

    /**
     * Allocates the five URL slots once; every download rewrites all of them.
     */
    public RadarImagesFragment() {
        urlList = new String[COUNT_RADAR_IMAGES];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initalize shared pref's util
        dataManager = new DataManager(getContext());

        locMap = dataManager.radarCoordinates();
        receiver = new RadarPreferenceBroadcastReceiver();

        radarImagesFormatter = dataManager.radarUrlFormat();
        radarZamanFormatter = dataManager.radarZamanUrlFormat();
        // The first load comes from onMapLoaded instead, when the map can take an overlay.
        isImageTaskExecuted = true;

        activeImage = 0;
        displayType = RadarPreferences.DisplayType.fromString(dataManager.radarDisplayPreference());
        transparency = dataManager.radarTransparencyPreference();

        progress = new ProgressDialog(new ContextThemeWrapper(getContext(), R.style.PrimaryColorProgressBarTheme));
        progress.setMessage(getResources().getString(R.string.download_image) + "...");
        progress.setCancelable(false);
        // The dialog cannot be dismissed by the back key, so this button is the only way to stop a
        // download from the UI.
        progress.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel(false) does not interrupt the image in flight. The task checks
                // isCancelled before each image, so the rest are skipped and onCancelled runs
                // instead of onPostExecute.
                imageTask.cancel(false);
            }
        });

        timerHandler = new Handler();
        changeImages = new Runnable() {
            @Override
            public void run() {
                try {
                    // Reposts itself before touching the overlay, so an exception below is only
                    // printed and the loop keeps ticking until removeCallbacks stops it.
                    timerHandler.postDelayed(changeImages, IMAGE_SWITCH_DELAY);

                    groundOverlay.setImage(radarImages.get(activeImage));

                    // The zaman strings can arrive after the images or hold fewer entries, so the
                    // label is blanked rather than indexed out of range.
                    if (zamanTexts != null && zamanTexts.length > activeImage) {
                        imageTime.setText(zamanTexts[activeImage]);
                    } else {
                        imageTime.setText("");
                    }

                    // Cycles 0, 1, 2, 3, 4 and back: from 4 the next index is (4 + 1) % 5 = 0.
                    activeImage = (activeImage + 1) % COUNT_RADAR_IMAGES;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_radar_images, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMapView = view.findViewById(R.id.radar_images_map_view);
        imageTime = view.findViewById(R.id.imageTimeRadar);
        ImageView verticalLegendImage = view.findViewById(R.id.vertical_legend_radar);
        verticalLegendImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // The map is prepared asynchronously, with onMapReady and then onMapLoaded following;
        // MapView also needs each lifecycle call forwarded, as the other overrides do.
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();

        // Reloads after a pause only with a loaded map and a network. Clearing radarLocation makes
        // changeLocation see a different location and download again, even for the same range.
        if (!isImageTaskExecuted && isMapLoaded && NetworkUtil.isNetworkConnected(getContext())) {
            isImageTaskExecuted = true;

            if (dataManager == null) {
                dataManager = new DataManager(getContext());
            }

            if (locMap == null) {
                locMap = dataManager.radarCoordinates();
            }

            radarLocation = null;
            displayType = RadarPreferences.DisplayType.fromString(dataManager.radarDisplayPreference());
            assignGpsLocation();
        }

        // Registration waits for the map because the location and display handlers work on
        // googleMap and the overlay.
        if (!isReceiverRegistered && isMapLoaded && getActivity() != null) {
            // onReceive has no branch for this action, so such broadcasts only dismiss the
            // progress dialog.
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_RADAR_IMAGE_TYPE"));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_RADAR_DISPLAY_TYPE"));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_RADAR_VISIBILITY_LEVEL"));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_RADAR_LOCATION"));
            getActivity().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.SERVICE_CHANGED"));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.LEGEND_ACTION"));
            isReceiverRegistered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, hence
        // the flag check.
        if (isReceiverRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
        isReceiverRegistered = false;
        // Cleared so the next onResume, once the map is loaded and online, fetches fresh images.
        isImageTaskExecuted = false;

        mMapView.onPause();

        if (imageTask != null) {
            // cancel(true) interrupts the background thread; onCancelled then drops radarImages.
            imageTask.cancel(true);
        }
        progress.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isMapLoaded = false;
        progress = null;
        mMapView.onDestroy();
        googleMap = null;

        if (timerHandler != null) {
            // Without this the runnable would keep reposting itself on the handler after the
            // fragment is destroyed.
            timerHandler.removeCallbacks(changeImages);
        }
        if (imageTask != null) {
            imageTask.cancel(true);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        RadarImagesFragment.this.googleMap = googleMap;

        // Below API 23 location permission is granted at install, so the my-location layer is
        // enabled directly. From API 23 it is enabled only after a runtime grant, since
        // setMyLocationEnabled throws a SecurityException without it.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            RadarImagesFragment.this.googleMap.setMyLocationEnabled(true);
        }
        RadarImagesFragment.this.googleMap.setIndoorEnabled(false);
        RadarImagesFragment.this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        RadarImagesFragment.this.googleMap.getUiSettings().setCompassEnabled(false);
        RadarImagesFragment.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        RadarImagesFragment.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        RadarImagesFragment.this.googleMap.getUiSettings().setTiltGesturesEnabled(false);

        // onMapLoaded fires once the map has rendered, and starts the first download.
        RadarImagesFragment.this.googleMap.setOnMapLoadedCallback(this);

        if (RadarImagesFragment.this.googleMap != null) {
            // Shows the bounds from GoogleMapUtil.getTurkeyBounds() until changeLocation moves the
            // camera to the chosen radar.
            RadarImagesFragment.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(GoogleMapUtil.getTurkeyBounds(), GoogleMapUtil.getPaddingLevel()));
        }
    }

    @Override
    public void onMapLoaded() {
        // The fragment may have been destroyed or detached before the map finished loading.
        if (googleMap == null || getContext() == null) {
            return;
        }

        // When offline, the flag is cleared so the receiver's CONNECTIVITY_ACTION branch starts
        // the load once the network returns.
        if (NetworkUtil.isNetworkConnected(getContext())) {
            radarLocation = null;
            assignGpsLocation();
        } else {
            isImageTaskExecuted = false;
        }

        // Covers the first load: onResume ran before the map had loaded and so skipped
        // registration.
        if (!isReceiverRegistered && getActivity() != null) {
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_RADAR_DISPLAY_TYPE"));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_RADAR_VISIBILITY_LEVEL"));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_RADAR_LOCATION"));
            getActivity().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.LEGEND_ACTION"));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.SERVICE_CHANGED"));
            isReceiverRegistered = true;
        }

        isMapLoaded = true;
    }

    /**
     * Acts only when the saved mode differs from the current one. With five images already held,
     * dynamic to static stops the loop and pins the last frame, and static to dynamic restarts the
     * loop over the stored set. Any other change cancels the running task and downloads for the
     * new mode, for example static to dynamic after a one-image static download.
     */
    private void changeDisplayType() {
        RadarPreferences.DisplayType currDisplayType = RadarPreferences.DisplayType.fromString(dataManager.radarDisplayPreference());
        if (displayType != currDisplayType) {
            if (displayType == RadarPreferences.DisplayType.DYNAMIC && radarImages != null && radarImages.size() == COUNT_RADAR_IMAGES) {
                timerHandler.removeCallbacks(changeImages);
                groundOverlay.setImage(radarImages.get(radarImages.size() - 1));

                // Index 4 is the last frame, the same one static mode shows.
                if (zamanTexts != null && zamanTexts.length > COUNT_RADAR_IMAGES - 1) {
                    imageTime.setText(zamanTexts[COUNT_RADAR_IMAGES - 1]);
                }

                displayType = currDisplayType;
            } else if (displayType == RadarPreferences.DisplayType.STATIC && radarImages != null && radarImages.size() == COUNT_RADAR_IMAGES) {
                displayType = currDisplayType;
                // Running the runnable directly shows a frame at once and queues the next tick.
                changeImages.run();
            } else {
                displayType = currDisplayType;

                if (imageTask != null && !imageTask.isCancelled()) {
                    imageTask.cancel(true);
                }

                for (int i = 0; i < COUNT_RADAR_IMAGES; ++i) {
                    // Expects radarLocation to be set by an earlier changeLocation.
                    urlList[i] = GoogleMapUtil.formatUrls(radarImagesFormatter, radarLocation.radarType, radarLocation.code, i);
                }

                downloadZamanText();

                // The task keeps its own mode and location, so later changes to the fields do not
                // alter a download in flight.
                imageTask = new DownloadRadarImages(currDisplayType, radarLocation);
                imageTask.execute(getContext());
            }
        }
    }

    /**
     * Reacts only when the saved value differs and an overlay exists; a saved 0.6 sets overlay
     * transparency 0.4. Without an overlay the field stays unchanged, and changeLocation rereads
     * it from preferences before its next download.
     */
    private void changeTransparency() {
        float currTransparency = dataManager.radarTransparencyPreference();
        if (currTransparency != transparency && groundOverlay != null) {
            groundOverlay.setTransparency(1 - currTransparency);
            transparency = currTransparency;
        }
    }

    private void downloadZamanText() {
        // Built with a null index, unlike the per-frame URLs built with 0 to 4.
        String zamanUrl = GoogleMapUtil.formatUrls(radarZamanFormatter, radarLocation.radarType, radarLocation.code, null);

        // Runs asynchronously and can finish before or after the image task. Retrofit delivers
        // Android callbacks on the main thread, so the label can be set here.
        RestClient.getClient(getContext()).downloadZamanFile(zamanUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        zamanTexts = GoogleMapUtil.formatRadarZaman(responseBody.string());
                    }

                    // Only static mode sets the label here, since in dynamic mode the runnable
                    // reads zamanTexts on its next tick. A length above 4 means at least five
                    // entries, so index 4 exists.
                    if (displayType == RadarPreferences.DisplayType.STATIC && radarImages != null
                            && zamanTexts != null && !radarImages.isEmpty()
                            && zamanTexts.length > COUNT_RADAR_IMAGES - 1) {
                        imageTime.setText(zamanTexts[COUNT_RADAR_IMAGES - 1]);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Rereads mode and transparency, then looks up the saved range in locMap. It acts only when
     * the result is a different object from radarLocation, so callers null radarLocation first to
     * force a reload of the same range. It moves the camera, stops the animation, cancels any
     * running task, rebuilds the URLs, fetches the zaman strings and starts a download. Expects
     * googleMap set and the saved range present in locMap.
     */
    private void changeLocation() {
        RadarImagesFragment.this.displayType = RadarPreferences.DisplayType.fromString(dataManager.radarDisplayPreference());
        RadarImagesFragment.this.transparency = dataManager.radarTransparencyPreference();
        RadarLocation currRadarLocation = RadarImagesFragment.this.locMap.get(dataManager.radarRangePreference());

        if (currRadarLocation != RadarImagesFragment.this.radarLocation) {
            RadarImagesFragment.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(currRadarLocation.bounds, GoogleMapUtil.getPaddingLevel()));
            RadarImagesFragment.this.timerHandler.removeCallbacks(changeImages);
            RadarImagesFragment.this.radarLocation = currRadarLocation;

            if (imageTask != null && !imageTask.isCancelled()) {
                imageTask.cancel(true);
            }

            for (int i = 0; i < COUNT_RADAR_IMAGES; ++i) {
                urlList[i] = GoogleMapUtil.formatUrls(radarImagesFormatter, currRadarLocation.radarType, currRadarLocation.code, i);
            }

            downloadZamanText();

            imageTask = new DownloadRadarImages(displayType, currRadarLocation);
            imageTask.execute(getContext());
        }
    }

    /**
     * With a known GPS fix, saves the closest radar range as the preference for changeLocation to
     * read back; without one, the previously saved range is used.
     */
    private void assignGpsLocation() {
        if (getActivity() != null) {
            MeteorologyApplication application = (MeteorologyApplication) getActivity().getApplication();
            if (application.getGPSLocation() != null) {
                RadarLocation currRadarLocation = RadarPreferences.getClosestRadarRange(locMap, application.getGPSLocation());
                dataManager.saveRadarRangePreference(currRadarLocation.code);
            }
        }
        changeLocation();
    }

    /**
     * Loads one location's images off the main thread and shows the progress dialog meanwhile. On
     * success it swaps the ground overlay and starts either the animation or the static frame.
     */
    private class DownloadRadarImages extends AsyncTask<Context, Void, ArrayList<BitmapDescriptor>> {
        private RadarPreferences.DisplayType displayType;
        private RadarLocation radarLocation;

        private DownloadRadarImages(RadarPreferences.DisplayType displayType, RadarLocation radarLocation) {
            this.displayType = displayType;
            this.radarLocation = radarLocation;
        }

        @Override
        protected void onPreExecute() {
            progress.show();
        }

        @Override
        protected ArrayList<BitmapDescriptor> doInBackground(Context... params) {
            if (!isCancelled()) {
                // Dynamic mode loads all five URLs in order. A failure cancels the task, so later
                // iterations are skipped and onCancelled runs instead of onPostExecute.
                if (displayType == RadarPreferences.DisplayType.DYNAMIC) {
                    ArrayList<BitmapDescriptor> radarImages = new ArrayList<>();
                    for (int i = 0; i < COUNT_RADAR_IMAGES; ++i) {
                        if (!isCancelled()) {
                            if (params != null) {
                                try {
                                    if (getContext() != null) {
                                        int deviceWidth = RadarImagesFragment.this.getContext().getResources().getDisplayMetrics().widthPixels;
                                        // resize(width, 0) keeps the aspect ratio at screen width,
                                        // and onlyScaleDown leaves smaller images alone. On a 1080
                                        // px screen a 2000 px image becomes 1080 px wide while an
                                        // 800 px one stays 800. Picasso's get() blocks, so it
                                        // belongs in doInBackground.
                                        radarImages.add(BitmapDescriptorFactory.fromBitmap(Picasso.get().load(urlList[i]).resize(deviceWidth, 0).onlyScaleDown().get()));
                                    }
                                } catch (Exception e) {
                                    cancel(false);
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    return radarImages;
                } else {
                    ArrayList<BitmapDescriptor> radarImages = new ArrayList<>();
                    if (params != null) {
                        try {
                            if (!isCancelled() && getContext() != null) {
                                int deviceWidth = RadarImagesFragment.this.getContext().getResources().getDisplayMetrics().widthPixels;
                                // Static mode needs only the last URL, index COUNT_RADAR_IMAGES -
                                // 1 = 4.
                                radarImages.add(BitmapDescriptorFactory.fromBitmap(Picasso.get().load(urlList[COUNT_RADAR_IMAGES - 1]).resize(deviceWidth, 0).onlyScaleDown().get()));
                            }
                        } catch (Exception e) {
                            cancel(false);
                            e.printStackTrace();
                        }
                    }
                    return radarImages;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ArrayList<BitmapDescriptor> bitmapDescriptors) {
            try {
                if (progress.isShowing()) {
                    progress.dismiss();
                }

                radarImages = bitmapDescriptors;

                // An empty list, as when the fragment had no context during loading, leaves the
                // existing overlay in place.
                if (radarImages.size() > 0) {
                    if (groundOverlay != null) {
                        // Removed rather than updated because the new overlay is built with the
                        // new location's bounds.
                        groundOverlay.remove();
                        groundOverlay = null;
                    }

                    GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                            .image(radarImages.get(0))
                            .positionFromBounds(radarLocation.bounds);

                    groundOverlay = googleMap.addGroundOverlay(groundOverlayOptions);
                    groundOverlay.setBearing(0);
                    // Uses the field, which changeLocation reread from preferences before this
                    // task started.
                    groundOverlay.setTransparency(1 - transparency);

                    if (displayType == RadarPreferences.DisplayType.STATIC) {
                        // With a single image the index is 0, the same frame the overlay was
                        // created with.
                        activeImage = radarImages.size() - 1;
                        groundOverlay.setImage(radarImages.get(activeImage));

                        if (zamanTexts != null && zamanTexts.length > COUNT_RADAR_IMAGES - 1) {
                            imageTime.setText(zamanTexts[COUNT_RADAR_IMAGES - 1]);
                        }
                    } else {
                        // Starts the loop at the current activeImage, which keeps its earlier
                        // value rather than resetting to 0.
                        changeImages.run();
                    }
                }

                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(radarLocation.bounds, GoogleMapUtil.getPaddingLevel()));
                groundOverlay.setPositionFromBounds(radarLocation.bounds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled(ArrayList<BitmapDescriptor> result) {
            if (radarImages != null) {
                radarImages = null;
            }
        }
    }

    /**
     * Dispatches each broadcast action to the matching change method, first dismissing the
     * progress dialog whatever the action.
     */
    private class RadarPreferenceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            try {
                if (progress.isShowing()) {
                    progress.dismiss();
                }

                if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.INTENT_RADAR_DISPLAY_TYPE")) {
                    RadarImagesFragment.this.changeDisplayType();
                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.INTENT_RADAR_VISIBILITY_LEVEL")) {
                    RadarImagesFragment.this.changeTransparency();
                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.INTENT_RADAR_LOCATION")) {
                    RadarImagesFragment.this.changeLocation();
                } else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // On reconnect it reloads only if no load has started since the last loss or
                    // pause, clearing radarLocation to force changeLocation to download. Losing
                    // the network clears the flag so the next reconnect reloads.
                    if (NetworkUtil.checkNetwork(getContext())) {
                        if (!isImageTaskExecuted) {
                            radarLocation = null;
                            isImageTaskExecuted = true;
                            RadarImagesFragment.this.changeLocation();
                        }
                    } else {
                        isImageTaskExecuted = false;
                    }
                } else if (getContext() != null && action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.LEGEND_ACTION")) {
                    // Full-screen legend dialog with a transparent, undimmed background; its views
                    // are looked up only after setContentView has inflated the layout.
                    final Dialog dialog = new Dialog(getContext(), R.style.AppTheme);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        dialog.setContentView(R.layout.legend_layout);
                        dialog.show();

                        ImageView closeButton = dialog.findViewById(R.id.close_button);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        TextView infoText = dialog.findViewById(R.id.info_text);
                        infoText.setText(R.string.radar_info);

                        ImageView legendImage = dialog.findViewById(R.id.legend_image);
                        legendImage.setImageResource(R.drawable.radar);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
