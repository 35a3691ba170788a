/*
 * Checks three failure paths: the splash screen with no server, a saved centre the server has no
 * data for, and a connectivity broadcast with no active network. Only the last two tests start the
 * server. It is stopped after every test, so each test begins with no server running.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.config.AppPreferences;
import server.StandInServer;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;

/** What the user sees when the server is unreachable, has no data, or the device goes offline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ServerErrorPathsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void splashGoesOnToMainWhenTheServerIsUnreachable() throws Exception {
        // No server is started, so every request fails, yet the splash must still move on to
        // MainActivity. The started intent is kept in an array because the lambda cannot assign a
        // local.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        assertTrue(AppRun.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void weatherPageSaysSoWhenTheServerHasNoDataForTheCentre() throws Exception {
        // Prefs are written before the server and activity start. MainActivity's first read
        // therefore sees one earlier start, the app already rated, and this single centre as the
        // only saved location.
        AppPreferences prefs = new AppPreferences(context);
        prefs.incrementNumberOfStarts();
        prefs.setRatedApp(true);
        WeatherLocation unknown = new WeatherLocation();
        // A centre id the server holds no data for, so the weather page must show its
        // no-prediction text.
        unknown.merkezId = 99999999;
        unknown.il = "Deneme";
        unknown.enlem = 39.9;
        unknown.boylam = 32.9;
        WeatherLocationList locations = new WeatherLocationList();
        locations.add(unknown);
        prefs.setLocations(locations);
        AppRun.startServer();

        MainActivity activity = AppRun.launch();
        assertTrue(AppRun.waitUntil(() -> activity.findViewById(R.id.no_prediction_layout) != null
                && activity.findViewById(R.id.no_prediction_layout).isShown()));
        assertEquals(context.getString(R.string.no_current_prediction),
                ((TextView) activity.findViewById(R.id.no_prediction_layout)).getText().toString());
        // The province name is shown in upper case, so "Deneme" appears as "DENEME".
        assertEquals("DENEME", ((TextView) activity.findViewById(R.id.top_view_location_il)).getText().toString());
    }

    @Test
    public void goingOfflineShowsTheConnectionDialog() throws Exception {
        AppRun.startServer();
        MainActivity activity = AppRun.launch();
        // Waiting for the temperature ensures the page has loaded fully before the network goes
        // away.
        assertTrue(AppRun.waitUntil(() -> activity.findViewById(R.id.weather_top_view_degree) != null
                && activity.findViewById(R.id.weather_top_view_degree).isShown()));

        // The shadow only changes the stored network state. The broadcast sent next is what the
        // app reacts to.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message come from the connection-error string resources.
        assertEquals(context.getString(R.string.connection_error), shadowOf(dialog).getTitle().toString());
        assertEquals(context.getString(R.string.check_internet_connection), shadowOf(dialog).getMessage().toString());
    }
}
