/*
 * Shows a short loop of satellite image frames as a ground overlay on a Google map, with a time
 * caption and a legend strip. When the map first loads, onMapLoaded calls changeImageType. It
 * reads the saved preferences, builds five frame URLs, fetches the time texts and starts one
 * background download per needed frame. Each finished download rebuilds the overlay. Once all five
 * frames exist in dynamic mode, a Handler ticker cycles them every second. A broadcast receiver,
 * registered while the fragment is resumed, applies display type, transparency, connectivity and
 * legend changes. onPause marks the images as stale so the next onResume reloads them.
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
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.data.DataManager;
import tr.com.beldelin.meteoroloji.platform.model.RadarLocation;
import tr.com.beldelin.meteoroloji.platform.model.SatellitePreferences;
import tr.com.beldelin.meteoroloji.platform.model.SatellitePreferences.DisplayType;
import tr.com.beldelin.meteoroloji.platform.model.SatellitePreferences.ImageType;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.util.NetworkUtil;
import tr.com.beldelin.meteoroloji.view.util.GoogleMapUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class SatelliteImagesFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    /**
     * Number of frames in one batch; URL, bitmap and time-text indices all run from 0 to 4.
     */
    private static final int COUNT_SATELLITE_IMAGES = 5;
    /**
     * Delay in milliseconds between two frames of the animation.
     */
    private static final int IMAGE_SWITCH_DELAY = 1000;

    private MapView mMapView;
    private GroundOverlay groundOverlay = null;
    private String satelliteImagesFormatter;
    private String satelliteZamanFormatter;
    /**
     * URL for each frame index, rebuilt whenever a new batch starts.
     */
    private String[] urlList;
    /**
     * Time caption per frame, filled asynchronously by downloadZamanText, so it may be null or
     * shorter than the frame count when read.
     */
    private String[] zamanTexts;
    /**
     * Downloaded frames by index; a slot stays null until its task stores a bitmap, and a
     * cancelled task resets its slot to null.
     */
    private BitmapDescriptor[] satelliteImages;
    private ImageType imageType;
    private DisplayType displayType;
    /**
     * Index of the next frame the ticker shows, kept in the range 0 to 4 by the modulo in the
     * ticker.
     */
    private int activeImage;
    /**
     * Stored preference value; the overlay receives 1 minus it, so a value of 0.8 gives an overlay
     * transparency of 0.2.
     */
    private float transparency;
    private ProgressDialog progress;
    private TextView imageTime;
    private ImageView legendView;
    private Runnable changeImages;
    private Handler timerHandler;
    private DataManager dataManager;
    private DownloadSatelliteImages imageTask;
    /**
     * Every task of the current batch, so cancelBatch can stop all of them, not just the one held
     * in imageTask.
     */
    private final List<DownloadSatelliteImages> batchTasks = new ArrayList<>();
    private SatellitePreferenceBroadcastReceiver receiver;
    private GoogleMap googleMap;
    /**
     * Guards registration, so one unregister call in onPause matches the registrations made in
     * onResume or onMapLoaded.
     */
    private boolean isReceiverRegistered = false;
    /**
     * True while the ticker owns the overlay image and caption; finishing downloads then leave
     * both alone.
     */
    private boolean isStartedRunning = false;
    /**
     * False means a reload is owed. onPause and lost connectivity set it, and onResume or a
     * reconnect broadcast then reloads.
     */
    private boolean isImageTaskExecuted = false;
    private boolean isMapLoaded = false;
    /**
     * Count of successful downloads in the current batch; the value 5 means every frame is ready.
     */
    private int loadedImages = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = new DataManager(getContext());
        this.receiver = new SatellitePreferenceBroadcastReceiver();

        satelliteImagesFormatter = dataManager.satelliteUrlFormat();
        satelliteZamanFormatter = dataManager.satelliteZamanUrlFormat();
        urlList = new String[COUNT_SATELLITE_IMAGES];
        // Set true so the first onResume does not start a download before the map exists;
        // onMapLoaded starts the first batch instead.
        isImageTaskExecuted = true;
        activeImage = 0;
        // progress dialog text
        progress = new ProgressDialog(new ContextThemeWrapper(getContext(), R.style.PrimaryColorProgressBarTheme));
        progress.setMessage(getResources().getString(R.string.download_image) + "...");
        // Not cancelable by back press; the negative button is the only way to stop the downloads
        // from the dialog.
        progress.setCancelable(false);
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancels every task of the current batch, without interrupting.
                        cancelBatch(false);
                    }
                });

        satelliteImages = new BitmapDescriptor[COUNT_SATELLITE_IMAGES];
        imageType = null;

        displayType = DisplayType.fromString(dataManager.satelliteDisplayPreference());

        transparency = dataManager.satelliteTransparencyPreference();

        //This is used to run the ground overlay image animation
        timerHandler = new Handler();
        // Each run shows frame activeImage and its caption, advances the index, then reposts
        // itself, so the loop lasts until removeCallbacks is called.
        changeImages = new Runnable() {

            @Override
            public void run() {
                try {
                    groundOverlay.setImage(satelliteImages[activeImage]);
                    // Time texts may not have arrived yet; the caption is blanked instead of
                    // showing a stale or missing entry.
                    if (zamanTexts != null && zamanTexts.length > activeImage) {
                        imageTime.setText(zamanTexts[activeImage]);
                    } else {
                        imageTime.setText("");
                    }
                    // Wraps after the last frame: with activeImage 4 the next index is (4 + 1) % 5
                    // = 0.
                    activeImage = (activeImage + 1) % COUNT_SATELLITE_IMAGES;
                    timerHandler.postDelayed(changeImages, IMAGE_SWITCH_DELAY);
                } catch (Exception e) {
                }
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_satellite_images, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMapView = view.findViewById(R.id.satellite_images_map_view);
        legendView = view.findViewById(R.id.vertical_legend);
        imageTime = view.findViewById(R.id.imageTimeSatellite);

        if (mMapView != null) {
            // MapView requires its lifecycle calls forwarded. getMapAsync later calls onMapReady
            // on this fragment.
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mMapView.onResume();


        // A reload runs only when onPause marked the images stale and the network is up. Clearing
        // imageType forces changeImageType to treat the type as new.
        if (!isImageTaskExecuted) {
            if (NetworkUtil.isNetworkConnected(getContext())) {
                isImageTaskExecuted = true;
                if (dataManager == null) {
                    dataManager = new DataManager(getContext());
                }
                imageType = null;
                displayType = DisplayType.fromString(dataManager.satelliteDisplayPreference());
                changeImageType();
            }
        }
        // Registration waits until the map has loaded, because the receiver's handlers use the
        // overlay and map. Before that, onMapLoaded registers it.
        if (!isReceiverRegistered && isMapLoaded) {
            this.getActivity().registerReceiver(this.receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_DISPLAY_TYPE"));
            this.getActivity().registerReceiver(this.receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_VISIBILITY_LEVEL"));
            this.getActivity().registerReceiver(this.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            this.getActivity().registerReceiver(this.receiver, new IntentFilter("tr.com.beldelin.meteoroloji.LEGEND_ACTION"));
            isReceiverRegistered = true;
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The map view goes with the fragment's view. A new view makes its own map, and onResume
        // reloads the images and the ticker.
        mMapView.onDestroy();

        //Disable the image ticker thread
        if (timerHandler != null) {
            // Stops the pending frame switch so the ticker cannot touch the overlay after the
            // fragment's view is destroyed.
            timerHandler.removeCallbacks(changeImages);
            // Cleared so that a later batch finishing in onPostExecute can start the ticker again.
            isStartedRunning = false;
        }

        //Remove image loading
        if (imageTask != null) {
            // Interrupts the running downloads because the view that would show them is gone.
            cancelBatch(true);
        }

        imageTask = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isReceiverRegistered) {
            this.getActivity().unregisterReceiver(this.receiver);
        }
        isReceiverRegistered = false;
        // Marks the images stale so the next onResume downloads a fresh batch.
        isImageTaskExecuted = false;
        mMapView.onPause();
        // Dismissed so the blocking dialog is not left on screen while the fragment is paused.
        progress.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        googleMap = null;
        mMapView = null;
        legendView = null;
        progress = null;
        // Cleared so onResume will not register the receiver until a new map has loaded.
        isMapLoaded = false;

        //Remove image loading
        if (imageTask != null) {
            cancelBatch(true);
            imageTask = null;
        }
    }

    /**
     * AsyncTask.cancel has no effect on a task that has already finished. With mayInterrupt true,
     * a download blocked in doInBackground is also interrupted. The list is emptied so the next
     * batch starts fresh.
     */
    private void cancelBatch(boolean mayInterrupt) {
        for (DownloadSatelliteImages task : batchTasks) {
            task.cancel(mayInterrupt);
        }
        batchTasks.clear();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The location layer is enabled when fine location is granted on Android 6.0 and later, or
        // always below 6.0, where that permission is granted at install time.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.googleMap.setMyLocationEnabled(true);
        }
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
        // onMapLoaded repeats the camera move and starts the first downloads once the map has
        // rendered.
        this.googleMap.setOnMapLoadedCallback(this);
        if (this.googleMap != null) {
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(GoogleMapUtil.getTurkeyBounds(), GoogleMapUtil.getPaddingLevel()));
        }

    }

    @Override
    public void onMapLoaded() {
        if (googleMap != null && getContext() != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(GoogleMapUtil.getTurkeyBounds(), GoogleMapUtil.getPaddingLevel()));

            if (NetworkUtil.isNetworkConnected(getContext())) {
                // Without a network, nothing is downloaded and the images are marked stale, so a
                // later connectivity broadcast or onResume can load them.
                changeImageType();
            } else {
                isImageTaskExecuted = false;
            }
            if (!isReceiverRegistered) {
                this.getActivity().registerReceiver(this.receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_DISPLAY_TYPE"));
                this.getActivity().registerReceiver(this.receiver, new IntentFilter("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_VISIBILITY_LEVEL"));
                this.getActivity().registerReceiver(this.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                this.getActivity().registerReceiver(this.receiver, new IntentFilter("tr.com.beldelin.meteoroloji.LEGEND_ACTION"));
                isReceiverRegistered = true;
            }
            isMapLoaded = true;
        }
    }

    private void changeImageType() {

        ImageType tmpType = ImageType.fromUrl(dataManager.satelliteTypePreference());
        displayType = DisplayType.fromString(dataManager.satelliteDisplayPreference());
        transparency = dataManager.satelliteTransparencyPreference();

        // A new batch starts only when the stored image type differs from the shown one. Callers
        // that want a forced reload clear imageType first.
        if (this.imageType == null || tmpType != this.imageType) {
            progress.show();

            //Close previous image load
            if (this.groundOverlay != null && this.groundOverlay.isVisible()) {
                this.groundOverlay.setVisible(false);
            }

            //Disable the periodic image ticker thread
            isStartedRunning = false;
            timerHandler.removeCallbacks(changeImages);
            // Stops any downloads of the previous type, so their bitmaps cannot land in the new
            // batch's slots.
            cancelBatch(true);

            this.imageType = tmpType;

            //Set the legend according to preferred image type
            setLegendImage(tmpType);

            // Resetting the counter lets the ticker start only after all five frames of this batch
            // are stored.
            loadedImages = 0;
            for (int i = 0; i < COUNT_SATELLITE_IMAGES; i++) {
                urlList[i] = GoogleMapUtil.formatUrls(satelliteImagesFormatter, imageType.getUrlIndicator(), null, i);
            }
            // Time texts download in parallel with the frames; captions appear once both have
            // arrived.
            downloadZamanText();
            // Starts one task per frame. imageTask keeps only the last one; batchTasks keeps all.
            if (displayType == DisplayType.DYNAMIC) {
                for (int i = 0; i < COUNT_SATELLITE_IMAGES; i++) {
                    //New image types, re-download all
                    imageTask = new DownloadSatelliteImages(displayType, i);
                    batchTasks.add(imageTask);
                    imageTask.execute(getContext());
                }
            } else {
                //Only download one image, which is the lastly updated one!
                imageTask = new DownloadSatelliteImages(displayType, 4);
                batchTasks.add(imageTask);
                imageTask.execute(getContext());
            }
        }
    }

    private void changeDisplayType() {
        DisplayType tmpDisplayType = DisplayType.fromString(dataManager.satelliteDisplayPreference());
        if (displayType != tmpDisplayType) {

            // The switch is done in place only when all five frames are present. Otherwise the
            // else branch re-downloads the whole batch.
            if (displayType == SatellitePreferences.DisplayType.DYNAMIC && loadedImages == COUNT_SATELLITE_IMAGES) {
                //Display type is changing to static from dynamic

                //Disable the periodic ticker and set the image to the resource with last date index
                isStartedRunning = false;
                timerHandler.removeCallbacks(changeImages);
                // The ticker is stopped, and the overlay is pinned to the last frame and its
                // caption.
                groundOverlay.setImage(satelliteImages[COUNT_SATELLITE_IMAGES - 1]);
                if (zamanTexts != null && zamanTexts.length > COUNT_SATELLITE_IMAGES - 1) {
                    imageTime.setText(zamanTexts[COUNT_SATELLITE_IMAGES - 1]);
                }
                displayType = tmpDisplayType;

            } else if (displayType == SatellitePreferences.DisplayType.STATIC && loadedImages == COUNT_SATELLITE_IMAGES) {
                //Display type is changing to dynamic from static
                displayType = tmpDisplayType;

                //Start animation;
                changeImages.run();

            } else {
                //Some of the images are still to be downloaded
                displayType = tmpDisplayType;

                //Close other download processes
                if (imageTask != null && !imageTask.isCancelled()) {
                    cancelBatch(true);
                }

                // This branch downloads all five frames even when switching to static, so a later
                // switch back to dynamic can animate without another download.
                for (int i = 0; i < COUNT_SATELLITE_IMAGES; i++) {
                    urlList[i] = GoogleMapUtil.formatUrls(satelliteImagesFormatter, imageType.getUrlIndicator(), null, i);
                }

                downloadZamanText();
                progress.show();
                // Each task gets the new display type. When the fifth task finishes, onPostExecute
                // starts the ticker only if that type is not STATIC.
                loadedImages = 0;
                for (int i = 0; i < COUNT_SATELLITE_IMAGES; i++) {
                    //Re-download all
                    imageTask = new DownloadSatelliteImages(tmpDisplayType, i);
                    batchTasks.add(imageTask);
                    imageTask.execute(getContext());
                }
            }
        }
    }

    private void changeTransparency() {
        float tmpTransparency = dataManager.satelliteTransparencyPreference();
        // Nothing changes when the value is the same or no overlay exists yet. A later batch then
        // reads the preference again in changeImageType.
        if (tmpTransparency != this.transparency && groundOverlay != null) {
            this.groundOverlay.setTransparency(1.0f - tmpTransparency);
            this.transparency = tmpTransparency;
        }
    }

    private void setLegendImage(ImageType type) {
        legendView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Any type other than COLORED or INFRARED, including null, falls through to the last
        // drawable.
        if (type == ImageType.COLORED) {
            legendView.setImageResource(R.drawable.uydu_renklendirilmis_yatay);
        } else if (type == ImageType.INFRARED) {
            legendView.setImageResource(R.drawable.uydu_kizilotesi_yatay);
        } else {
            legendView.setImageResource(R.drawable.uydu_gorunur_yatay);
        }
    }

    private void downloadZamanText() {
        // The time file URL has no frame index, so one request returns the captions for the whole
        // batch.
        String timeUrl = GoogleMapUtil.formatUrls(satelliteZamanFormatter, imageType.getUrlIndicator(), null, null);
        Call<ResponseBody> s = RestClient.getClient(getContext()).downloadZamanFile(timeUrl);
        s.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // Entry i is the caption for frame i, matching the index used by the
                        // ticker and onPostExecute.
                        zamanTexts = GoogleMapUtil.formatSatelliteZaman(body.string());
                    }
                    // In static mode only the last frame is shown, so its caption is set here in
                    // case the frame arrived before the texts.
                    if (displayType == SatellitePreferences.DisplayType.STATIC
                            && zamanTexts != null && zamanTexts.length > COUNT_SATELLITE_IMAGES - 1) {
                        imageTime.setText(zamanTexts[COUNT_SATELLITE_IMAGES - 1]);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }


    /**
     * DownloadSatelliteImages loads the bitmap from the url.
     */
    private class DownloadSatelliteImages extends AsyncTask<Context, Void, Void> {

        /**
         * Shadows the fragment's displayType with the type in force when this task was created;
         * onPostExecute tests this copy.
         */
        private DisplayType displayType;
        private int imageIndex;

        private DownloadSatelliteImages(DisplayType displayType, int index) {
            this.displayType = displayType;
            this.imageIndex = index;
        }

        @Override
        protected Void doInBackground(Context... params) {
            if (!this.isCancelled() && params != null) {
                try {
                    // Picasso's get() blocks until the bitmap is fetched, which is allowed here
                    // because doInBackground runs off the main thread.
                    Bitmap bitmap = Picasso.get().load(urlList[imageIndex]).get();
                    // A task cancelled during the fetch stops here, so its bitmap is not stored in
                    // a slot that a newer batch may own.
                    if (isCancelled()) {
                        return null;
                    }
                    // The array is recreated if it is null, so the store below has a target.
                    if (satelliteImages != null) {
                        satelliteImages[imageIndex] = BitmapDescriptorFactory.fromBitmap(bitmap);

                    } else {
                        satelliteImages = new BitmapDescriptor[COUNT_SATELLITE_IMAGES];
                        satelliteImages[imageIndex] = BitmapDescriptorFactory.fromBitmap(bitmap);
                    }
                    // Counts only stored frames; a failed fetch goes to the catch and never
                    // reaches the count of 5.
                    loadedImages++;
                } catch (Exception e) {
                    // Marking the task cancelled makes onCancelled run instead of onPostExecute,
                    // which clears only this task's frame.
                    cancel(false);
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                //Close previous image load
                if (groundOverlay != null) {
                    // Each finishing task replaces the overlay with a new one showing its own
                    // frame. In a dynamic batch the overlay is rebuilt up to five times, and the
                    // last task to finish sets what shows until the ticker starts.
                    groundOverlay.remove();
                    groundOverlay = null;
                }

                RadarLocation coords = dataManager.uyduCoordinates();
                GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                        .image(satelliteImages[imageIndex])
                        .positionFromBounds(coords.bounds);

                groundOverlay = googleMap.addGroundOverlay(groundOverlayOptions);
                groundOverlay.setBearing(0.0f);
                groundOverlay.setPosition(coords.center);
                // Applies the inverse of the stored preference: a preference of 1.0 gives a fully
                // opaque overlay.
                groundOverlay.setTransparency(1.0f - transparency);
                if (!groundOverlay.isVisible()) {
                    groundOverlay.setVisible(true);
                }

                //Only while the animation is not running
                if (!isStartedRunning && satelliteImages != null && satelliteImages[imageIndex] != null) {
                    groundOverlay.setImage(satelliteImages[imageIndex]);
                }

                //Only while the animation is not running
                if (!isStartedRunning && zamanTexts != null && zamanTexts.length > imageIndex && zamanTexts[imageIndex] != null) {
                    imageTime.setText(zamanTexts[imageIndex]);
                }

                // The dialog closes as soon as the first frame arrives; the remaining downloads
                // continue in the background.
                if (progress.isShowing()) {
                    progress.dismiss();
                }

                // Example: in a dynamic batch the fifth finishing task sees loadedImages 5 and
                // starts the ticker at frame 0. A STATIC task never starts it.
                if (displayType != DisplayType.STATIC && loadedImages == COUNT_SATELLITE_IMAGES && !isStartedRunning) {
                    //Start image ticker
                    activeImage = 0;
                    isStartedRunning = true;
                    changeImages.run();

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onCancelled(Void aVoid) {
            // Clears only this task's frame.
            if (satelliteImages != null) {
                // Runs on the main thread instead of onPostExecute when the task was cancelled,
                // including a cancel from its own catch block.
                satelliteImages[imageIndex] = null;
            }
            // Only the most recently created task closes the dialog, so cancelled tasks of an old
            // batch do not hide the dialog of a newer one.
            if (imageTask == this && progress != null && progress.isShowing()) {
                progress.dismiss();
            }

        }
    }

    /**
     * Reacts to display type, transparency, connectivity and legend broadcasts.
     */
    private class SatellitePreferenceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            try {
                // Every broadcast first closes the download dialog, whichever action it carries.
                if (progress.isShowing()) {
                    progress.dismiss();
                }

                if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_DISPLAY_TYPE")) {
                    changeDisplayType();

                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_VISIBILITY_LEVEL")) {
                    changeTransparency();

                } else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // On reconnect, a reload runs once if one is owed. Clearing imageType makes
                    // changeImageType treat the type as new, and the flag blocks repeated reloads
                    // from further connectivity broadcasts.
                    if (NetworkUtil.checkNetwork(getContext())) {
                        if (!isImageTaskExecuted) {
                            imageType = null;
                            isImageTaskExecuted = true;
                            changeImageType();
                        }
                    } else {
                        isImageTaskExecuted = false;
                    }

                } else if (action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.LEGEND_ACTION")) {
                    // Opens a full-screen, undimmed popup. Its close button dismisses it, and it
                    // shows the info text and the legend for the current image type.
                    final Dialog dialog = new Dialog(getContext(), R.style.AppTheme);
                    if (dialog.getWindow() != null) {
                        // Transparent background for the popup
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        // Prevent dimming behind the dialog
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        dialog.setContentView(R.layout.legend_layout);
                        dialog.show();

                        // Close button
                        ImageView closeButton = dialog.findViewById(R.id.close_button);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        //Changing info text and color palette according to the selected image type
                        TextView infoText = dialog.findViewById(R.id.info_text);
                        infoText.setText(R.string.satellite_info);

                        ImageView legendView = dialog.findViewById(R.id.legend_image);


                        // Same type choice as setLegendImage, but with the popup's legend
                        // drawables; a null type also gets the last one.
                        if (imageType == ImageType.COLORED) {
                            legendView.setImageResource(R.drawable.uydu_renklendirilmis);
                        } else if (imageType == ImageType.INFRARED) {
                            legendView.setImageResource(R.drawable.uydu_kizilotesi);
                        } else {
                            legendView.setImageResource(R.drawable.uydu_gorunur);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
