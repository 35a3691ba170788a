package app.weather.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.api.ApiClient;
import server.StandInServer;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.view.util.GeoDateHelper;
import tr.gov.privaria.meteorolojihavadurumu.R;

/** Current conditions, shown as MainActivity shows it: one marker per province, more when zoomed in. */
@RunWith(RobolectricTestRunner.class)
public class CurrentConditionsTest {

    @Before
    public void startServer() throws Exception {
        MapScreenHost.startServer();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void provincesAreMarkedByZoomBand() throws Exception {
        final CurrentConditionsFragment fragment = new CurrentConditionsFragment();
        List<WeatherLocation> provinces = ApiClient.getService(ApplicationProvider.getApplicationContext())
                .getProvinces().execute().body();
        int primary = 0;
        for (WeatherLocation province : provinces) {
            primary += fragment.primaryLocationIds.contains(province.ilPlaka) ? 1 : 0;
        }
        // The screen loads when the system's sticky connectivity broadcast reaches its receiver.
        ApplicationProvider.getApplicationContext().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppCompatActivity activity = MapScreenHost.show(fragment);
        final GoogleMap map = MapScreenHost.map((MapView) activity.findViewById(R.id.map_view));

        final int primaryCount = primary;
        MapScreenHost.waitFor(() -> map.getMarkers().size() == primaryCount && primaryCount > 0);
        for (Marker marker : map.getMarkers()) {
            assertTrue(fragment.primaryLocationIds.contains((Integer) marker.getTag()));
        }

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(GeoDateHelper.getTurkeyCenter(), 7.5f));
        MapScreenHost.waitFor(() -> map.getMarkers().size() == provinces.size());
        assertEquals(3, fragment.filterMode);
    }
}
