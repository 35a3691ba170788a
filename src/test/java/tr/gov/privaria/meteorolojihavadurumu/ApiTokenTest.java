package tr.gov.privaria.meteorolojihavadurumu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.ApiClient;
import app.config.WeatherConfig;
import app.util.JsonUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StandInServer;
import tr.com.beldelin.meteoroloji.platform.model.Resource;

/** The server refuses requests without the app's token header; ApiClient adds it to each. The
 *  radar areas kept in prefs go through JsonUtils. */
@RunWith(RobolectricTestRunner.class)
public class ApiTokenTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void requestsCarryTheTokenTheServerAsksFor() throws Exception {
        String url = new WeatherConfig(context).getBaseUrl() + "alarmlar";
        assertEquals(401, new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().code());
        assertEquals(200, ApiClient.getService(context).getAlerts().execute().code());
    }

    @Test
    public void radarAreasSurviveTheRoundTripAndBrokenTextGivesNull() {
        String json = new WeatherConfig(context).getRadarCoordinates();
        Resource areas = JsonUtils.parseResource(json);
        assertEquals(18, areas.size());
        assertEquals(areas, JsonUtils.parseResource(JsonUtils.toJson(areas)));
        assertEquals("İstanbul", ((java.util.Map<?, ?>) areas.get("3400")).get("merkez_adi"));
        assertNull(JsonUtils.parseResource("{\"0600\":"));
    }
}
