/*
 * Shows radar imagery as a ground overlay on an embedded Google Map, either as a single newest
 * frame or as a looping five-frame animation, for a radar location picked from preferences or
 * nearest to the device. ImageLoadTask downloads the frames with Picasso off the main thread and
 * hands them to the overlay. loadTimestamps fetches the frame times separately and switches a
 * blurred error state on when the data is stale. RadarReceiver turns broadcasts into display-type,
 * opacity, location, connectivity and legend changes. The first load waits for onMapLoaded, and
 * the flags pendingReload, mapLoaded and receiverRegistered keep onResume, onPause and
 * connectivity events from repeating loads or registrations.
 */
package app.weather.fragments;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.squareup.picasso.RequestCreator;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.api.ApiClient;
import app.config.AppPreferences;
import app.util.NetworkUtils;
import tr.com.beldelin.meteoroloji.platform.model.RadarLocation;
import tr.com.beldelin.meteoroloji.platform.model.RadarPreferences;
import tr.com.beldelin.meteoroloji.view.util.GeoDateHelper;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.application.MeteorologyApplication;

/**
 * Registers itself as both map callbacks: onMapReady only configures the map, and onMapLoaded
 * starts the first data load.
 */
public class RadarImagesFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * The one overlay drawn on the map; it is null until a load returns at least one frame, and
     * each such load removes it and adds a new one.
     */
    private com.google.android.gms.maps.model.GroundOverlay overlay = null;
    private RadarLocation radarLocation;
    private String imageBaseUrl;
    private String timesBaseUrl;
    /**
     * URLs of the five frames, indexes 0 to 4; the static view only uses index 4, and both reload
     * paths rebuild all five before starting a task.
     */
    private String[] imageUrls = new String[5];
    /**
     * Frame times parsed from the timestamps response; readers check the length before using index
     * 4 or frameIndex.
     */
    private String[] frameTimes;
    private LinkedHashMap<String, RadarLocation> radarLocations;
    /**
     * Frames from the last finished load: up to five in dynamic mode, one in static mode; a
     * cancelled task sets it back to null.
     */
    private ArrayList<BitmapDescriptor> frames;
    /**
     * Index of the next frame the animation draws, wrapping from 4 back to 0.
     */
    private int frameIndex;
    private RadarPreferences.DisplayType displayType;
    /**
     * Last opacity applied from settings; the overlay's transparency is 1 minus this, so 0.7 gives
     * 0.3.
     */
    private float opacity;
    private Runnable animationRunnable;
    private Handler handler;
    private RadarReceiver receiver;
    private AppPreferences settings;
    private TextView imageTimeText;
    private ImageView blurView;
    private View errorContainer;
    private TextView errorTextView;

    private ProgressDialog progressDialog;
    private ImageLoadTask loadTask;
    /**
     * Guards against registering the receiver twice; onPause clears it so onResume registers
     * again.
     */
    private boolean receiverRegistered = false;
    /**
     * True while a load has been started or is left to onMapLoaded; while it is false and the map
     * is loaded, onResume or a connectivity broadcast may start a new load.
     */
    private boolean pendingReload = false;
    /**
     * Set only by onMapLoaded and cleared in onDestroy; onResume neither reloads nor registers
     * until it is true.
     */
    private boolean mapLoaded = false;

    private ImageView verticalLegendView;

    /**
     * Stores the code of the radar range nearest the device location in settings, then lets
     * applyLocation read it back; with no known location the stored range stays. Callers null
     * radarLocation first so applyLocation treats the same range as a change and reloads.
     */
    private void selectClosestLocation() {
        if (getActivity() != null) {
            MeteorologyApplication app = (MeteorologyApplication) getActivity().getApplication();
            if (app.getCurrentLocation() != null) {
                settings.setRadarRange(RadarPreferences.getClosestRadarRange(radarLocations,
                        app.getCurrentLocation()).code);
            }
        }

        applyLocation();
    }

    /**
     * Reacts to a display-type broadcast; when the old mode already left a full set of five
     * frames, it switches mode by reusing them instead of downloading.
     */
    private void onDisplayTypeChanged() {
        RadarPreferences.DisplayType newDisplayType = RadarPreferences.DisplayType.fromString(
                settings.getRadarDisplay());
        if (displayType != newDisplayType) {
            // Leaving the animated mode with all five frames: the loop stops and the newest frame,
            // index 4, stays on screen with its time.
            if (displayType == RadarPreferences.DisplayType.DYNAMIC
                    && frames != null && frames.size() == 5) {
                handler.removeCallbacks(animationRunnable);
                overlay.setImage(frames.get(frames.size() - 1));
                if (frameTimes != null && frameTimes.length > 4) {
                    imageTimeText.setText(frameTimes[4]);
                }

                displayType = newDisplayType;
                return;
            }

            // Five frames from an earlier animated load are still held, so animation restarts from
            // the current frameIndex without a download.
            if (displayType == RadarPreferences.DisplayType.STATIC && frames != null && frames.size() == 5) {
                displayType = newDisplayType;
                animationRunnable.run();
                return;
            }

            // Otherwise the held frames don't fit the new mode, for example a static load holds
            // only one, so any running task is cancelled and everything is fetched again.
            displayType = newDisplayType;
            // Cancel the pending loadTask job
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
            }

            // Reload
            for (int i = 0; i < 5; ++i) {
                imageUrls[i] = GeoDateHelper.formatUrl(imageBaseUrl,
                        radarLocation.radarType, radarLocation.code, i);
            }

            loadTimestamps();

            loadTask = new ImageLoadTask(newDisplayType, radarLocation);
            loadTask.execute(getContext());
        }
    }

    /**
     * Rereads display type and opacity, then looks up the stored range key in radarLocations. The
     * full reload (camera move, animation stop, task cancel, URL rebuild, timestamps and a new
     * task) runs only when the result differs from radarLocation.
     */
    private void applyLocation() {
        displayType = RadarPreferences.DisplayType.fromString(
                settings.getRadarDisplay());
        opacity = settings.getRadarTransparency();

        String rangeKey = settings.getRadarRange();
        RadarLocation newLocation = radarLocations.get(rangeKey);

        // Compares references, so nulling radarLocation beforehand always takes this branch.
        if (newLocation != radarLocation) {
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(newLocation.bounds,
                    GeoDateHelper.getDefaultLimit()));

            // Pause the animator
            handler.removeCallbacks(animationRunnable);

            // Must be stored before loadTimestamps, which builds its URL from radarLocation.
            radarLocation = newLocation;

            // Cancel the pending loadTask job
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
            }

            // Reload
            for (int i = 0; i < 5; ++i) {
                imageUrls[i] = GeoDateHelper.formatUrl(imageBaseUrl,
                        newLocation.radarType, newLocation.code, i);
            }

            loadTimestamps();

            loadTask = new ImageLoadTask(displayType, newLocation);
            loadTask.execute(getContext());
        }
    }

    /**
     * Applies a changed transparency setting to the overlay; without an overlay the stored opacity
     * is left as it was, and applyLocation rereads it before the next load.
     */
    private void updateOpacity() {
        float newOpacity = settings.getRadarTransparency();
        if (newOpacity != opacity) {
            if (overlay != null) {
                overlay.setTransparency(1.0f - newOpacity);
                opacity = newOpacity;
            }
        }
    }

    /**
     * Fetches the times file for the current radarLocation asynchronously; the callback parses it
     * into frameTimes and shows the blurred error state when GeoDateHelper.isDataStale reports
     * stale data, otherwise hides it.
     */
    private void loadTimestamps() {
        final String url = GeoDateHelper.formatUrl(timesBaseUrl,
                radarLocation.radarType, radarLocation.code, null);
        ApiClient.getService(getContext()).getUrl(url).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    // onDestroy nulls googleMap, so a response arriving after destruction is
                    // dropped here.
                    if (googleMap == null) {
                        return;
                    }
                    ResponseBody body = response.body();
                    if (body != null) {
                        frameTimes = GeoDateHelper.parseTimestamps(body.string());
                        boolean isFileStale = GeoDateHelper.isDataStale(frameTimes);
                        if (isFileStale) {
                            showErrorState();
                        } else {
                            hideErrorState();
                        }
                    }

                    // A static load that finished before the times arrived could not set its
                    // label, so it is filled from index 4 once they do.
                    if (displayType == RadarPreferences.DisplayType.STATIC && frames != null
                            && frameTimes != null && frameTimes.length > 4) {
                        imageTimeText.setText(frameTimes[4]);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable th) {
                th.printStackTrace();
            }
        });
    }

    /**
     * Binds the views and forwards the saved state to MapView, which needs each fragment lifecycle
     * call passed on, as onResume, onPause, onDestroy and onLowMemory do below.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = view.findViewById(R.id.radar_images_map_view);
        imageTimeText = view.findViewById(R.id.imageTimeRadar);
        blurView = view.findViewById(R.id.blur_view);
        errorContainer = view.findViewById(R.id.error_container);
        errorTextView = view.findViewById(R.id.error_text_view);
        verticalLegendView = view.findViewById(R.id.vertical_legend_radar);
        verticalLegendView.setScaleType(ImageView.ScaleType.FIT_XY);

        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);  // MapView hazır olduğunda onMapReady metodu çalışır.
        }
    }

    /**
     * Works inside the snapshot callback: the current map image is blurred into blurView with
     * radius 8 and sampling 2, and the error text, formatted with the radar location name,
     * replaces the time label.
     */
    public void showErrorState() {
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                blurView.setVisibility(View.VISIBLE);
                errorContainer.setVisibility(View.VISIBLE);

                jp.wasabeef.blurry.Blurry.Composer blurComposer = jp.wasabeef.blurry.Blurry.with(getContext());
                blurComposer.radius(8);
                blurComposer.sampling(2);
                blurComposer.from(bitmap).into(blurView);

                Spanned errorText;
                // Html.fromHtml with a flags argument exists from API 24; older devices use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    errorText = Html.fromHtml(getResources().getString(R.string.radar_error_text, radarLocation.name), 0);
                } else {
                    errorText = Html.fromHtml(getResources().getString(R.string.radar_error_text, radarLocation.name));
                }
                errorTextView.setText(errorText);
                imageTimeText.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Hides the blur and error views only if they are showing, but always makes the time label
     * visible again.
     */
    public void hideErrorState() {
        if (blurView.getVisibility() == View.VISIBLE) {
            blurView.setVisibility(View.GONE);
            errorContainer.setVisibility(View.GONE);
        }

        imageTimeText.setVisibility(View.VISIBLE);
    }


    /**
     * Configures the map and frames the bounds from GeoDateHelper.getTurkeyBounds() with
     * getDefaultLimit() padding; no radar data is loaded here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;

        // && binds tighter than ||: the location layer is on with granted fine-location permission
        // on API 23 and up, and always below 23, where permissions are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext() != null
                && androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.googleMap.setMyLocationEnabled(true);
        }

        this.googleMap.setIndoorEnabled(false);
        this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setTiltGesturesEnabled(false);

        // The first data load waits for this callback rather than for onMapReady.
        this.googleMap.setOnMapLoadedCallback(this);

        if (this.googleMap != null) {
            this.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(GeoDateHelper.getTurkeyBounds(),
                    GeoDateHelper.getDefaultLimit()));
        }
    }

    /**
     * Reads the URLs, radar locations and display settings, and builds the progress dialog and
     * animation loop; the map is not touched until its callbacks run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new AppPreferences(getContext());
        radarLocations = settings.getRadarCoordinates();
        receiver = new RadarReceiver();
        imageBaseUrl = settings.getRadarUrl();
        timesBaseUrl = settings.getRadarTimeUrl();

        // Starting true keeps the reload path in onResume from running before the first map callback onMapLoaded()
        // has done the initial load. onPause clears it, so the next onResume reloads.
        pendingReload = true;
        frameIndex = 0;
        displayType = RadarPreferences.DisplayType.fromString(
                settings.getRadarDisplay());
        opacity = settings.getRadarTransparency();

        progressDialog = new ProgressDialog(new ContextThemeWrapper(getContext(), R.style.PrimaryColorProgressBarTheme));
        progressDialog.setMessage(getResources().getString(R.string.download_image) + "...");
        progressDialog.setCancelable(false);
        // cancel(false) lets a running download finish but makes onCancelled run instead of
        // onPostExecute; the dynamic loop checks isCancelled before the next frame.
        progressDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadTask.cancel(false);
                    }
                }
        );
        handler = new Handler();
        // Each run posts the next run 1000 ms later before drawing, so the loop continues until
        // removeCallbacks; an exception is printed and the loop keeps going because the next run
        // is already posted.
        animationRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    handler.postDelayed(animationRunnable, 1000);
                    overlay.setImage(frames.get(frameIndex));
                    if (frameTimes != null && frameTimes.length > frameIndex) {
                        imageTimeText.setText(frameTimes[frameIndex]);
                    } else {
                        imageTimeText.setText("");
                    }
                    // Wraps at five frames: 4 becomes 0.
                    frameIndex = (frameIndex + 1) % 5;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_radar_images,
                container, false);
    }

    /**
     * Nulling googleMap makes a late timestamps response return early; removing the callbacks and
     * cancelling the task stop further drawing onto the destroyed map.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapLoaded = false;
        progressDialog = null;

        mapView.onDestroy();
        googleMap = null;
        if (handler != null) {
            handler.removeCallbacks(animationRunnable);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    // Map callback registered through googleMap.setOnMapLoadedCallback(this)
    @Override
    public void onMapLoaded() {
        // Online: nulling radarLocation forces selectClosestLocation to load even when the stored
        // range is unchanged.
        if (googleMap != null && getContext() != null) {
            if (NetworkUtils.isOnline(getContext())) {
                radarLocation = null;
                selectClosestLocation();
            } else {
                // Offline: clearing the flag lets a later connectivity broadcast or onResume do the
                // load.
                pendingReload = false;
            }

            // The flag keeps onMapLoaded() and onResume from registering the same receiver twice.
            if (!receiverRegistered && getActivity() != null) {
                getActivity().registerReceiver(receiver, new IntentFilter(
                        "tr.com.beldelin.meteoroloji.INTENT_RADAR_DISPLAY_TYPE"));
                getActivity().registerReceiver(receiver, new IntentFilter(
                        "tr.com.beldelin.meteoroloji.INTENT_RADAR_VISIBILITY_LEVEL"));
                getActivity().registerReceiver(receiver, new IntentFilter(
                        "tr.com.beldelin.meteoroloji.INTENT_RADAR_LOCATION"));
                getActivity().registerReceiver(receiver, new IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION));
                getActivity().registerReceiver(receiver, new IntentFilter(
                        "tr.com.beldelin.meteoroloji.LEGEND_ACTION"));
                getActivity().registerReceiver(receiver, new IntentFilter(
                        "tr.com.beldelin.meteoroloji.SERVICE_CHANGED"));

                receiverRegistered = true;
            }

            // Set last, so onResume starts reloading and registering only after this first pass.
            mapLoaded = true;
        }
    }

    /**
     * Clearing pendingReload here makes the next onResume with network reload; cancel(true)
     * interrupts a download in progress.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiverRegistered = false;
        pendingReload = false;
        mapView.onPause();

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Reload path when coming back online or after onPause cleared the flag. Settings and locations
        // are rebuilt if missing.
        if (!pendingReload && mapLoaded && NetworkUtils.isOnline(getContext())) {
            // Set before selectClosestLocation so a connectivity broadcast arriving meanwhile does
            // not start a second load.
            pendingReload = true;
            if (settings == null) {
                settings = new AppPreferences(getContext());
            }
            if (radarLocations == null) {
                radarLocations = settings.getRadarCoordinates();
            }

            // Nulled so applyLocation reloads even for an unchanged range.
            radarLocation = null;
            displayType = RadarPreferences.DisplayType.fromString(settings.getRadarDisplay());
            selectClosestLocation();
        }

        // mapLoaded is only set by onMapLoaded(), so before the first map callback registration is left to
        // onMapLoaded().
        if (!receiverRegistered && mapLoaded && getActivity() != null) {
            getActivity().registerReceiver(receiver, new IntentFilter(
                    "tr.com.beldelin.meteoroloji.INTENT_RADAR_IMAGE_TYPE"));
            getActivity().registerReceiver(receiver, new IntentFilter(
                    "tr.com.beldelin.meteoroloji.INTENT_RADAR_DISPLAY_TYPE"));
            getActivity().registerReceiver(receiver, new IntentFilter(
                    "tr.com.beldelin.meteoroloji.INTENT_RADAR_VISIBILITY_LEVEL"));
            getActivity().registerReceiver(receiver, new IntentFilter(
                    "tr.com.beldelin.meteoroloji.INTENT_RADAR_LOCATION"));
            getActivity().registerReceiver(receiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
            getActivity().registerReceiver(receiver, new IntentFilter(
                    "tr.com.beldelin.meteoroloji.SERVICE_CHANGED"));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.LEGEND_ACTION"));
            receiverRegistered = true;
        }
    }

    /**
     * Dispatches on the action, compared case-insensitively; any non-null action first closes a
     * showing progress dialog, and exceptions from the handlers are printed and dropped.
     */
    private class RadarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.INTENT_RADAR_DISPLAY_TYPE")) {
                    onDisplayTypeChanged();
                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.INTENT_RADAR_VISIBILITY_LEVEL")) {
                    updateOpacity();
                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.INTENT_RADAR_LOCATION")) {
                    applyLocation();
                } else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // A false result from NetworkUtils.showDialogIfOffline clears the flag; a true
                    // result starts a forced reload unless one is already pending.
                    if (!NetworkUtils.showDialogIfOffline(getContext())) {
                        // Reset the flag
                        pendingReload = false;
                    } else {
                        if (pendingReload) {
                            return;
                        }

                        // Same forced reload as in onMapLoaded(): null location, flag set, then reload.
                        radarLocation = null;
                        pendingReload = true;
                        applyLocation();
                    }
                } else if (getContext() != null && action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.LEGEND_ACTION")) {
                    // Full-screen legend dialog with a transparent background and no dimming; its
                    // child views are looked up after show.
                    final Dialog legendDialog = new Dialog(getContext(), R.style.AppTheme);
                    Window window = legendDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        window.getAttributes().windowAnimations = R.style.DialogAnimation;
                        legendDialog.setContentView(R.layout.legend_layout);
                        legendDialog.show();

                        ImageView closeButton = legendDialog.findViewById(R.id.close_button);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                legendDialog.dismiss();
                            }
                        });

                        TextView infoText = legendDialog.findViewById(R.id.info_text);
                        infoText.setText(R.string.radar_info);

                        ImageView legendImage = legendDialog.findViewById(R.id.legend_image);
                        legendImage.setImageResource(R.drawable.radar);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Keeps the display type and location it was created with, so later field changes don't alter
     * what it draws; the URLs are still read from the fragment's imageUrls.
     */
    private class ImageLoadTask extends AsyncTask<Context, Void, ArrayList<BitmapDescriptor>> {
        private RadarPreferences.DisplayType displayType;
        private RadarLocation radarLocation;

        private ImageLoadTask(RadarPreferences.DisplayType displayType, RadarLocation radarLocation) {
            this.displayType = displayType;
            this.radarLocation = radarLocation;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected ArrayList<BitmapDescriptor> doInBackground(Context... context) {
            // Cancellation before the start returns null, and then onCancelled runs instead of
            // onPostExecute.
            if (isCancelled()) {
                return null;
            }

            // Dynamic: downloads the five URLs in order with Picasso's blocking get, each resized
            // to screen width with height 0 to keep the aspect ratio and onlyScaleDown so smaller
            // images aren't enlarged.
            if (displayType == RadarPreferences.DisplayType.DYNAMIC) {
                ArrayList<BitmapDescriptor> images = new ArrayList<>();
                for (int i = 0; i < 5; ++i) {
                    if (isCancelled() || context == null) {
                        break;
                    }

                    try {
                        if (getContext() != null) {
                            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                            RequestCreator requester = com.squareup.picasso.Picasso.get().load(imageUrls[i]);
                            requester.resize(screenWidth, 0);
                            requester.onlyScaleDown();
                            images.add(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(requester.get()));
                        }
                    } catch (Exception ex) {
                        // A failed frame cancels softly; the next iteration sees isCancelled and
                        // stops, so onCancelled discards the partial list.
                        cancel(false);
                        ex.printStackTrace();
                    }

                }

                return images;
            } else {
                ArrayList<BitmapDescriptor> images = new ArrayList<>();
                if (!(context == null || isCancelled() || getContext() == null)) {
                    try {
                        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                        RequestCreator requester = com.squareup.picasso.Picasso.get().load(imageUrls[4]);
                        requester.resize(screenWidth, 0);
                        requester.onlyScaleDown();
                        images.add(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(requester.get()));
                    } catch (Exception ex) {
                        cancel(false);
                        ex.printStackTrace();
                    }
                }

                return images;
            }
        }

        /**
         * Dismisses the dialog only while this task is still loadTask, so a superseded task can't
         * hide the dialog shown by its replacement; clearing frames stops onDisplayTypeChanged
         * from reusing an incomplete set.
         */
        @Override
        protected void onCancelled(ArrayList<BitmapDescriptor> images) {
            if (loadTask == this && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (frames != null) {
                frames = null;
            }
        }

        /**
         * Replaces the overlay with a new one placed at this task's location bounds and shows the
         * result as a still frame or an animation, then animates the camera to those bounds.
         */
        @Override
        protected void onPostExecute(ArrayList<BitmapDescriptor> images) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // An empty list still replaces frames but keeps the existing overlay on screen.
                frames = images;
                if (frames.size() > 0) {
                    if (overlay != null) {
                        overlay.remove();
                        overlay = null;
                    }

                    com.google.android.gms.maps.model.GroundOverlayOptions options = new com.google.android.gms.maps.model.GroundOverlayOptions();
                    options.image(frames.get(0));
                    options.positionFromBounds(radarLocation.bounds);
                    overlay = googleMap.addGroundOverlay(options);
                    overlay.setBearing(0.0f);
                    overlay.setTransparency(1.0f - opacity);

                    if (displayType == RadarPreferences.DisplayType.STATIC) {
                        // For a one-frame static result this is 0, the frame from imageUrls[4],
                        // which is why its label reads frameTimes[4].
                        frameIndex = frames.size() - 1;
                        overlay.setImage(frames.get(frameIndex));
                        if (frameTimes != null && frameTimes.length > 4) {
                            imageTimeText.setText(frameTimes[4]);
                        }
                    } else {
                        // Starts the loop from the current frameIndex, which may not be 0 after an
                        // earlier animation.
                        animationRunnable.run();
                    }
                }

                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(radarLocation.bounds,
                        GeoDateHelper.getDefaultLimit()));
                overlay.setPositionFromBounds(radarLocation.bounds);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
