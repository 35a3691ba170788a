/*
 * Lets the user take a photo with a CameraPreview and show it behind weather details for the share
 * location, switching between a live preview mode and a captured photo mode with share buttons.
 * onCreateView reads the share location and sizes the shared layout. onViewCreated either resolves
 * the location by REST first or calls generateView directly, then wires the camera controls. The
 * capture button calls takePicture; onPictureTaken decodes the JPEG, turns it by its EXIF
 * orientation, crops it square and shows it. onPause releases the camera and drops the preview,
 * and onResume builds a new one.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.platform.rest.RestInterface;
import tr.com.beldelin.meteoroloji.view.components.CameraPreview;
import tr.com.beldelin.meteoroloji.view.util.ShareWeatherUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Camera screen for sharing a photo together with the weather of the selected share location.
 * If the location has coordinates but no center id, the center is looked up before the view is generated.
 */
public class ShareWeatherCameraFragment extends Fragment implements Camera.PictureCallback {

    /**
     * Parallel arrays: share button i goes with progress bar i. generateView indexes both by
     * shareIds.length, so they must stay the same length.
     */
    private static final int[] shareIds = new int[]{R.id.share_weather_facebook, R.id.share_weather_twitter,
            R.id.share_weather_instagram, R.id.share_weather_other};
    private static final int[] progressIds = new int[]{R.id.share_weather_facebook_progress,
            R.id.share_weather_twitter_progress, R.id.share_weather_instagram_progress,
            R.id.share_weather_other_progress};


    /**
     * The flash button cycles through these values in numeric order by adding 1 modulo 3, so they
     * must stay 0, 1 and 2.
     */
    private static final int FLASH_ON = 0;
    private static final int FLASH_AUTO = 1;
    private static final int FLASH_OFF = 2;
    /**
     * Retries for the center lookup after a failed request.
     */
    private static final int NUMBER_OF_TRIES = 5;

    private static final String manufacturerName = Build.MANUFACTURER;

    private WeatherLocation selectedLocation;
    /**
     * Starts at FLASH_OFF (2), so the first tap gives (2+1)%3 = 0, which is FLASH_ON.
     */
    private int currentFlashState = FLASH_OFF;
    /**
     * True while the live preview shows. False after a capture, and onResume uses it to bring back
     * the delete button.
     */
    private boolean isInPreviewMode = true;
    private CameraPreview cameraPreview;
    private ImageView backgroundImage, deletePicture, captureImage;
    /**
     * flipMatrix mirrors front camera photos. rotateMatrix is reused by every rotate call.
     */
    private Matrix flipMatrix, rotateMatrix;
    private FrameLayout shareOther, previewContainer;
    private int numberOfTries;
    private LinearLayout shareMenu;
    /**
     * Filled by generateView in the same order as shareIds and progressIds.
     */
    ArrayList<ImageView> imageViews;
    ArrayList<ProgressBar> progressBars;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flipMatrix = new Matrix();
        // A scale of -1 on x mirrors the bitmap horizontally.
        flipMatrix.preScale(-1.0f, 1.0f);
        rotateMatrix = new Matrix();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        DisplayMetrics d = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(d);

        final View view = inflater.inflate(R.layout.fragment_share_weather_camera, container, false);
        View sharedLayout = view.findViewById(R.id.shared_layout);
        // Makes the shared layout a square whose side is the screen width in pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(d.widthPixels, d.widthPixels);
        sharedLayout.setLayoutParams(params);
        // Read here, so selectedLocation is set before onViewCreated checks it.
        selectedLocation = ShareWeatherUtil.getShareLocation(getActivity());


        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lookup runs only when both coordinates are non-zero and merkezId is -1. A location
        // with a zero coordinate goes straight to generateView without weather.
        if (selectedLocation.enlem != 0 && selectedLocation.boylam != 0
                && selectedLocation.merkezId == -1) {
            RestInterface instance = RestClient.getClient(getContext());
            numberOfTries = 0;
            // Coordinates are sent as their decimal string form.
            final Call<Resource> resourceCall = instance.merkezlerLokasyon(
                    "" + selectedLocation.enlem, "" + selectedLocation.boylam);
            resourceCall.enqueue(new Callback<Resource>() {
                @Override
                public void onResponse(Call<Resource> call, Response<Resource> response) {
                    Resource res = response.body();
                    // If the body is null, generateView is never called, so the share buttons stay
                    // unset. The activity check skips the update when the fragment is detached
                    // before the response comes back.
                    if (res != null && getActivity() != null) {
                        selectedLocation = WeatherLocation.createLocationFromResource(res);
                        generateView(view);
                    }
                }

                @Override
                public void onFailure(Call<Resource> call, Throwable t) {
                    // A Call runs only once, so each retry enqueues a clone of the original, up to
                    // five times. The stack trace is printed on every failure, including the last.
                    if (numberOfTries < NUMBER_OF_TRIES) {
                        numberOfTries++;
                        Call<Resource> nextCall = resourceCall.clone();
                        nextCall.enqueue(this);
                    }
                    t.printStackTrace();
                }
            });

        } else
            generateView(view);


