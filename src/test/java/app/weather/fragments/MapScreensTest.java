package app.weather.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.api.ApiClient;
import app.api.WeatherService;
import server.StandInServer;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.view.components.RightMenuSeaTemperatures;
import tr.gov.privaria.meteorolojihavadurumu.R;

/** The map screens, each shown as MainActivity shows it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    private WeatherService service;

    @Before
    public void startServer() throws Exception {
        MapScreenHost.startServer();
        service = ApiClient.getService(ApplicationProvider.getApplicationContext());
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static GoogleMap mapOf(AppCompatActivity activity, int mapViewId) throws Exception {
        return MapScreenHost.map((MapView) activity.findViewById(mapViewId));
    }

    @Test
    public void seaTemperaturesPutOneMarkerPerReadingAndTheDrawerCentresOne() throws Exception {
        List<Resource> readings = service.getSeaConditions().execute().body();
        AppCompatActivity activity = MapScreenHost.show(new SeaTemperatureFragment());
        final GoogleMap map = mapOf(activity, R.id.sea_temperatures_map_view);

        MapScreenHost.waitFor(() -> map.getMarkers().size() == readings.size());
        Set<String> titles = new HashSet<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
            assertEquals("MARMARİS".equals(marker.getTitle()), marker.isInfoWindowShown());
        }
        assertTrue(titles.contains("MARMARİS"));

        // The right menu lists the same places; choosing one centres the map on it.
        DrawerLayout drawer = new DrawerLayout(activity);
        RightMenuSeaTemperatures menu = (RightMenuSeaTemperatures) activity.getLayoutInflater()
                .inflate(R.layout.right_menu_sea_temperatures, drawer, false);
        menu.setupWithDrawer(drawer);
        menu.loadSeaLocations();
        final ListView list = menu.findViewById(R.id.saved_locations);
        MapScreenHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == readings.size());
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        MapScreenHost.waitFor(() -> map.getCameraPosition().zoom == 10f);
        boolean onAReading = false;
        for (Resource r : readings) {
            onAReading |= r.get("enlem").equals(map.getCameraPosition().target.latitude)
                    && r.get("boylam").equals(map.getCameraPosition().target.longitude);
        }
        assertTrue(onAReading);
    }

    @Test
    public void lightningDrawsRecentStrikesWhereTheServerPutThem() throws Exception {
        Set<String> strikes = new HashSet<>();
        for (Resource r : service.getLightningTracking().execute().body()) {
            strikes.add(r.get("enlem") + "," + r.get("boylam"));
        }
        AppCompatActivity activity = MapScreenHost.show(new LightningFragment());
        final GoogleMap map = mapOf(activity, R.id.lightning_map_view);
        final View latest = activity.findViewById(R.id.tv_latest_data_date);

        MapScreenHost.waitFor(() -> latest.getVisibility() == View.VISIBLE);
        for (Resource r : service.getLightningTracking().execute().body()) {
            strikes.add(r.get("enlem") + "," + r.get("boylam"));
        }
        assertFalse(map.getMarkers().isEmpty());
        for (Marker marker : map.getMarkers()) {
            assertTrue(strikes.contains(marker.getPosition().latitude + "," + marker.getPosition().longitude));
        }
    }

    @Test
    public void snowThicknessMarksEveryStationThenOnlySkiCentres() throws Exception {
        List<Resource> readings = service.getSnowConditions().execute().body();
        final List<String> skiing = new ArrayList<>();
        for (Resource r : readings) {
            if (((String) r.get("istAd")).toLowerCase().contains("kayak")) {
                skiing.add((String) r.get("istAd"));
            }
        }
        AppCompatActivity activity = MapScreenHost.show(SnowThicknessFragment.newInstance(false));
        final GoogleMap map = mapOf(activity, R.id.snow_thickness_map_view);
        MapScreenHost.waitFor(() -> map.getMarkers().size() == readings.size());

        activity.sendBroadcast(new Intent("tr.com.beldelin.meteoroloji.LEGEND_ACTION"));
        MapScreenHost.waitFor(() -> map.getMarkers().size() == skiing.size());
        for (Marker marker : map.getMarkers()) {
            assertTrue(skiing.contains(marker.getTitle()));
        }
    }
}
