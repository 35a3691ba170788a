package app.weather.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.GroundOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;
import tr.com.beldelin.meteoroloji.view.components.DrawerNavigationView;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Radar and satellite, shown as MainActivity shows them: the frames load from the server stand-in
 * and step, and a change made in the screen's right menu reaches the screen and changes what it
 * loads.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarSatelliteTest {

    @Before
    public void startServer() throws Exception {
        MapScreenHost.startServer();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** The right menu as MainActivity installs it for the screen. */
    private static DrawerNavigationView rightMenu(AppCompatActivity activity, int layout) {
        DrawerLayout drawer = new DrawerLayout(activity);
        DrawerNavigationView menu = (DrawerNavigationView) activity.getLayoutInflater().inflate(layout, drawer, false);
        drawer.addView(menu);
        menu.setupWithDrawer(drawer);
        return menu;
    }

    private static void waitForNewFrame(final GroundOverlay overlay) throws Exception {
        final BitmapDescriptor shown = overlay.getImage();
        MapScreenHost.waitFor(() -> overlay.getImage() != shown);
    }

    @Test
    public void radarFramesStepAndAnotherRadarChosenInTheMenuLoads() throws Exception {
        AppCompatActivity activity = MapScreenHost.show(new RadarImagesFragment());
        final GoogleMap map = MapScreenHost.map((MapView) activity.findViewById(R.id.radar_images_map_view));
        MapScreenHost.waitFor(() -> map.getGroundOverlays().size() == 1);
        GroundOverlay ankara = map.getGroundOverlays().get(0);
        waitForNewFrame(ankara);
        assertEquals(37.7, ankara.getBounds().southwest.latitude, 1e-9);
        assertEquals(0.25f, ankara.getTransparency(), 1e-6);
        assertNotEquals("", ((TextView) activity.findViewById(R.id.imageTimeRadar)).getText().toString());

        // Row 5 of the menu is Bursa, range code 1600.
        rightMenu(activity, R.layout.right_menu_radar_images_settings).findViewById(R.id.radar_location_5).performClick();
        MapScreenHost.waitFor(() -> map.getGroundOverlays().size() == 1 && map.getGroundOverlays().get(0) != ankara);
        GroundOverlay bursa = map.getGroundOverlays().get(0);
        assertEquals(38.0, bursa.getBounds().southwest.latitude, 1e-9);
        assertEquals(40.2, map.getCameraPosition().target.latitude, 1e-9);
        waitForNewFrame(bursa);
    }

    @Test
    public void satelliteFramesStepAndTheImageTypeChosenInTheMenuLoads() throws Exception {
        AppCompatActivity activity = MapScreenHost.show(new SatelliteImagesFragment());
        final GoogleMap map = MapScreenHost.map((MapView) activity.findViewById(R.id.satellite_images_map_view));
        MapScreenHost.waitFor(() -> map.getGroundOverlays().size() == 1 && map.getGroundOverlays().get(0).isVisible());
        waitForNewFrame(map.getGroundOverlays().get(0));
        final ImageView legend = activity.findViewById(R.id.vertical_legend);
        assertEquals(R.drawable.uydu_renklendirilmis_yatay, shadowOf(legend.getDrawable()).getCreatedFromResId());

        final GroundOverlay colored = map.getGroundOverlays().get(0);
        rightMenu(activity, R.layout.right_menu_satellite_images_settings).findViewById(R.id.visible_text).performClick();
        MapScreenHost.waitFor(() -> shadowOf(legend.getDrawable()).getCreatedFromResId() == R.drawable.uydu_gorunur_yatay
                && map.getGroundOverlays().get(0) != colored && map.getGroundOverlays().get(0).isVisible());
        waitForNewFrame(map.getGroundOverlays().get(0));
    }
}
