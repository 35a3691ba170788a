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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.BindException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.config.AppPreferences;
import server.StandInServer;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.view.components.CameraPreview;
import tr.gov.privaria.meteorolojihavadurumu.R;

/** Screen 12, hosted the way MainActivity.showScreen puts it into view_container. */
@RunWith(RobolectricTestRunner.class)
public class ShareWeatherFragmentTest {

    static {
        // Retrofit picks its Android platform (callbacks on the main looper) by this JVM name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private final Application app = ApplicationProvider.getApplicationContext();
    private AppCompatActivity activity;

    @Before
    public void showShareScreen() throws Exception {
        // FileProvider keeps each authority's roots in a static map, and every Robolectric test
        // gets a new data directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // SplashActivity sets up Picasso before any screen; only the first set-up of the JVM holds.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
        }
        // Other worktrees' tests on this machine may hold the port for a while.
        for (int wait = 0; ; wait++) {
            try {
                StandInServer.start(StandInServer.DEFAULT_PORT);
                break;
            } catch (BindException busy) {
                if (wait == 240) throw busy;
                Thread.sleep(500);
            }
        }
        WeatherLocation cankaya = new WeatherLocation();
        cankaya.merkezId = 90601;
        cankaya.il = "Ankara";
        cankaya.ilce = "Çankaya";
        AppPreferences prefs = new AppPreferences(app);
        prefs.addLocation(cankaya, -1);
        prefs.setCurrentLocation(0);

        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.view_container);
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_container, new ShareWeatherFragment()).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Runs the main looper while the server's answers come in, until done or 10 s have passed. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the server's current conditions on the card. */
    private void assertTemperatureShown() throws InterruptedException {
        TextView degree = activity.findViewById(R.id.share_weather_degree);
        idleUntil(() -> degree.getText().length() > 0);
        assertTrue(degree.getText().toString().matches("-?\\d+(,\\d)?"));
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
        assertTemperatureShown();
        assertEquals("Çankaya, ", ((TextView) activity.findViewById(R.id.share_weather_location_ilce)).getText().toString());
        ListView days = activity.findViewById(R.id.share_weather_daily_forecast);
        idleUntil(() -> days.getAdapter() != null);
        TextView firstMax = days.getAdapter().getView(0, null, days).findViewById(R.id.max_temperature);
        assertTrue(firstMax.getText().toString().endsWith("°"));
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
        assertTemperatureShown();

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
