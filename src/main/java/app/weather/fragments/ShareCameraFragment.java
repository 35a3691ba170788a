/*
 * Lets the user take a photo with a live camera preview and show it behind the weather sharing
 * layout. ShareHelper.getCurrentLocation supplies the location in onCreateView. onViewCreated then
 * either looks up a full location from its coordinates or binds it straight away through
 * setupViews, and afterwards builds the preview and wires the buttons. Pressing capture asks
 * CameraPreview for a picture; onPictureTaken decodes it, turns and crops it by its EXIF
 * orientation through rotateBitmap, and shows it in backgroundImage, while delete returns to the
 * live preview. The camera is released in onPause and a new preview is created in onResume, with
 * livePreview recording which mode the screen is in.
 */
package app.weather.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.api.ApiClient;
import app.api.WeatherService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.view.components.CameraPreview;
import tr.com.beldelin.meteoroloji.view.util.ShareHelper;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class ShareCameraFragment extends Fragment implements Camera.PictureCallback {

    /**
     * Ids of the views that setupViews makes visible. progressBarIds is empty, so progressBars
     * always stays empty.
     */
    private static final int[] cameraButtonIds;
    private static final int[] progressBarIds;

    static {

        String manufacturer = Build.MANUFACTURER;

        cameraButtonIds = new int[] {R.id.share_button};

        progressBarIds = new int[] {};
    }



    /**
     * A horizontal flip (x scaled by -1) used by rotateBitmap for mirrored photos. Both matrices
     * are created in onCreate, before rotateBitmap can be called.
     */
    private Matrix mirrorMatrix;
    private Matrix rotationMatrix;

    private LinearLayout shareMenu;
    private ImageView captureButton;
    private FrameLayout otherContainer;

    private WeatherLocation location;

    ArrayList<View> controlViews;

    ArrayList<ProgressBar> progressBars;

    /**
     * Counts location lookup retries. It is reset before each lookup and capped at 5.
     */
    private int retryCount;

    /**
     * Flash state that the flash button cycles through 0, 1 and 2. The starting value 2 matches
     * the flash-off icon.
     */
    private int flashMode = 2;

    /**
     * True while the live preview is shown and false after a capture. onResume uses it to show the
     * delete button again.
     */
    private boolean livePreview = true;

    private ImageView deleteButton;
    private ImageView backgroundImage;

    private CameraPreview cameraView;

    private FrameLayout cameraHolder;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // If only the coordinates are known, look up the location first

        if(location.enlem != 0 && location.boylam != 0 && location.merkezId == -1) {

            // The lookup runs only when both coordinates are nonzero and merkezId is -1. location
            // is already set by onCreateView, which runs before onViewCreated.
            WeatherService service = ApiClient.getService(getContext());

            retryCount = 0;

            // The coordinates are sent as strings built by plain concatenation.
            final retrofit2.Call<Resource> locationCall = service.getLocationByCoordinates(""+location.enlem, ""+location.boylam);

            locationCall.enqueue(new retrofit2.Callback<Resource>() {
                @Override
                public void onResponse(retrofit2.Call<Resource> call, retrofit2.Response<Resource> response) {

                    Resource resource = response.body();

                    // The result is ignored if the fragment is no longer attached. Otherwise the
                    // looked-up location replaces the current one and the views are bound, so in
                    // this branch setupViews runs only after the response. A null body leaves
                    // everything unbound.
                    if(resource != null && getActivity() != null) {
                        location = WeatherLocation.createLocationFromResource(resource);
                        setupViews(view);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<Resource> call, Throwable t) {

                    // Each retry clones the original call and reuses this callback, so the count
                    // is shared. After five retries fail, no view binding happens. Every failure's
                    // stack trace is printed, including those that are retried.
                    if(retryCount < 5) {

                        retryCount++;
                        retrofit2.Call<Resource> callClone = locationCall.clone();
                        callClone.enqueue(this);
                    }

                    t.printStackTrace();

                }
            });
        }
        else {
            setupViews(view);
        }

        cameraHolder = (FrameLayout) view.findViewById(R.id.camera_holder);


        // Creates the preview only if none exists. onPause sets cameraView to null and onResume
        // rebuilds it, which keeps one preview in cameraHolder.
        if(cameraView == null) {
            cameraView = new CameraPreview(getActivity(), this);
            cameraHolder.addView(cameraView);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)cameraView.getLayoutParams();
            // Centers the preview horizontally by editing its existing layout params in place.
            params.gravity = Gravity.CENTER_HORIZONTAL;
        }

        backgroundImage = (ImageView) view.findViewById(R.id.share_weather_background);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        // Sizes the photo view to the full display in pixels, e.g. 1080 by 2340, while the shared
        // layout is the square set up in onCreateView.
        bgParams.width = metrics.widthPixels;
        bgParams.height = metrics.heightPixels;

        backgroundImage.setLayoutParams(bgParams);


        otherContainer = (FrameLayout) view.findViewById(R.id.share_weather_other_container);
        shareMenu = (LinearLayout) view.findViewById(R.id.share_weather_menu);

        captureButton = (ImageView) view.findViewById(R.id.share_weather_capture);

        RelativeLayout cameraOptions = (RelativeLayout) view.findViewById(R.id.camera_options);
        final ImageView cameraChangeButton = (ImageView) cameraOptions.findViewById(R.id.camera_switch);

        cameraChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cameraView != null) {
                    cameraView.switchCamera();
                }
            }
        });

        final ImageView flashButton = (ImageView) cameraOptions.findViewById(R.id.camera_flash);

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cycles 2 → 0 → 1 → 2. The icon changes only when setFlashMode returns true, but
                // flashMode has already advanced either way.
                flashMode = (flashMode + 1) % 3;

                if(cameraView.setFlashMode(flashMode)) {

                    switch (flashMode) {
                        case 0:
                            flashButton.setImageResource(R.drawable.c_flash_on);
                            break;
                        case 1:
                            flashButton.setImageResource(R.drawable.c_flash_auto);
                            break;
                        case 2:
                            flashButton.setImageResource(R.drawable.c_flash_off);
                            break;
                    }
                }
            }
        });

        deleteButton = (ImageView) cameraOptions.findViewById(R.id.camera_delete);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns the screen to live preview. It hides the taken photo, share menu, other
                // container and delete button, and shows the capture controls again before the
                // preview resumes.
                livePreview = true;

                if(cameraView != null) {



                    backgroundImage.setVisibility(View.INVISIBLE);

                    shareMenu.setVisibility(View.INVISIBLE);

                    otherContainer.setVisibility(View.INVISIBLE);

                    deleteButton.setVisibility(View.INVISIBLE);

                    flashButton.setVisibility(View.VISIBLE);

                    captureButton.setVisibility(View.VISIBLE);

                    cameraChangeButton.setVisibility(View.VISIBLE);

                    cameraView.resumePreview();
                }

            }
        });


        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // takePicture delivers the photo later through onPictureTaken. Until then
                // backgroundImage shows plain black over the preview.
                cameraView.takePicture();

                backgroundImage.setImageBitmap(null);
                backgroundImage.setBackgroundColor(Color.BLACK);
                backgroundImage.setVisibility(View.VISIBLE);

                flashButton.setVisibility(View.INVISIBLE);

                captureButton.setVisibility(View.INVISIBLE);

                cameraChangeButton.setVisibility(View.INVISIBLE);

                shareMenu.setVisibility(View.VISIBLE);

                // Marks the screen as showing a still photo, so onResume keeps the delete button
                // visible.
                livePreview = false;



                deleteButton.setVisibility(View.VISIBLE);

            }
        });

        cameraChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cameraView.switchCamera();

                flashButton.setVisibility(View.VISIBLE);

                captureButton.setVisibility(View.VISIBLE);

                shareMenu.setVisibility(View.INVISIBLE);

                otherContainer.setVisibility(View.INVISIBLE);
            }
        });


    }

    /**
     * Called either directly from onViewCreated or from the location lookup response. It binds the
     * location and, when merkezId is not -1, the weather data to the share layout, then shows the
     * views listed in cameraButtonIds.
     */
    void setupViews(View view) {

        controlViews = new ArrayList<>();

        progressBars = new ArrayList<>();

        for(int i=0; i< cameraButtonIds.length; i++)
            controlViews.add(view.findViewById(cameraButtonIds[i]));

        for(int i=0; i< progressBarIds.length; i++)
            progressBars.add((ProgressBar) view.findViewById(progressBarIds[i]));

        ShareHelper.setupShareButtons(getActivity(), view);

        ShareHelper.bindLocation(location, view);

        // A location whose merkezId is still -1 gets only its location bound, with no weather
        // request.
        if(location.merkezId != -1) {

            WeatherService service = ApiClient.getService(getContext());

            ShareHelper.bindWeather(getActivity(), service, location, view, true);
        }

        for(int i=0; i<cameraButtonIds.length; i++) {
            this.controlViews.get(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rotates original by degrees, then crops a square from the top-left corner whose side is the
     * shorter side of original, optionally flipped horizontally. Example: a 4000 x 3000 photo
     * rotated by 90 becomes 3000 x 4000 and is cropped to its top 3000 x 3000 square.
     */
    public Bitmap rotateBitmap(Bitmap original, int degrees, boolean mirror) {

        int width = original.getWidth();
        int height = original.getHeight();

        rotationMatrix.setRotate(degrees);
        Bitmap tempBitmap = Bitmap.createBitmap(original, 0, 0, width, height, rotationMatrix, true);

        int size = original.getWidth();

        if(original.getHeight() < size)
            size = original.getHeight();

        if (mirror) {
            // With mirrorMatrix the crop is also flipped left to right. Passing false for filter
            // means no smoothing is applied for this transform.
            tempBitmap = Bitmap.createBitmap(tempBitmap,0,0, size, size, mirrorMatrix, false);
        }
        else {
            tempBitmap = Bitmap.createBitmap(tempBitmap,0,0, size, size);
        }

        return tempBitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // just for image mirroring
        mirrorMatrix = new Matrix();
        mirrorMatrix.preScale(-1, 1);

        rotationMatrix = new Matrix();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        View view = inflater.inflate(R.layout.fragment_share_weather_camera, container, false);

        // Make the shared layout a square as wide as the screen
        View background = view.findViewById(R.id.shared_layout);
        // Width and height are both the screen width in pixels, e.g. 1080 x 1080.
        background.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels, metrics.widthPixels));

        // Read each time a view is created, so onViewCreated checks the current location.
        location = ShareHelper.getCurrentLocation(getActivity());

        return view;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        // Decoded once, and every rotation below works on this bitmap. If metadata reading fails,
        // the photo is shown as decoded.
        Bitmap takenPhoto = BitmapFactory.decodeByteArray(data, 0, data.length);

        try {

            com.drew.metadata.Metadata metadata = com.drew.imaging.jpeg.JpegMetadataReader.readMetadata(new ByteArrayInputStream(data));

            if(metadata.containsDirectoryOfType(com.drew.metadata.exif.ExifIFD0Directory.class)) {

                // The starting value 180 survives only when the orientation tag is missing, in the
                // else branch below.
                int degreeFactor = 180;

                com.drew.metadata.Directory directory = metadata.getFirstDirectoryOfType(com.drew.metadata.exif.ExifIFD0Directory.class);

                if(directory.containsTag(com.drew.metadata.exif.ExifDirectoryBase.TAG_ORIENTATION)) {

                    int orientation = directory.getInt(com.drew.metadata.exif.ExifDirectoryBase.TAG_ORIENTATION);

                    Log.d("EXIF value", "" + orientation);

                    // 3, 6 and 8 are the EXIF values for images stored turned by 180, 90 and 270
                    // degrees. 1 means upright, yet the front camera still gets 180 here.
                    switch (orientation) {
                        case 3:
                            degreeFactor = 180;
                            break;
                        case 6:
                            degreeFactor = 90;
                            break;
                        case 8:
                            degreeFactor = 270;
                            break;
                        case 1:
                            degreeFactor = cameraView.getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT ? 180 : 0;
                            break;
                        case 0:
                            degreeFactor = 90;
                            break;
                        default:
                            degreeFactor = 0;
                            break;
                    }

                    // The front camera gets the negated angle plus a mirror flip; for example,
                    // orientation 6 rotates by -90 and then mirrors. Other cameras rotate by the
                    // positive angle without mirroring. Both paths crop to a square.
                    if (cameraView.getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        takenPhoto = rotateBitmap(takenPhoto, (degreeFactor * -1), true);
                    } else {
                        takenPhoto = rotateBitmap(takenPhoto, degreeFactor, false);
                    }
                }
                else {
                    Log.d("EXIF value", "Exif Orientation is missing, No rotation");

                    // Without an orientation tag, camera id 1 is turned 180 degrees and mirrored,
                    // and any other camera is only cropped square. Photos with no IFD0 directory
                    // at all skip both rotation and cropping.
                    if(cameraView.getCurrentCameraId() == 1)
                        takenPhoto = rotateBitmap(takenPhoto, degreeFactor, true);
                    else
                        takenPhoto = rotateBitmap(takenPhoto, 0, false);
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (com.drew.imaging.jpeg.JpegProcessingException | com.drew.metadata.MetadataException e) {
            e.printStackTrace();
        }

        // CENTER_CROP fills the full-screen view, cutting off whatever part of the photo does not
        // fit its shape.
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundImage.setImageBitmap(takenPhoto);
        backgroundImage.setVisibility(View.VISIBLE);

        cameraView.setVisibility(View.VISIBLE);
    }



    @Override
    public void onPause() {

        super.onPause();

        Log.d("CameraRelease", "onPause Called");

        // Frees the camera whenever the fragment pauses and discards the preview. onResume builds
        // a new one, and on first start onViewCreated has already made one, so the null check
        // there skips it.
        cameraView.releaseCamera();

        cameraHolder.removeAllViews();
        cameraView = null;
    }

    @Override
    public void onResume() {

        super.onResume();

        if(cameraView == null) {
            cameraView = new CameraPreview(getActivity(), this);
            cameraHolder.addView(cameraView);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
        }

        // After a pause taken while a still photo was shown, the delete button is shown again so
        // the user can go back to the live preview.
        if(!livePreview)
            deleteButton.setVisibility(View.VISIBLE);
    }
}
