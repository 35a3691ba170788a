package tr.gov.privaria.meteorolojihavadurumu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import app.api.ApiClient;
import app.config.AppPreferences;
import server.StandInServer;
import tr.com.beldelin.meteoroloji.view.components.CameraPreview;

/** Screen 12: the weather card shared as a screenshot, and in camera mode over a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ShareWeatherTest {

    /**
     * The application context, used for preferences and the cache directory, and as the shadow
     * that records started activities and granted permissions.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void openShareScreen() throws Exception {
        // FileProvider keeps each authority's roots in a static map; each test has a new data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so access must be lifted before it is read. Clearing it before the
        // launch makes the provider rebuild its roots from this test's directories instead of
        // reusing a path from an earlier test.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = AppRun.launch();
        AppPreferences prefs = new AppPreferences(app);
        // Opening the screen before the three locations are stored could show a card with no
        // location to fetch.
        assertTrue(AppRun.waitUntil(() -> prefs.getLocations() != null && prefs.getLocations().size() == 3));
        AppRun.openScreen(activity, 12);
    }

    /** The temperature of the first saved location, as the server gives it, on the card. */
    private void assertTemperatureShown() throws Exception {
        // The first saved location is the one whose temperature the card shows, so its id drives
        // the server request.
        int merkezId = new AppPreferences(app).getLocations().get(0).merkezId;
        // The expected text is the raw server value with its decimal point turned into a comma, so
        // 21.5 becomes "21,5". The check only passes if the card shows the value unrounded.
        String expected = ApiClient.getService(activity).getCurrentConditions(merkezId).execute()
                .body().get(0).get("sicaklik").toString().replace('.', ',');
        // The result of the wait is not asserted here; the assertEquals that follows reports both
        // texts if the wait timed out.
        AppRun.waitUntil(() -> activity.findViewById(R.id.share_weather_degree) != null
                && expected.equals(((TextView) activity.findViewById(R.id.share_weather_degree)).getText().toString()));
        assertEquals(expected, ((TextView) activity.findViewById(R.id.share_weather_degree)).getText().toString());
    }

    /** The chooser: an image sent through the FileProvider, as wide as the card. */
    private void assertImageShared() {
        // getNextStartedActivity removes the intent it returns, so each test checks the first
        // activity its share started.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the path of the content URI is checked, not its authority.
        assertEquals("/images/image.png", image.getPath());
        // Decoding the file the app wrote shows that the bitmap exists. A width equal to the
        // shared layout's width shows it was drawn from that layout at full size.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(app.getCacheDir(), "images/image.png").getPath());
        assertEquals(activity.findViewById(R.id.shared_layout).getWidth(), bitmap.getWidth());
    }

    @Test
    public void screenshotModeSharesTheWeatherCard() throws Exception {
        assertTemperatureShown();
        View other = activity.findViewById(R.id.share_weather_other);
        assertEquals(View.VISIBLE, other.getVisibility());
        other.performClick();
        // Idling runs the work posted to the main looper, so the chooser has been started before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertImageShared();
    }

    @Test
    public void cameraModeAsksForTheCameraAndSharesAPhoto() throws Exception {
        // This toolbar item switches the share screen to camera mode, which first asks for the
        // camera permission.
        AppRun.pressToolbarItem(activity, R.id.action_openRight);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        shadowOf(app).grantPermissions(asked);
        // Granting through the shadow does not call the activity back, so the result is delivered
        // by hand with request code 1001 and a granted result for the one asked permission.
        activity.onRequestPermissionsResult(1001, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup cameraHolder = activity.findViewById(R.id.camera_holder);
        // A CameraPreview as the holder's first child shows that the grant opened camera mode.
        assertTrue(cameraHolder.getChildAt(0) instanceof CameraPreview);
        assertTemperatureShown();

        // Robolectric's SurfaceHolder never hands out a surface, so the preview starts the way a
        // user restarts it: by switching the camera.
        activity.findViewById(R.id.camera_switch).performClick();
        activity.findViewById(R.id.share_weather_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView photo = activity.findViewById(R.id.share_weather_background);
        // onPictureTaken, called with the shadow camera's picture, sets the photo's scale type.
        assertEquals(ImageView.ScaleType.CENTER_CROP, photo.getScaleType());
        // The share menu becomes visible once a photo is in place.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_weather_menu).getVisibility());

        activity.findViewById(R.id.share_button).performClick();
        // The share runs through main-looper work, so the looper is idled before the chooser is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertImageShared();
    }
}
