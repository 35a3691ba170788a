/*
 * Robolectric tests that start StandInServer before each test and stop it after each one. Requests
 * go through the WeatherService that ApiClient builds, so they carry the app's own base URL and
 * token header. The last test bypasses that client and opens plain HTTP connections, to check the
 * header rule on its own.
 */
package server;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import app.api.ApiClient;
import app.api.WeatherService;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;

/**
 * The server stand-in, started in-process on the port of assets/config.properties, answers the
 * app's own client (ApiClient, with its token header) from its data set, and refuses a request
 * without the header.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {

    /**
     * Rebuilt for each test from the application context; every call below runs synchronously with
     * execute().
     */
    private WeatherService service;

    @Before
    public void startServer() throws Exception {
        // The server is up before the client is built; the raw-URL test below reaches the same
        // DEFAULT_PORT.
        StandInServer.start(StandInServer.DEFAULT_PORT);
        Context context = ApplicationProvider.getApplicationContext();
        service = ApiClient.getService(context);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void searchMatchesTurkishNamesAndKeepsTheLimit() throws Exception {
        // "izmir" meets "İzmir" only under Turkish case rules; the province centre comes first.
        ResourceList izmir = service.searchLocations("izmir", 1, null).execute().body();
        // The limit argument 1 cuts the İzmir matches down to a single row.
        assertEquals(1, izmir.size());
        WeatherLocation konak = WeatherLocation.createLocationFromResource(izmir.get(0));
        assertEquals("İzmir", konak.il);
        assertEquals("Konak", konak.ilce);
        assertEquals(93501, konak.merkezId);

        // An upper-case query with the dotted İ matches too, returning three rows.
        ResourceList istanbul = service.searchLocations("İSTANBUL", null, null).execute().body();
        assertEquals(3, istanbul.size());
        assertEquals("Şile", service.searchLocations("şile", null, null).execute().body().get(0).get("ilce"));
        // With no query, the third argument 92502 and a limit of 1 select Palandöken. Pairing the
        // İzmir id 93501 with the query Ankara matches nothing.
        assertEquals("Palandöken", service.searchLocations(null, 1, 92502).execute().body().get(0).get("ilce"));
        assertEquals(0, service.searchLocations("Ankara", null, 93501).execute().body().size());
    }

    @Test
    public void nearestCentreFollowsTheCoordinates() throws Exception {
        // Coordinates go in as strings. The point 36.86, 28.27 resolves to Marmaris, and 40.50,
        // 42.10 resolves to Oltu in Erzurum.
        WeatherLocation marmaris = WeatherLocation.createLocationFromResource(
                service.getLocationByCoordinates("36.86", "28.27").execute().body());
        assertEquals("Marmaris", marmaris.ilce);
        assertEquals(94802, marmaris.merkezId);

        WeatherLocation oltu = WeatherLocation.createLocationFromResource(
                service.getLocationByCoordinates("40.50", "42.10").execute().body());
        assertEquals("Oltu", oltu.ilce);
        assertEquals("Erzurum", oltu.il);
    }

    @Test
    public void requestWithoutTheTokenHeaderIsRefused() throws Exception {
        // Built by hand on DEFAULT_PORT, so no token header is added.
        URL url = new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/api/merkezler?sorgu=izmir");
        HttpURLConnection plain = (HttpURLConnection) url.openConnection();
        assertEquals(401, plain.getResponseCode());
        plain.disconnect();

        HttpURLConnection withToken = (HttpURLConnection) url.openConnection();
        // The value "any" is accepted, so the server checks only that the header is present.
        withToken.setRequestProperty(StandInServer.TOKEN_HEADER, "any");
        assertEquals(200, withToken.getResponseCode());
        withToken.disconnect();
    }
}
