package app.weather.fragments;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * Hosts a screen fragment in a plain AppCompatActivity the way MainActivity.showScreen does (a
 * replace transaction committed allowing state loss) and runs the main looper until a condition
 * holds.
 */
final class MapScreenHost {

    private MapScreenHost() {
    }

    /** Starts the server stand-in. */
    static void startServer() throws Exception {
        // The port is the one config.properties names; other runs on this machine may hold it.
        for (int i = 0; ; i++) {
            try {
                StandInServer.start(StandInServer.DEFAULT_PORT);
                return;
            } catch (java.net.BindException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    static AppCompatActivity show(Fragment fragment) {
        // The device creates the providers the manifest declares; Picasso.get() needs its own.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commitAllowingStateLoss();
        idle();
        return activity;
    }

    /** The map the fragment's MapView hands out. */
    static GoogleMap map(MapView mapView) throws Exception {
        final GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map[0] != null;
            }
        });
        return map[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            // Lets the main looper's clock run with real time, so delayed steps (frames) come too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached in 15 s");
    }
}
