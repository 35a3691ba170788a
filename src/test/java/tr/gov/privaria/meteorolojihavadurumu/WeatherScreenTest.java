package tr.gov.privaria.meteorolojihavadurumu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.woxthebox.draglistview.DragListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.api.ApiClient;
import app.api.WeatherService;
import app.config.AppPreferences;
import app.weather.adapter.ForecastPagerAdapter;
import app.weather.fragments.LocationFragment;
import server.StandInServer;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;
import tr.com.beldelin.meteoroloji.view.components.ClearableAutoCompleteTextView;

/** The weather screen (screen 0): its location pages, the locations drawer, and the units chosen in settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class WeatherScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /**
     * Reads the saved locations and current index the app stores, through the same application
     * context the app uses.
     */
    private final AppPreferences prefs = new AppPreferences(ApplicationProvider.getApplicationContext());

    /** Launches the app and waits for the three default locations. */
    private MainActivity launch() throws Exception {
        MainActivity activity = AppRun.launch();
        assertTrue(AppRun.waitUntil(() -> prefs.getLocations() != null && prefs.getLocations().size() == 3));
        return activity;
    }

    /** The view of the pager's page at position, once created. */
    private static View page(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // This is null until the pager exists and holds the forecast adapter, for example before
        // the first locations have loaded.
        if (pager == null || !(pager.getAdapter() instanceof ForecastPagerAdapter)) return null;
        // The adapter only gives a fragment for a page it has already created; otherwise this is
        // null.
        LocationFragment page = ((ForecastPagerAdapter) pager.getAdapter()).getCachedFragment(position);
        return page == null ? null : page.getView();
    }

    private static String text(View page, int id) {
        View view = page == null ? null : page.findViewById(id);
        // A missing view or one that is not a TextView gives null, so a polled condition simply
        // stays false.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The province each page shows, in page order, and the page on screen last. */
    private static List<String> pages(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        List<String> shown = new ArrayList<>();
        // The pager and its adapter are checked on every pass, so a screen without them yields
        // only the trailing entry.
        for (int i = 0; pager != null && pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
            shown.add(text(page(activity, i), R.id.top_view_location_il));
        }
        // The last entry is the province of the page on screen. With three locations the list has
        // four entries, for example [A, B, C, B] while page 1 is shown.
        shown.add(pager == null ? null : text(page(activity, pager.getCurrentItem()), R.id.top_view_location_il));
        return shown;
    }

    /** The saved provinces as the pages show them, then the one of the stored current index. */
    private List<String> expectedPages() {
        List<String> expected = new ArrayList<>();
        for (WeatherLocation location : prefs.getLocations()) {
            // The pages show the province in upper case, as the "ERZURUM" and "MUĞLA" checks below
            // also expect.
            expected.add(location.il.toUpperCase());
        }
        // Before any choice the stored index is -1 (the current-location page), and without one the pager stays on page 0.
        expected.add(expected.get(Math.max(0, prefs.getCurrentLocation())));
        return expected;
    }

    private static double number(Map<?, ?> values, String key) {
        // Going through Number accepts both integer and decimal JSON values.
        return ((Number) values.get(key)).doubleValue();
    }

    @Test
    public void pagesShowCurrentHourlyAndDailyValuesOfEachSavedLocation() throws Exception {
        MainActivity activity = launch();
        WeatherService api = ApiClient.getService(activity);
        WeatherLocation first = prefs.getLocations().get(0);
        Resource current = api.getCurrentConditions(first.merkezId).execute().body().get(0);
        // The hourly answer's "tahmin" list holds the hours in order; its first entry is the first
        // hour shown.
        Map<?, ?> firstHour = (Map<?, ?>) ((List<?>) api.getHourlyForecast(first.merkezId, null)
                .execute().body().get(0).get("tahmin")).get(0);
        Resource daily = api.getDailyForecast(first.merkezId).execute().body().get(0);
        // The page shows humidity as a whole number and temperatures rounded with a degree sign,
        // so 12.6 becomes "13°".
        String humidity = String.valueOf(Math.round(number(current, "nem")));
        String hourDegree = Math.round(number(firstHour, "sicaklik")) + "\u00B0";
        String dayMax = Math.round(number(daily, "enYuksekGun1")) + "\u00B0";

        // An array lets the lambda record the last values seen, so the assertion below can show
        // them if the wait timed out.
        String[] shown = new String[3];
        AppRun.waitUntil(() -> {
            View page = page(activity, 0);
            RecyclerView hours = page == null ? null : page.findViewById(R.id.horizontal_list);
            RecyclerView cards = page == null ? null : page.findViewById(R.id.recycler_view);
            // The test expects the card list's adapter position 2 to hold the first forecast day.
            RecyclerView.ViewHolder day1 = cards == null ? null : cards.findViewHolderForAdapterPosition(2);
            shown[0] = text(page, R.id.weather_top_view_humidity);
            shown[1] = hours == null || hours.getChildCount() == 0 ? null : text(hours.getChildAt(0), R.id.hourly_forecast_degree);
            shown[2] = day1 == null ? null : text(day1.itemView, R.id.max_temperature);
            return humidity.equals(shown[0]) && hourDegree.equals(shown[1]) && dayMax.equals(shown[2]);
        });
        // Comparing whole lists shows all three values at once on failure.
        assertEquals(List.of(humidity, hourDegree, dayMax), List.of(shown));

        // One page per saved location, in the saved order, the first one on screen.
        AppRun.waitUntil(() -> expectedPages().equals(pages(activity)));
        assertEquals(expectedPages(), pages(activity));
        // There is exactly one page per saved location and no extra page.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    /**
     * Converts the target view's drawing rect into the drag list's coordinates and sends one event
     * at its centre, so the list handles it like a finger at that spot.
     */
    private static void touch(DragListView target, int action, View at) {
        Rect r = new Rect();
        at.getDrawingRect(r);
        target.offsetDescendantRectToMyCoords(at, r);
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same instant, and the meta state is 0.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, r.centerX(), r.centerY(), 0));
    }

    private void openDrawer(MainActivity activity) throws Exception {
        assertTrue(AppRun.openRightDrawer(activity));
        // The drawer's progress bar going away is taken as the signal that its lists are ready to
        // use.
        assertTrue(AppRun.waitUntil(() -> activity.rightMenu.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
    }

    private void assertPagesFollow(MainActivity activity) throws Exception {
        // Polls first because the pager is updated after the preferences change; the assertion
        // then reports the difference.
        AppRun.waitUntil(() -> expectedPages().equals(pages(activity)));
        assertEquals(expectedPages(), pages(activity));
    }

    @Test
    public void drawerSearchesAddsSelectsReordersAndDeletesLocations() throws Exception {
        MainActivity activity = launch();
        assertPagesFollow(activity);
        View menu = activity.rightMenu;

        // Search the server and add its first answer (the province centre): it becomes the last page, shown.
        openDrawer(activity);
        ((ClearableAutoCompleteTextView) menu.findViewById(R.id.city_search)).setText("Trabzon");
        ListView searchList = menu.findViewById(R.id.search_locations);
        // The search for "Trabzon" gives two rows, and the test taps the first.
        assertTrue(AppRun.waitUntil(() -> searchList.isShown() && searchList.getChildCount() == 2));
        searchList.performItemClick(searchList.getChildAt(0), 0, 0);
        // The new location is appended after the three defaults, at index 3, and becomes the
        // current one.
        assertEquals("Trabzon", prefs.getLocations().get(3).il);
        assertEquals(Integer.valueOf(3), prefs.getCurrentLocation());
        assertPagesFollow(activity);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());

        // Pick the second saved location: its page is shown.
        openDrawer(activity);
        ListView savedList = menu.findViewById(R.id.saved_locations);
        assertTrue(AppRun.waitUntil(() -> savedList.isShown() && savedList.getChildCount() == 4));
        // The row view, position and id all point to the second row, so the tap selects saved
        // index 1.
        savedList.performItemClick(savedList.getChildAt(1), 1, 1);
        assertEquals(Integer.valueOf(1), prefs.getCurrentLocation());
        assertPagesFollow(activity);

        // Edit mode: drag the first location by its handle onto the third row; the pages take the new order.
        openDrawer(activity);
        WeatherLocation dragged = prefs.getLocations().get(0);
        menu.findViewById(R.id.edit_saved_locations_button).performClick();
        DragListView dragList = menu.findViewById(R.id.edit_saved_locations_list_view);
        RecyclerView rows = dragList.getRecyclerView();
        assertTrue(AppRun.waitUntil(() -> rows.isShown() && rows.getChildCount() == 4));
        View handle = rows.getChildAt(0).findViewById(R.id.reorder_image);
        // DOWN then MOVE on the handle starts the drag, MOVE over the third row carries it there,
        // and UP drops it.
        touch(dragList, MotionEvent.ACTION_DOWN, handle);
        touch(dragList, MotionEvent.ACTION_MOVE, handle);
        touch(dragList, MotionEvent.ACTION_MOVE, rows.getChildAt(2));
        touch(dragList, MotionEvent.ACTION_UP, rows.getChildAt(2));
        // The new order is saved after the touch events are handled, so the test waits for the
        // dragged id to reach index 2.
        AppRun.waitUntil(() -> prefs.getLocations().get(2).merkezId == dragged.merkezId);
        assertEquals(dragged.merkezId, prefs.getLocations().get(2).merkezId);
        assertPagesFollow(activity);

        // Tick the (new) first location and delete it; the shown location keeps its page.
        WeatherLocation shown = prefs.getLocations().get(prefs.getCurrentLocation());
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_checkbox).performClick();
        menu.findViewById(R.id.delete_saved_locations_button).performClick();
        assertEquals(3, prefs.getLocations().size());
        // The current index must be moved with the list, so it still points at the same merkezId
        // after the row above it is gone.
        assertEquals(shown.merkezId, prefs.getLocations().get(prefs.getCurrentLocation()).merkezId);
        assertPagesFollow(activity);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void deletingLocationsTickedAboveAndBelowKeepsTheShownOneSelected() throws Exception {
        // Builds the saved list from the first search answer for each name before launch, so the
        // app starts with these four locations instead of its defaults.
        WeatherService api = ApiClient.getService(ApplicationProvider.getApplicationContext());
        WeatherLocationList saved = new WeatherLocationList();
        for (String name : List.of("Ankara", "İstanbul", "İzmir", "Trabzon")) {
            saved.add(WeatherLocation.createLocationFromResource(api.searchLocations(name, 1, null).execute().body().get(0)));
        }
        prefs.setLocations(saved);
        // Index 2 is İzmir, the third of the four names.
        prefs.setCurrentLocation(2);
        MainActivity activity = AppRun.launch();
        assertPagesFollow(activity);

        // Tick every other location, top to bottom, and delete them: İzmir is left, and stays the chosen one.
        openDrawer(activity);
        activity.rightMenu.findViewById(R.id.edit_saved_locations_button).performClick();
        RecyclerView rows = ((DragListView) activity.rightMenu.findViewById(R.id.edit_saved_locations_list_view)).getRecyclerView();
        assertTrue(AppRun.waitUntil(() -> rows.isShown() && rows.getChildCount() == 4));
        // Ticking rows 0, 1 and 3 removes two rows above the chosen one and one below it, so
        // İzmir's index must fall from 2 to 0.
        for (int row : new int[] {0, 1, 3}) {
            rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.delete_checkbox).performClick();
        }
        activity.rightMenu.findViewById(R.id.delete_saved_locations_button).performClick();
        assertEquals(1, prefs.getLocations().size());
        assertEquals("İzmir", prefs.getLocations().get(0).il);
        assertEquals(Integer.valueOf(0), prefs.getCurrentLocation());
        assertPagesFollow(activity);
    }

    @Test
    public void unitsChosenInSettingsChangeTheValuesShownOnTheWeatherScreen() throws Exception {
        MainActivity activity = launch();
        WeatherLocation first = prefs.getLocations().get(0);
        Resource current = ApiClient.getService(activity).getCurrentConditions(first.merkezId).execute().body().get(0);
        double celsius = number(current, "sicaklik");
        // With the default unit the top degree shows the raw Celsius value with a comma, for
        // example 12.3 as "12,3". The wait is not asserted; the Fahrenheit checks below fail if
        // the page never loaded.
        AppRun.waitUntil(() -> String.valueOf(celsius).replace('.', ',').equals(text(page(activity, 0), R.id.weather_top_view_degree)));
        assertEquals("°C", text(page(activity, 0), R.id.degree_symbol_top));

        // Screen 15 holds the units list: the temperature unit is in row 0 and the wind speed unit
        // in row 1.
        AppRun.openScreen(activity, 15);
        assertTrue(AppRun.waitUntil(() -> activity.findViewById(R.id.units_listview) != null
                && ((ListView) activity.findViewById(R.id.units_listview)).getChildCount() == 2));
        ListView units = activity.findViewById(R.id.units_listview);
        RadioButton fahrenheit = units.getChildAt(0).findViewById(R.id.button23);
        RadioButton metresPerSecond = units.getChildAt(1).findViewById(R.id.button22);
        assertEquals("°F", fahrenheit.getText().toString());
        assertEquals(activity.getString(R.string.m_s), metresPerSecond.getText().toString());
        fahrenheit.performClick();
        metresPerSecond.performClick();
        // Bound again, as on the next layout pass, the rows keep the units just chosen.
        View temperatureRow = units.getAdapter().getView(0, units.getChildAt(0), units);
        assertTrue(((RadioButton) temperatureRow.findViewById(R.id.button23)).isChecked());

        AppRun.openScreen(activity, 0);
        // 1.8 °F per °C from 32 °F, one decimal; km/h over 3.6, whole.
        String fahrenheitShown = String.valueOf(Math.round((celsius * 1.8 + 32) * 10) / 10.0).replace('.', ',');
        // The wind is read in km/h and shown in m/s as a whole number: 36 gives ", 10". Only the
        // end of the wind text is compared.
        String windShown = ", " + Math.round(number(current, "ruzgarHiz") / 3.6);
        AppRun.waitUntil(() -> fahrenheitShown.equals(text(page(activity, 0), R.id.weather_top_view_degree))
                && String.valueOf(text(page(activity, 0), R.id.weather_top_view_windSpeed)).endsWith(windShown));
        View page = page(activity, 0);
        assertEquals(fahrenheitShown, text(page, R.id.weather_top_view_degree));
        assertEquals("°F", text(page, R.id.degree_symbol_top));
        assertTrue(text(page, R.id.weather_top_view_windSpeed), text(page, R.id.weather_top_view_windSpeed).endsWith(windShown));
        assertEquals(activity.getString(R.string.m_s), text(page, R.id.weather_top_view_wind_unit));
    }

    @Test
    public void theCurrentLocationPageFollowsTheDevice() throws Exception {
        // Granting notification and location permissions before launch lets the first page follow
        // the device position.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MainActivity activity = launch();
        // A fix in Erzurum should make page 0 show that province.
        AppRun.simulateFix(39.9055, 41.2658);
        assertTrue(AppRun.waitUntil(() -> "ERZURUM".equals(text(page(activity, 0), R.id.top_view_location_il))));
        // The app asks for a fix at most every 15 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Once the 15 s interval has passed, a fix in Muğla replaces the province on page 0.
        AppRun.simulateFix(36.86, 28.27);
        assertTrue(AppRun.waitUntil(() -> "MUĞLA".equals(text(page(activity, 0), R.id.top_view_location_il))));
    }

    @Test
    public void pullToRefreshStopsSpinningWhenTheServerCannotBeReached() throws Exception {
        MainActivity activity = launch();
        assertTrue(AppRun.waitUntil(() -> text(page(activity, 0), R.id.weather_top_view_degree) != null));
        // Page 0's root view is the SwipeRefreshLayout itself.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(activity, 0);
        // The refresh listener is private, so it is read by reflection and called the way a pull
        // would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // With the server stopped, the refresh request cannot succeed, and the spinner must still
        // stop.
        StandInServer.stop();
        try {
            // As a pull past the threshold does: the spinner shows and the listener runs.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            assertTrue(AppRun.waitUntil(() -> !swipe.isRefreshing()));
        } finally {
            // Restarting in finally keeps a server running for the later tests even if the
            // assertion fails.
            AppRun.startServer();
        }
    }
}
