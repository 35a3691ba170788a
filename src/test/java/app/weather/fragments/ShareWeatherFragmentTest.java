package app.weather.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import tr.com.beldelin.meteoroloji.view.components.CameraPreview;
import tr.gov.privaria.meteorolojihavadurumu.R;

/** Screen 12, hosted the way MainActivity.showScreen puts it into view_container. */
@RunWith(RobolectricTestRunner.class)
public class ShareWeatherFragmentTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private AppCompatActivity activity;

    @Before
    public void showShareScreen() throws Exception {
        // FileProvider keeps each authority's roots in a static map, and every Robolectric test
        // gets a new data directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.view_container);
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_container, new ShareWeatherFragment()).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the chooser Robolectric recorded: an image sent through the FileProvider, as wide as the card. */
    private void assertImageShared() throws Exception {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("tr.com.beldelin.meteoroloji.MainActivity.fileprovider", image.getAuthority());
        assertEquals("image/png", send.getType());
        assertEquals("/images/image.png", image.getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(new File(app.getCacheDir(), "images/image.png").getPath());
        assertEquals(activity.findViewById(R.id.shared_layout).getWidth(), bitmap.getWidth());
    }

    @Test
    public void screenshotModeSharesTheWeatherCard() throws Exception {
        View other = activity.findViewById(R.id.share_weather_other);
        assertEquals(View.VISIBLE, other.getVisibility());
        other.performClick();
        assertImageShared();
    }

    @Test
    public void cameraModeSharesAPhoto() throws Exception {
        app.sendBroadcast(new Intent("tr.com.beldelin.meteoroloji.SWITCH_SHARE_METHOD"));
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup cameraHolder = activity.findViewById(R.id.camera_holder);
        assertTrue(cameraHolder.getChildAt(0) instanceof CameraPreview);

        // Robolectric's SurfaceHolder never hands out a surface, so the preview starts the way a
        // user restarts it: by switching the camera.
        activity.findViewById(R.id.camera_switch).performClick();
        activity.findViewById(R.id.share_weather_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView photo = activity.findViewById(R.id.share_weather_background);
        // onPictureTaken, called with the shadow camera's picture, sets the photo's scale type.
        assertEquals(ImageView.ScaleType.CENTER_CROP, photo.getScaleType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_weather_menu).getVisibility());

        activity.findViewById(R.id.share_button).performClick();
        assertImageShared();
    }
}
