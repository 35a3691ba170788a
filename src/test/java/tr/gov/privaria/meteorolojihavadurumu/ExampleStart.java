package tr.gov.privaria.meteorolojihavadurumu;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * The README's run command: starts the server stand-in, launches the app from SplashActivity and
 * prints what the screen shows; -Dscreen=ID opens that left-menu entry after the start. Not part
 * of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void run() throws Exception {
        AppRun.startServer();
        try {
            MainActivity activity = AppRun.launch();
            String screen = System.getProperty("screen");
            GoogleMap map = screen == null ? null : AppRun.openScreen(activity, Integer.parseInt(screen));
            AppRun.waitUntil(() -> false);
            System.out.println("Screen " + (screen == null ? "0" : screen) + " shows:");
            for (String text : AppRun.visibleTexts(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            if (map != null) {
                System.out.println("The map holds " + map.getMarkers().size() + " markers, "
                        + map.getGroundOverlays().size() + " image overlays and " + map.getPolygons().size() + " areas.");
            }
        } finally {
            StandInServer.stop();
        }
    }
}