        previewContainer = (FrameLayout) view.findViewById(R.id.camera_holder);
        // cameraPreview is null on the first view; onPause sets it to null again.
        if (cameraPreview == null) {
            cameraPreview = new CameraPreview(getActivity(), this);
            previewContainer.addView(cameraPreview);
            ((FrameLayout.LayoutParams) cameraPreview.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }

        backgroundImage = (ImageView) view.findViewById(R.id.share_weather_background);


        DisplayMetrics d = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(d);
        // The background image is sized to the full screen in pixels, larger than the square
        // shared layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        params.width = d.widthPixels;
        params.height = d.heightPixels;
        backgroundImage.setLayoutParams(params);
        shareOther = (FrameLayout) view.findViewById(R.id.share_weather_other_container);
        shareMenu = (LinearLayout) view.findViewById(R.id.share_weather_menu);
        captureImage = (ImageView) view.findViewById(R.id.share_weather_capture);

        final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.camera_options);
        final ImageView changeCamera = (ImageView) relativeLayout.findViewById(R.id.camera_switch);
        changeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraPreview != null)
                    cameraPreview.changeCamera();
            }
        });
        final ImageView changeFlash = (ImageView) relativeLayout.findViewById(R.id.camera_flash);
        changeFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracing the cycle: ON(0) goes to AUTO(1), then OFF(2), then ON(0). The icon
                // changes only when setCurrentFlashState returns true; otherwise the state still
                // advances but the old icon stays.
                currentFlashState++;
                currentFlashState %= 3;
                if (cameraPreview.setCurrentFlashState(currentFlashState))
                    switch (currentFlashState) {
                        case FLASH_ON:
                            changeFlash.setImageResource(R.drawable.c_flash_on);
                            break;

                        case FLASH_AUTO:
                            changeFlash.setImageResource(R.drawable.c_flash_auto);
                            break;

                        case FLASH_OFF:
                            changeFlash.setImageResource(R.drawable.c_flash_off);
                            break;
                    }
            }
        });
        deletePicture = (ImageView) relativeLayout.findViewById(R.id.camera_delete);
        deletePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to preview mode: hides the photo and the share menus, shows the camera
                // controls and restarts the preview.
                isInPreviewMode = true;
                if (cameraPreview != null) {
                    backgroundImage.setVisibility(View.INVISIBLE);
                    shareMenu.setVisibility(View.INVISIBLE);
                    shareOther.setVisibility(View.INVISIBLE);
                    deletePicture.setVisibility(View.INVISIBLE);
                    changeFlash.setVisibility(View.VISIBLE);
                    captureImage.setVisibility(View.VISIBLE);
                    changeCamera.setVisibility(View.VISIBLE);
                    cameraPreview.startPreview();
                }
            }
        });

        captureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // takePicture delivers the photo later through onPictureTaken. Until then the
                // background shows plain black over the preview.
                cameraPreview.takePicture();
                backgroundImage.setImageBitmap(null);
                backgroundImage.setBackgroundColor(Color.BLACK);
                backgroundImage.setVisibility(View.VISIBLE);
                changeFlash.setVisibility(View.INVISIBLE);
                captureImage.setVisibility(View.INVISIBLE);
                changeCamera.setVisibility(View.INVISIBLE);
                shareMenu.setVisibility(View.VISIBLE);
                shareOther.setVisibility(View.VISIBLE);
                isInPreviewMode = false;
                deletePicture.setVisibility(View.VISIBLE);
            }
        });

        // This is the listener that stays on the switch button: it switches camera, shows the
        // capture and flash controls and hides the share menus.
        changeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPreview.changeCamera();
                changeFlash.setVisibility(View.VISIBLE);
                captureImage.setVisibility(View.VISIBLE);
                shareMenu.setVisibility(View.INVISIBLE);
                shareOther.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("CameraRelease","onPause Called");
        // Releases the camera and removes the preview view, so onResume builds a fresh
        // CameraPreview.
        cameraPreview.releaseCamera();
        previewContainer.removeAllViews();
        cameraPreview = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the preview from onViewCreated already exists, so nothing is created
        // here.
        if (cameraPreview == null) {
            cameraPreview = new CameraPreview(getActivity(), this);
            previewContainer.addView(cameraPreview);
            ((FrameLayout.LayoutParams) cameraPreview.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }
        // After a capture, brings back the delete button so the user can return to preview.
        if (!isInPreviewMode)
            deletePicture.setVisibility(View.VISIBLE);
    }


    /**
     * Generates view according to selected save data
     *
     * @param view The view to be regenerated
     */
    void generateView(View view) {
        // The lists are rebuilt on every call, in the same index order as shareIds and
        // progressIds.
        imageViews = new ArrayList<>();
        progressBars = new ArrayList<>();

        for (int shareId : shareIds) {
            imageViews.add((ImageView) view.findViewById(shareId));
        }
        for (int progressId : progressIds) {
            progressBars.add((ProgressBar) view.findViewById(progressId));
        }
        ShareWeatherUtil.initializeShareButtons(getActivity(), view);
        ShareWeatherUtil.setLocationInfo(selectedLocation, view);
        // Weather is fetched only for a known center id. With -1 only the location info is filled
        // in.
        if (selectedLocation.merkezId != -1) {
            RestInterface instance = RestClient.getClient(getContext());
            ShareWeatherUtil.setWeatherInfo(getActivity(), instance, selectedLocation, view, true);
        }
        // After setup, every share button is shown and every progress bar is hidden.
        for (int i = 0; i < shareIds.length; i++) {
            imageViews.get(i).setVisibility(View.VISIBLE);
            progressBars.get(i).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Decodes the full JPEG first. If reading the metadata throws, this bitmap is shown
        // without rotation or cropping.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        try {
            Metadata metadata = JpegMetadataReader.readMetadata(new ByteArrayInputStream(data));
            // obtain the Exif IFD0 directory, the main image's, which holds its orientation
            if (metadata.containsDirectoryOfType(ExifIFD0Directory.class)) {
                ExifIFD0Directory imageDirectory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
                if (imageDirectory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
                    int orientation = imageDirectory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                    Log.d("EXIF value", "" + orientation);
                    // Tracing the branches: orientation 6 gives 90, 8 gives 270 and 3 gives 180.
                    // Any other non-zero value, such as 1, gives 0, while 0 keeps the starting 90.
                    int rotationValue = 90;
                    if (orientation == 6)
                        rotationValue = 90;
                    else if (orientation == 8)
                        rotationValue = 270;
                    else if (orientation == 3)
                        rotationValue = 180;
                    else if (orientation != 0)
                        rotationValue = 0;
                    // A front camera photo is turned by the negative angle and then mirrored, so
                    // orientation 6 gives a turn of -90 followed by a horizontal flip.
                    if (cameraPreview.getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        bitmap = rotate(bitmap, -rotationValue, true);
                    else
                        bitmap = rotate(bitmap, rotationValue, false);

                } else {
                    // With no orientation tag, a front camera photo is turned 180 and mirrored,
                    // and a back camera photo is only cropped. If there is no IFD0 directory at
                    // all, none of this runs.
                    Log.d("EXIF value", "Exif Orientation is missing, No rotation");
                    if (cameraPreview.getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        bitmap = rotate(bitmap, 180, true);
                    else
                        bitmap = rotate(bitmap, 0, false);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JpegProcessingException e) {
            e.printStackTrace();
        } catch (MetadataException e) {
            e.printStackTrace();
        }
        // CENTER_CROP fills the full-screen view with the square photo.
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundImage.setImageBitmap(bitmap);
        backgroundImage.setVisibility(View.VISIBLE);
        cameraPreview.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the whole bitmap, then crops a square from the top-left with side min(w, h) of the
     * original. For example, 4000x3000 turned 90 becomes 3000x4000 and is cropped to 3000x3000.
     * For the front camera the crop also applies the mirror.
     */
    public Bitmap rotate(Bitmap bitmap, int degree, boolean isFront) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // setRotate replaces the matrix contents, so reusing the matrix does not add up turns from
        // earlier calls.
        rotateMatrix.setRotate(degree);
        Bitmap rotate = Bitmap.createBitmap(bitmap, 0, 0, w, h, rotateMatrix, true);
        int minDimension = w;
        if (minDimension >= h)
            minDimension = h;

        if (isFront)
            return Bitmap.createBitmap(rotate, 0, 0, minDimension, minDimension, flipMatrix, false);

        else
            return Bitmap.createBitmap(rotate, 0, 0, minDimension, minDimension);
    }
}
