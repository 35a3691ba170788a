package tr.gov.privaria.meteorolojihavadurumu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.api.ApiClient;
import app.config.AppPreferences;
import server.StandInServer;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void splashLeadsToTheWeatherOfTheFirstSavedLocation() throws Exception {
        MainActivity activity = AppRun.launch();
        AppPreferences prefs = new AppPreferences(ApplicationProvider.getApplicationContext());
        assertTrue(AppRun.waitUntil(() -> prefs.getLocations() != null && prefs.getLocations().size() == 3));
        WeatherLocation first = prefs.getLocations().get(0);
        String expected = ApiClient.getService(activity).getCurrentConditions(first.merkezId).execute()
                .body().get(0).get("sicaklik").toString().replace('.', ',');

        TextView degree = activity.findViewById(R.id.weather_top_view_degree);
        AppRun.waitUntil(() -> degree.isShown() && expected.equals(degree.getText().toString()));
        assertEquals(expected, degree.getText().toString());
        assertEquals(first.il.toUpperCase(), ((TextView) activity.findViewById(R.id.top_view_location_il)).getText().toString());
    }
}
