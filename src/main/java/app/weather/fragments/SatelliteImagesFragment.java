/*
 * Shows five satellite image frames as a map ground overlay, either looped once per second or as
 * one still frame, and reacts to broadcasts that change display mode, image type, transparency or
 * connectivity, or that open a legend. onMapReady sets up the map and registers onMapLoaded, which
 * starts the first load through applyImageType and registers the receiver. applyImageType and
 * applyDisplayType build the frame URLs, call fetchTimes for the labels and start one
 * ImageLoadTask per needed frame. Each task fills its overlays slot in the background, then
 * rebuilds the overlay on the main thread. Lifecycle methods stop the loop and cancel the batch.
 */
package app.weather.fragments;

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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiClient;
import app.config.AppPreferences;
import app.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tr.com.beldelin.meteoroloji.platform.model.RadarLocation;
import tr.com.beldelin.meteoroloji.platform.model.SatellitePreferences;
import tr.com.beldelin.meteoroloji.view.util.GeoDateHelper;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Registered as both the async map callback and the map-loaded callback; onMapReady always runs
 * first because it is what installs the onMapLoaded callback.
 */
public class SatelliteImagesFragment extends Fragment implements com.google.android.gms.maps.OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    // <editor-fold defaultstate="collapsed" desc="private data members">

    private int loadedCount = 0;
    /**
     * Index of the frame the animation loop shows next, kept in 0..4 by the modulo in
     * animationRunnable and reset to 0 when a full dynamic batch finishes.
     */
    private int frameIndex;
    /**
     * Last transparency preference applied; the overlay gets 1 - opacity, so a stored 0.7 gives an
     * overlay transparency of 0.3.
     */
    private float opacity;
    /**
     * True while the loop is scheduled; while it is true, finishing tasks leave the overlay image
     * and time text to the loop.
     */
    private boolean animating = false;
    /**
     * Cleared on pause and when the network is seen as lost; while false, onResume and the
     * connectivity branch of the receiver force a full reload.
     */
    private boolean connected = false;
    /**
     * Set once onMapLoaded() has completed; onResume re-registers receivers only when it is true. Cleared in onDestroy.
     */
    private boolean mapLoaded = false;
    /**
     * Keeps the single receiver instance from being registered again before onPause clears this
     * flag.
     */
    private boolean receiversRegistered = false;

    private GoogleMap map;
    private MapView mapView;
    private ImageView verticalLegend;
    private AppPreferences preferences;
    private ProgressDialog progressDialog;
    /**
     * The one ground overlay on the map; each finished ImageLoadTask removes it and adds a
     * replacement.
     */
    private com.google.android.gms.maps.model.GroundOverlay overlay = null;
    /**
     * One slot per frame index; a slot is set to null when its load task is cancelled.
     */
    private BitmapDescriptor[] overlays;
    /**
     * One URL per frame, built by GeoDateHelper.formatUrl with indices 0 to 4 and rewritten before
     * every batch.
     */
    private String[] imageUrls = new String[5];
    private String imageUrlBase;
    private String timesUrl;
    /**
     * Labels parsed from the times response; index i labels frame i. Readers check the length
     * first because the response arrives asynchronously and may be absent.
     */
    private String[] timeLabels;

    private Runnable animationRunnable;
    private Handler handler;
    /**
     * Most recently started task; after a five-task batch this is the task for frame 4, which
     * onCancelled uses to decide whether to close the progress dialog.
     */
    private ImageLoadTask loadTask;
    /**
     * Every task started since the last cancelBatch; finished tasks stay here until the next
     * cancel, where cancelling them has no effect.
     */
    private final List<ImageLoadTask> batchTasks = new ArrayList<>();
    private SatelliteReceiver receiver;
    /**
     * Null means no image type has been applied; callers set it to null to make applyImageType
     * reload even when the preference is unchanged.
     */
    private SatellitePreferences.ImageType imageType;
    private SatellitePreferences.DisplayType displayType;
    private TextView timeText;

    // </editor-fold>

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_satellite_images, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapView = (MapView) view.findViewById(R.id.satellite_images_map_view);
        verticalLegend = (ImageView) view.findViewById(R.id.vertical_legend);
        timeText = (TextView) view.findViewById(R.id.imageTimeSatellite);

        // If the layout has no map view, no map callbacks run and nothing is loaded.
        if (mapView != null) {
            // MapView needs its lifecycle forwarded; onResume, onPause, onLowMemory and
            // onDestroyView pass the matching calls on below.
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Turns on the my-location layer when fine location is granted on API 23 and above, and
        // always below API 23, where permissions are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            map.setMyLocationEnabled(true);
        }
        map.setIndoorEnabled(false);
        map.getUiSettings().setIndoorLevelPickerEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.setOnMapLoadedCallback(this);

        if (map != null) {
            // Frames the camera on the bounds from GeoDateHelper; onMapLoaded repeats the same
            // move once the map has finished loading.
            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(GeoDateHelper.getTurkeyBounds(), GeoDateHelper.getDefaultLimit()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new AppPreferences(getContext());
        receiver = new SatelliteReceiver();
        imageUrlBase = preferences.getUyduMobileUrl();
        timesUrl = preferences.getUyduTimeUrl();
        connected= true;
        frameIndex = 0;
        // Built once here and shown by each load; with setCancelable(false), the negative button
        // is the only way for the user to close it.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(getContext(), R.style.PrimaryColorProgressBarTheme));
        progressDialog.setMessage(getResources().getString(R.string.download_image) + "...");
        progressDialog.setCancelable(false);
        progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every task of the current batch is cancelled.
                cancelBatch(false);
            }
        });
        // Five slots, one per frame index used by the tasks and by the loop.
        overlays = new BitmapDescriptor[5];
        imageType = null;
        displayType = SatellitePreferences.DisplayType.fromString(preferences.getSatelliteDisplay());
        opacity = preferences.getSatelliteTransparency();
        // Created on the thread running onCreate, the main thread, so the loop's overlay and text
        // updates run on the UI thread.
        handler = new Handler();
        // One animation step: shows overlays[frameIndex] with its label, advances the index and
        // reschedules itself after 1000 ms. With frameIndex 4 it shows frame 4 and sets the index
        // to 0, so the order wraps 0,1,2,3,4,0. Any exception, such as a null overlay, is
        // swallowed before postDelayed, so the loop stops instead of crashing.
        animationRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    overlay.setImage(overlays[frameIndex]);

                    // Labels may not have arrived yet, so the text is hidden until they exist.
                    if (timeLabels != null && timeLabels.length > frameIndex) {
                        timeText.setText(timeLabels[frameIndex]);
                        timeText.setVisibility(View.VISIBLE);
                    } else {
                        timeText.setVisibility(View.INVISIBLE);
                    }

                    frameIndex = (frameIndex + 1) % 5;
                    handler.postDelayed(this, 1000);
                } catch (Exception e) {
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping these references makes a late task callback meet null fields; the catch in
        // onPostExecute absorbs that, and onCancelled checks progressDialog for null.
        map = null;
        mapView = null;
        verticalLegend = null;
        progressDialog = null;
        mapLoaded = false;

        // Cancels with interruption so that running Picasso downloads can be interrupted.
        if (loadTask != null) {
            cancelBatch(true);
            loadTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The map view goes with the fragment's view. A new view makes its own map, and onResume
        // reloads the frames and restarts the loop.
        mapView.onDestroy();

        // Stops the loop before the view goes away; animating is cleared so that a later full
        // batch can start the loop again.
        if (handler != null) {
            handler.removeCallbacks(animationRunnable);
            animating = false;
        }

        if (loadTask != null) {
            cancelBatch(true);
        }
        loadTask = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    // Map callback registered in onMapReady(): loads the images and registers the receivers
    @Override
    public void onMapLoaded() {
        // The context may be gone if the fragment was detached while the map loaded.
        if (map != null && getContext() != null) {
            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(GeoDateHelper.getTurkeyBounds(), GeoDateHelper.getDefaultLimit()));
        } else {
            // Returning here leaves mapLoaded false, so onResume will not register the receivers
            // either.
            return;
        }

        if (NetworkUtils.isOnline(getContext())) {
            applyImageType();
        } else {
            // While offline, loading is left to onResume or to the connectivity broadcast.
            connected = false;
        }

        // One receiver serves all five actions; each registerReceiver call adds another filter for
        // the same instance.
        if (!receiversRegistered) {
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_DISPLAY_TYPE"));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_VISIBILITY_LEVEL"));
            getActivity().registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.LEGEND_ACTION"));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_IMAGE_TYPE"));
            receiversRegistered = true;
        }

        // Set only after registration, so onResume never registers before onMapLoaded has run.
        mapLoaded = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (receiversRegistered) {
            // A single unregisterReceiver call removes every filter registered for this receiver.
            getActivity().unregisterReceiver(receiver);
        }
        receiversRegistered = false;
        // Makes onResume check the network again and reload everything.
        connected = false;
        mapView.onPause();
        // Closes a dialog that a load may have left showing.
        progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        // connected is false after onPause or after starting offline, so being online here triggers a
        // full reload.
        if (!connected) {
            if (NetworkUtils.isOnline(getContext())) {
                connected = true;

                if (preferences == null) {
                    preferences = new AppPreferences(getContext());
                }
                // Nulling imageType makes applyImageType reload even though the stored type is
                // unchanged.
                imageType = null;
                displayType = SatellitePreferences.DisplayType.fromString(preferences.getSatelliteDisplay());
                applyImageType();
            }
        }

        // Receivers are re-registered here only after onMapLoaded() has completed at least once.
        if (!receiversRegistered && mapLoaded) {
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_DISPLAY_TYPE"));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_VISIBILITY_LEVEL"));
            getActivity().registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.LEGEND_ACTION"));
            getActivity().registerReceiver(receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_IMAGE_TYPE"));
            receiversRegistered = true;
        }
    }

    /**
     * Cancels every task in the batch and empties the list. Teardown and reloads pass true, so
     * running downloads may be interrupted. The dialog's button passes false, so a running task
     * finishes its download, sees isCancelled, skips storing and ends in onCancelled.
     */
    private void cancelBatch(boolean mayInterrupt) {
        for (ImageLoadTask task : batchTasks) {
            task.cancel(mayInterrupt);
        }
        batchTasks.clear();
    }

    /**
     * Applies a changed display-mode preference in one of three ways. Leaving DYNAMIC with all
     * five frames loaded stops the loop and freezes on frame 4. Leaving STATIC with all five
     * loaded starts the loop from the current frameIndex without downloading. Otherwise, for
     * example a STATIC view where only frame 4 was fetched (loadedCount 1), every frame is
     * downloaded again.
     */
    private void applyDisplayType() {
        SatellitePreferences.DisplayType displayType = SatellitePreferences.DisplayType.fromString(preferences.getSatelliteDisplay());

        // An unchanged mode needs no work.
        if (this.displayType != displayType) {
            if (this.displayType == SatellitePreferences.DisplayType.DYNAMIC && loadedCount == 5) {
                animating = false;
                handler.removeCallbacks(animationRunnable);
                overlay.setImage(overlays[4]);

                if (timeLabels != null && timeLabels.length > 4) {
                    timeText.setText(timeLabels[4]);
                    timeText.setVisibility(View.VISIBLE);
                }

                this.displayType = displayType;
            } else if (this.displayType == SatellitePreferences.DisplayType.STATIC && loadedCount == 5) {
                this.displayType = displayType;
                // Runs the first step directly; the step reschedules itself.
                animationRunnable.run();
            } else {
                this.displayType = displayType;

                if (loadTask != null && !loadTask.isCancelled()) {
                    cancelBatch(true);
                }

                for (int i = 0; i < 5; ++i) {
                    imageUrls[i] = GeoDateHelper.formatUrl(imageUrlBase, imageType.getUrlIndicator(), null, i);
                }

                fetchTimes();
                progressDialog.show();
                // Reset before the tasks start, so each successful task counts up from 0 toward 5.
                loadedCount = 0;

                // All five frames are fetched whatever the new mode is, and each task carries the
                // new mode.
                for (int i = 0; i < 5; ++i) {
                    // Each iteration overwrites loadTask, so after the loop it references only the
                    // task for frame 4; batchTasks keeps all five.
                    loadTask = new ImageLoadTask(displayType, i);
                    batchTasks.add(loadTask);
                    loadTask.execute(getContext());
                }
            }
        }
    }

    /**
     * Reads image type, display mode and opacity from preferences, and reloads only when the type
     * changed or imageType is null. A reload hides the overlay, stops the loop, cancels the batch,
     * swaps the legend, rebuilds the URLs and fetches labels. It then starts five tasks in DYNAMIC
     * mode or a single task for frame 4 otherwise.
     */
    private void applyImageType() {
        SatellitePreferences.ImageType imageType = SatellitePreferences.ImageType.fromUrl(preferences.getSatelliteType());
        this.displayType = SatellitePreferences.DisplayType.fromString(preferences.getSatelliteDisplay());
        this.opacity = preferences.getSatelliteTransparency();

        if (this.imageType == null || imageType != this.imageType) {
            progressDialog.show();

            // Hidden so the old type's image is not shown while the new frames download;
            // onPostExecute shows it again.
            if (overlay != null && overlay.isVisible()) {
                overlay.setVisible(false);
            }

            animating = false;
            handler.removeCallbacks(animationRunnable);
            cancelBatch(true);
            this.imageType = imageType;
            updateLegendImage(imageType);
            loadedCount = 0;

            for (int i = 0; i < 5; ++i) {
                imageUrls[i] = GeoDateHelper.formatUrl(imageUrlBase, this.imageType.getUrlIndicator(), null, i);
            }

            fetchTimes();

            if (this.displayType == SatellitePreferences.DisplayType.DYNAMIC) {
                for (int i = 0; i < 5; ++i) {
                    loadTask = new ImageLoadTask(displayType, i);
                    batchTasks.add(loadTask);
                    loadTask.execute(getContext());
                }
            } else {
                // STATIC needs only frame 4, so loadedCount reaches at most 1 and this batch never
                // starts the loop.
                loadTask = new ImageLoadTask(displayType, 4);
                batchTasks.add(loadTask);
                loadTask.execute(getContext());
            }
        }
    }

    /**
     * Applies a changed transparency preference to the current overlay; transparency is the
     * inverse, so an opacity of 1.0 gives a fully opaque overlay.
     */
    private void updateOpacity() {
        float opacity = preferences.getSatelliteTransparency();
        if (opacity != this.opacity) {
            if (overlay != null) {
                overlay.setTransparency(1.0f - opacity);
                this.opacity = opacity;
            }
        }
    }

    /**
     * Requests the time labels for the current imageType through the ApiClient service. Retrofit
     * delivers callbacks on the Android main thread, so timeText can be updated there. Labels may
     * arrive before or after the frames, so both this callback and the tasks read timeLabels.
     */
    private void fetchTimes() {
        String url = GeoDateHelper.formatUrl(timesUrl, imageType.getUrlIndicator(), null, null);
        ApiClient.getService(getContext()).getUrl(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();

                    if (body != null) {
                        // A null body leaves the previous labels in place.
                        timeLabels = GeoDateHelper.parseDashedTimestamps(body.string());
                    }

                    // STATIC shows only frame 4, so its label is displayed here; in DYNAMIC mode
                    // the loop sets the label for each frame.
                    if (displayType == SatellitePreferences.DisplayType.STATIC
                            && timeLabels != null && timeLabels.length > 4) {
                        timeText.setText(timeLabels[4]);
                        timeText.setVisibility(View.VISIBLE);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure leaves timeLabels as it was; frames still show, and the loop hides the
                // text if no labels exist.
                t.printStackTrace();
            }
        });
    }

    /**
     * Chooses the legend strip for the type; any type other than COLORED or INFRARED gets the
     * third drawable.
     */
    private void updateLegendImage(SatellitePreferences.ImageType imageType) {
        verticalLegend.setScaleType(ImageView.ScaleType.FIT_XY);

        if (imageType == SatellitePreferences.ImageType.COLORED) {
            verticalLegend.setImageResource(R.drawable.uydu_renklendirilmis_yatay);
        } else if (imageType == SatellitePreferences.ImageType.INFRARED) {
            verticalLegend.setImageResource(R.drawable.uydu_kizilotesi_yatay);
        } else {
            verticalLegend.setImageResource(R.drawable.uydu_gorunur_yatay);
        }
    }

    /**
     * Loads one frame: doInBackground downloads the URL at imageIndex and stores it as a
     * BitmapDescriptor in overlays, and onPostExecute rebuilds the overlay on the main thread. The
     * Context argument is only checked for null.
     */
    private class ImageLoadTask extends AsyncTask<Context, Void, Void> {
        // <editor-fold defaultstate="collapsed" desc="private data members">

        private SatellitePreferences.DisplayType displayType;
        /**
         * Frame slot 0..4 in both imageUrls and overlays.
         */
        private int imageIndex;

        // </editor-fold>

        private ImageLoadTask(SatellitePreferences.DisplayType displayType, int imageIndex) {
            this.displayType = displayType;
            this.imageIndex = imageIndex;
        }

        @Override
        protected Void doInBackground(Context... params) {
            if (!isCancelled() && params != null) {
                try {
                    // Picasso's synchronous get() blocks, which is why it runs on the background
                    // thread.
                    Bitmap bitmap = Picasso.get().load(imageUrls[imageIndex]).get();

                    // A cancel during the download skips the store and the count; the task then
                    // ends in onCancelled.
                    if (isCancelled()) {
                        return null;
                    }

                    // overlays is checked for null; a fresh five-slot array is made so this frame
                    // can still be stored.
                    if (overlays != null) {
                        overlays[imageIndex] = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
                    } else {
                        overlays = new BitmapDescriptor[5];
                        overlays[imageIndex] = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
                    }

                    // Counts only successful loads, so a batch in which a frame fails never
                    // reaches 5.
                    loadedCount += 1;
                } catch (Exception e) {
                    // Cancelling sends the task to onCancelled instead of onPostExecute, and
                    // onCancelled clears only this task's slot.
                    cancel(false);
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            if (overlays != null) {
                overlays[imageIndex] = null;
            }
            // Only the most recently started task closes the dialog, so earlier cancelled tasks of
            // a batch leave it up.
            if (loadTask == this && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try{

            // Each finished task replaces the overlay rather than updating it.
            if (overlay != null) {
                overlay.remove();
                overlay = null;
            }

            // Bounds and center come from preferences; the overlay is created hidden and is shown
            // only when the mode allows it.
            RadarLocation location = preferences.getUyduCoordinates();
            GroundOverlayOptions overlayOptions = new GroundOverlayOptions();

            overlayOptions.image(overlays[imageIndex]);
            overlayOptions.positionFromBounds(location.bounds);
            overlay = map.addGroundOverlay(overlayOptions);
            overlay.setVisible(false);
            overlay.setBearing(0);
            overlay.setPosition(location.center);
            overlay.setTransparency(1.f - opacity);

            if (!animating && overlays != null && overlays[imageIndex] != null) {
                overlay.setImage(overlays[imageIndex]);
            }

            if(!animating && timeLabels != null && timeLabels.length > imageIndex && timeLabels[imageIndex] != null) {
                timeText.setText(timeLabels[imageIndex]);
            }

            // The first finished frame closes the dialog, even while other frames are still
            // loading.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // In DYNAMIC mode the fifth successful task sees loadedCount 5, resets frameIndex to 0
            // and starts the loop; the first four only replace the hidden overlay.
            if (displayType != SatellitePreferences.DisplayType.STATIC && loadedCount == 5 && !animating) {
                frameIndex = 0;
                animating = true;
                animationRunnable.run();
            }

            // STATIC shows the overlay at once; DYNAMIC shows it only after all five frames, so a
            // partial batch stays hidden.
            if (!overlay.isVisible() && (displayType == SatellitePreferences.DisplayType.STATIC || loadedCount == 5)) {
                timeText.setVisibility(View.VISIBLE);
                overlay.setVisible(true);
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the five actions registered in onMapLoaded and onResume; broadcasts are delivered on
     * the main thread.
     */
    private class SatelliteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            try {
                // Any broadcast first closes the progress dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Action names are compared ignoring case.
                if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_DISPLAY_TYPE")) {
                    applyDisplayType();
                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_VISIBILITY_LEVEL")) {
                    updateOpacity();
                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_IMAGE_TYPE")) {
                    applyImageType();
                } else if (action.equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
                    // A true result from NetworkUtils.showDialogIfOffline reloads once after a
                    // period marked offline; a false result marks the fragment offline.
                    if (NetworkUtils.showDialogIfOffline(getContext())) {
                        if (!connected) {
                            imageType = null;
                            connected = true;
                            applyImageType();
                        }
                    } else  {
                        connected = false;
                    }
                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.LEGEND_ACTION")) {
                    //Sets the Dialog to full screen (Because by default, the dialog doesn't occupy the whole screen)
                    final Dialog legendDialog = new Dialog(getContext(), R.style.AppTheme);

                    // The dialog is set up and shown only when it has a window.
                    if (legendDialog.getWindow()!= null) {
                        legendDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        legendDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        legendDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        legendDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                        legendDialog.setContentView(R.layout.legend_layout);
                        legendDialog.show();

                        ImageView closeButton = legendDialog.findViewById(R.id.close_button);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                legendDialog.dismiss();
                            }
                        });

                        TextView text = legendDialog.findViewById(R.id.info_text);
                        text.setText(R.string.satellite_info);

                        ImageView legend = legendDialog.findViewById(R.id.legend_image);

                        // Full-size legend for imageType, using the same three-way choice as
                        // updateLegendImage.
                        if (imageType == SatellitePreferences.ImageType.COLORED) {
                            legend.setImageResource(R.drawable.uydu_renklendirilmis);
                        } else if (imageType == SatellitePreferences.ImageType.INFRARED){
                            legend.setImageResource(R.drawable.uydu_kizilotesi);
                        } else {
                            legend.setImageResource(R.drawable.uydu_gorunur);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
