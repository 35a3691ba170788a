/*
 * Drives MainActivity through its left-menu map screens and compares what the GoogleMap, drawers
 * and pager show with what the same server returns. The server is started once for the class. Each
 * test gets a fresh WeatherService and a freshly launched activity, and fetches its expected data
 * with synchronous execute() calls. Loading on screen is asynchronous, so most checks poll with
 * AppRun.waitUntil. After each test the static Picasso singleton is cleared, so every test's
 * activity gets its own Picasso.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.api.ApiClient;
import app.api.WeatherService;
import app.weather.adapter.SavedLocationAdapter;
import server.StandInServer;
import tr.com.beldelin.meteoroloji.platform.model.CurrentForecast;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;

/** The map screens, each opened from MainActivity's left menu against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MapScreensTest {

    /**
     * Client to the same server, used only to fetch expected data apart from the screens under
     * test.
     */
    private WeatherService service;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void launch() throws Exception {
        service = ApiClient.getService(ApplicationProvider.getApplicationContext());
        activity = AppRun.launch();
    }

    @After
    public void dropPicasso() throws Exception {
        setPicasso(null);
    }

    /**
     * Writes Picasso's private static singleton field by reflection. Passing null leaves Picasso
     * to build a new instance the next time one is asked for.
     */
    private static void setPicasso(Picasso picasso) throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, picasso);
    }

    /**
     * Fails at once if the screen gave no map, instead of failing later on a null map.
     */
    private GoogleMap open(int screenId) throws Exception {
        GoogleMap map = AppRun.openScreen(activity, screenId);
        assertNotNull(map);
        return map;
    }

    /** Types into the right drawer's search field and taps the first result. */
    private void searchInRightMenuAndPickFirst(String text) throws Exception {
        assertTrue(AppRun.openRightDrawer(activity));
        // Opening the drawer reloads its list; until the list is back, typing shows no results.
        EditText search = activity.rightMenu.findViewById(R.id.city_search);
        // Each poll clears and retypes the text, so the filter runs again on every attempt. The
        // loop ends once the drawer's reloaded list shows results.
        ListView results = activity.rightMenu.findViewById(R.id.search_locations);
        assertTrue(AppRun.waitUntil(() -> {
            search.setText("");
            search.setText(text);
            return results.isShown();
        }));
        // Clicks result row 0 through the ListView, using a freshly built row view, with position
        // 0 and id 0.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
    }

    /**
     * Keeps the descriptor shown now and waits until the overlay holds a different object, which
     * means the animation stepped at least one frame. The comparison is by identity, not by
     * picture.
     */
    private static void waitForNewFrame(final GroundOverlay overlay) throws Exception {
        final BitmapDescriptor shown = overlay.getImage();
        assertTrue(AppRun.waitUntil(() -> overlay.getImage() != shown));
    }

    @Test
    public void currentConditionsMarkProvincesAndListTheDistrictsOfATappedProvince() throws Exception {
        // Province centres are keyed as "lat,lon" strings made from the doubles. A marker matches
        // only if its position comes through with exactly the same values as the server's
        // coordinates.
        List<CurrentForecast> provinces = service.getCityForecasts().execute().body();
        Set<String> centres = new HashSet<>();
        for (WeatherLocation province : service.getProvinces().execute().body()) {
            centres.add(province.enlem + "," + province.boylam);
        }
        GoogleMap map = open(1);
        // At the opening zoom only some provinces may be marked, but each marker shown must sit on
        // a province centre.
        assertTrue(AppRun.waitUntil(() -> !map.getMarkers().isEmpty()));
        for (Marker marker : map.getMarkers()) {
            assertTrue(centres.contains(marker.getPosition().latitude + "," + marker.getPosition().longitude));
        }
        // Zoomed in past the last band, every province is marked.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 7.5f));
        assertTrue(AppRun.waitUntil(() -> map.getMarkers().size() == provinces.size()));

        // The right drawer lists every province in the current-conditions list, one row per
        // province.
        AppRun.pressToolbarItem(activity, R.id.action_openRight);
        ListView cities = activity.findViewById(R.id.weather_condition_list_city);
        assertTrue(AppRun.waitUntil(cities::isShown));
        assertEquals(provinces.size(), cities.getAdapter().getCount());

        int row = 0;
        // The row's item id is used as the province plate. That plate fetches the expected
        // district count, and the same ListView is then expected to show exactly that many
        // districts with the province name in the title bar.
        long plate = cities.getAdapter().getItemId(row);
        String name = ((TextView) cities.getAdapter().getView(row, null, cities).findViewById(R.id.name)).getText().toString();
        int districts = service.getAllProvinceConditions((int) plate).execute().body().size();
        cities.performItemClick(cities.getAdapter().getView(row, null, cities), row, plate);
        assertTrue(AppRun.waitUntil(() -> cities.isShown() && cities.getAdapter().getCount() == districts));
        assertEquals(name, ((TextView) activity.findViewById(R.id.title_bar)).getText().toString());
    }

    @Test
    public void forecastMapsShowFiveDaysFromTheServer() throws Exception {
        // The forecast screen has no map, so openScreen's result is ignored. Paths the server has
        // been asked for are gathered into a set, so repeats across polls count once. Waiting ends
        // when five distinct map-day requests have been made and the content is visible.
        AppRun.openScreen(activity, 17);
        Set<String> days = new HashSet<>();
        assertTrue(AppRun.waitUntil(() -> {
            for (String path : StandInServer.askedPaths()) {
                if (path.startsWith("/analiz/harita/")) days.add(path);
            }
            return days.size() == 5 && activity.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE;
        }));
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getItemCount());
        // The pager opens on index 4, the last of its five pages.
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void radarFramesStepAndAnotherRadarChosenInTheRightMenuLoads() throws Exception {
        // The radar screen should show a single ground overlay. The frame step and the time label
        // prove the animation has started.
        GoogleMap map = open(3);
        assertTrue(AppRun.waitUntil(() -> map.getGroundOverlays().size() == 1));
        GroundOverlay ankara = map.getGroundOverlays().get(0);
        waitForNewFrame(ankara);
        assertEquals(37.7, ankara.getBounds().southwest.latitude, 1e-9);
        assertNotEquals("", ((TextView) activity.findViewById(R.id.imageTimeRadar)).getText().toString());

        // Row 5 of the right menu is Bursa, range code 1600.
        AppRun.pressToolbarItem(activity, R.id.action_openRight);
        // Picking another radar swaps in a new overlay object rather than changing the old one. So
        // the wait checks both the count and the object's identity, then checks the new bounds.
        activity.rightMenu.findViewById(R.id.radar_location_5).performClick();
        assertTrue(AppRun.waitUntil(() -> map.getGroundOverlays().size() == 1 && map.getGroundOverlays().get(0) != ankara));
        GroundOverlay bursa = map.getGroundOverlays().get(0);
        assertEquals(38.0, bursa.getBounds().southwest.latitude, 1e-9);
        waitForNewFrame(bursa);
    }

    @Test
    public void satelliteFramesStepAndTheImageTypeChosenInTheRightMenuLoads() throws Exception {
        // The satellite overlay must be both present and visible before frames are counted. The
        // legend is identified by the drawable resource id that Robolectric's shadow recorded.
        GoogleMap map = open(2);
        assertTrue(AppRun.waitUntil(() -> map.getGroundOverlays().size() == 1 && map.getGroundOverlays().get(0).isVisible()));
        waitForNewFrame(map.getGroundOverlays().get(0));
        ImageView legend = activity.findViewById(R.id.vertical_legend);
        assertEquals(R.drawable.uydu_renklendirilmis_yatay, shadowOf(legend.getDrawable()).getCreatedFromResId());

        GroundOverlay colored = map.getGroundOverlays().get(0);
        AppRun.pressToolbarItem(activity, R.id.action_openRight);
        // Switching the image type changes three things together: the legend picture, a replaced
        // overlay, and that overlay's visibility. The wait needs all three before it checks that
        // frames step again.
        activity.rightMenu.findViewById(R.id.visible_text).performClick();
        assertTrue(AppRun.waitUntil(() -> shadowOf(legend.getDrawable()).getCreatedFromResId() == R.drawable.uydu_gorunur_yatay
                && map.getGroundOverlays().get(0) != colored && map.getGroundOverlays().get(0).isVisible()));
        waitForNewFrame(map.getGroundOverlays().get(0));
    }

    @Test
    public void lightningMarksStrikesWhereTheServerPutThem() throws Exception {
        GoogleMap map = open(9);
        // The latest-data date label is taken as the sign that loading is done. The non-empty
        // check keeps the marker loop from passing with nothing to check.
        assertTrue(AppRun.waitUntil(() -> activity.findViewById(R.id.tv_latest_data_date).isShown()));
        Set<String> strikes = new HashSet<>();
        for (Resource r : service.getLightningTracking().execute().body()) {
            strikes.add(r.get("enlem") + "," + r.get("boylam"));
        }
        assertFalse(map.getMarkers().isEmpty());
        for (Marker marker : map.getMarkers()) {
            assertTrue(strikes.contains(marker.getPosition().latitude + "," + marker.getPosition().longitude));
        }
    }

    @Test
    public void snowThicknessSearchCentresAStationAndTheLegendItemKeepsSkiCentres() throws Exception {
        // Ski stations are those whose lower-cased name contains "kayak". The deepest is chosen
        // with a strict >, so a tie keeps the earlier entry: depths 40, 80, 80 pick the first 80.
        // The casts need karYukseklik parsed as Integer and enlem as Double.
        List<Resource> readings = service.getSnowConditions().execute().body();
        List<Resource> skiing = new ArrayList<>();
        for (Resource r : readings) {
            if (((String) r.get("istAd")).toLowerCase().contains("kayak")) {
                skiing.add(r);
            }
        }
        assertFalse(skiing.isEmpty());
        // The drawer lists the deepest snow first.
        Resource deepest = skiing.get(0);
        for (Resource r : skiing) {
            deepest = (Integer) r.get("karYukseklik") > (Integer) deepest.get("karYukseklik") ? r : deepest;
        }
        GoogleMap map = open(8);
        // Before any filter, every reading gets a marker.
        assertTrue(AppRun.waitUntil(() -> map.getMarkers().size() == readings.size()));

        // The first search result is the deepest ski station, and picking it moves the camera to
        // zoom 10 on that station. Only its latitude is compared.
        searchInRightMenuAndPickFirst("kayak");
        assertTrue(AppRun.waitUntil(() -> map.getCameraPosition().zoom == 10f));
        assertEquals((Double) deepest.get("enlem"), map.getCameraPosition().target.latitude, 1e-9);

        // The legend toolbar item narrows the markers to the ski stations alone, and each
        // remaining title names one.
        AppRun.pressToolbarItem(activity, R.id.action_legend);
        assertTrue(AppRun.waitUntil(() -> map.getMarkers().size() == skiing.size()));
        for (Marker marker : map.getMarkers()) {
            assertTrue(marker.getTitle().toLowerCase().contains("kayak"));
        }
    }

    @Test
    public void snowDepthsMissingOrWithDecimalsStillListEveryStation() {
        // Snow depth is carried in the sicaklik field as text: one empty, one with a decimal, one
        // whole number.
        WeatherLocationList stations = new WeatherLocationList();
        for (String depth : new String[]{"", "12.5", "30"}) {
            WeatherLocation station = new WeatherLocation();
            station.il = "Kayak merkezi " + depth;
            station.sicaklik = depth;
            stations.add(station);
        }
        SavedLocationAdapter list = new SavedLocationAdapter(activity, stations, true, false);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add(((TextView) list.getView(i, null, null).findViewById(R.id.location_item_temperature)).getText().toString());
        }
        // Rows are listed deepest first. "12.5" rounds half up to 13 cm, and the empty depth shows
        // as "-" and sorts last. Every station is still listed.
        assertEquals(List.of("30 cm", "13 cm", "-"), shown);
    }

    @Test
    public void seaTemperaturesMarkEachReadingAndSearchCentresOne() throws Exception {
        // One marker per sea reading, with the station name as its title. Searching the prefix
        // "Bodr" then centres the camera at zoom 10 on that station's coordinates.
        List<Resource> readings = service.getSeaConditions().execute().body();
        GoogleMap map = open(7);
        assertTrue(AppRun.waitUntil(() -> map.getMarkers().size() == readings.size()));
        Set<String> titles = new HashSet<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.contains("BODRUM"));

        searchInRightMenuAndPickFirst("Bodr");
        assertTrue(AppRun.waitUntil(() -> map.getCameraPosition().zoom == 10f));
        assertEquals(37.0344, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(27.4305, map.getCameraPosition().target.longitude, 1e-9);
    }
}
