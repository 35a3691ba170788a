package tr.gov.privaria.meteorolojihavadurumu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.robolectric.Robolectric;

import app.weather.adapter.LeftMenuAdapter;
import server.StandInServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Runs the app from its launcher the way a user meets it: the splash screen, its announcement
 * (closed when it shows), then MainActivity, against the server stand-in.
 */
final class AppRun {

    private AppRun() {
    }

    /** Starts the server stand-in on the port the app's config.properties names. */
    static void startServer() throws IOException {
        Properties config = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream("src/main/assets/config.properties"), StandardCharsets.UTF_8)) {
            config.load(reader);
        }
        StandInServer.start(Integer.parseInt(config.getProperty("mgm.server.port")));
    }

    /** Lets the main looper and the clock run until the condition holds or ten seconds pass. */
    static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    static MainActivity launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitUntil(() -> {
            if (splash.findViewById(R.id.announcement_screen).getVisibility() == View.VISIBLE) {
                splash.findViewById(R.id.announcement_close).performClick();
            }
            next[0] = shadowOf(splash).getNextStartedActivity();
            return next[0] != null;
        });
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /**
     * Picks the left-menu entry of the given screen id, as a tap on it does. A screen with a map
     * then gets, once its map is ready, the system's connectivity broadcast: a device hands that
     * sticky broadcast to each receiver as it registers. Returns the screen's map, or null.
     */
    static GoogleMap openScreen(MainActivity activity, int screenId) throws InterruptedException {
        ListView menu = activity.findViewById(R.id.left_menu_first_list_view);
        waitUntil(() -> menu.getAdapter() != null);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((LeftMenuAdapter) menu.getAdapter()).getIdAt(i) == screenId) {
                menu.performItemClick(menu.getChildAt(i), i, screenId);
                activity.getSupportFragmentManager().executePendingTransactions();
                MapView mapView = findMapView(activity.findViewById(R.id.view_container));
                if (mapView == null) return null;
                final GoogleMap[] map = new GoogleMap[1];
                mapView.getMapAsync(googleMap -> map[0] = googleMap);
                waitUntil(() -> map[0] != null);
                activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                return map[0];
            }
        }
        throw new IllegalArgumentException("no menu entry for screen " + screenId);
    }

    private static MapView findMapView(View view) {
        if (view instanceof MapView) return (MapView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapView found = findMapView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the views shown on screen, in layout order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Hands the device a location fix, from GPS when it is on, else from the network. */
    static void simulateFix(double latitude, double longitude) {
        LocationManager locationManager = ApplicationProvider.getApplicationContext().getSystemService(LocationManager.class);
        Location fix = new Location(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
    }

    /** Hands an intent to the running activity as the system does for a single-top launch. */
    static void deliverNewIntent(MainActivity activity, Intent intent) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnNewIntent(activity, intent);
        instrumentation.callActivityOnResume(activity);
    }

    /**
     * Taps a toolbar item. The menu is first rebuilt for the shown screen, as the drawer's
     * opening and closing around a menu pick does.
     */
    static void pressToolbarItem(MainActivity activity, int itemId) throws InterruptedException {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.invalidateOptionsMenu();
        waitUntil(() -> toolbar.getMenu().findItem(itemId) != null);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Opens the right drawer with the toolbar's right item. Robolectric draws no frames, so the
     * drawer's slide is stepped here as each frame's draw would.
     */
    static boolean openRightDrawer(MainActivity activity) throws InterruptedException {
        pressToolbarItem(activity, R.id.action_openRight);
        return waitUntil(() -> {
            activity.drawerLayout.computeScroll();
            return activity.drawerLayout.isDrawerOpen(activity.rightMenu);
        });
    }
}
