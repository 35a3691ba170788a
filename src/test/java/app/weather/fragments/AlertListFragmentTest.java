package app.weather.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;
import tr.gov.privaria.meteorolojihavadurumu.R;

/** Screen 13, put into view_container as MainActivity.showScreen does, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlertListFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Retrofit picks its platform once; on a plain JVM it would call back on OkHttp's threads,
        // while on Android (the program's platform) callbacks come on the main thread.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new retrofit2.Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        StandInServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Runs the main looper until the server's answers have been handled. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void alertOpensItsDetailsWhichAreSharedAsAnImage() throws Exception {
        // FileProvider keeps each authority's roots in a static map; each test has a new data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = ApplicationProvider.getApplicationContext();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.view_container);
        activity.setContentView(container);
        AlertListFragment list = AlertListFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_container, list).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();

        ListView alerts = activity.findViewById(R.id.alerts_listview);
        waitFor(() -> alerts.getVisibility() == View.VISIBLE);
        assertEquals(3, alerts.getAdapter().getCount());
        View row = alerts.getAdapter().getView(1, null, alerts);
        String title = ((TextView) row.findViewById(R.id.alert_item_text)).getText().toString();
        assertTrue(title, title.endsWith(" uyarısı: Erzurum"));

        alerts.performItemClick(row, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View details = list.getChildFragmentManager().findFragmentByTag("AlertDetailsFragment").getView();
        waitFor(() -> details.findViewById(R.id.alert_details_layout).getVisibility() == View.VISIBLE);
        assertEquals(title, ((TextView) details.findViewById(R.id.alert_details_item_text)).getText().toString());
        assertEquals("Erzurum: Yakutiye, Palandöken, Oltu",
                ((TextView) details.findViewById(R.id.alert_details_description)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.alarm_no)).getText().toString().matches("\\d+"));
        assertTrue(((TextView) details.findViewById(R.id.alert_details_starting_time)).getText().toString().endsWith("18:00"));

        details.findViewById(R.id.share_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("/images/image.png", image.getPath());
        assertEquals(details.findViewById(R.id.shareable_layout).getWidth(),
                BitmapFactory.decodeFile(new File(app.getCacheDir(), "images/image.png").getPath()).getWidth());
    }
}
