/*
 * Robolectric tests that launch the whole app through AppRun against the local test server, which
 * is started once for the class. They drive the alert list, the province and district map,
 * push-message delivery and topic subscription as a user would. Each step waits with
 * AppRun.waitUntil, which runs the main looper and the clock, because screens fill only after
 * server replies; assertTrue around it fails any step that has not settled within ten seconds.
 * Dialogs are found by tag in the child fragment manager of the fragment in view_container.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.api.ApiClient;
import app.config.AppPreferences;
import app.weather.fragments.AlertDetailsFragment;
import server.StandInServer;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;

/** The alert list (screen 13), the meteo-alarm map (screen 14) and a push message about an alert. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class AlertsTest {

    /**
     * Points inside the Yakutiye, Oltu and Çankaya districts, used both to tap the map and to pick
     * a polygon in fillAt.
     */
    private static final LatLng YAKUTIYE = new LatLng(39.9055, 41.2658);
    private static final LatLng OLTU = new LatLng(40.5453, 41.9946);
    private static final LatLng CANKAYA = new LatLng(39.9208, 32.8541);

    /**
     * The application context. Its shadow records started activities, and it owns the notification
     * manager and the cache directory.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /**
     * The fragment now shown in view_container; the alert dialogs are children of it.
     */
    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.view_container);
    }

    /** The details dialog the alert list opened, once its alert has loaded. */
    private static View details(MainActivity activity) throws InterruptedException {
        // A one-element array lets the lambda hand out the view it found.
        View[] details = new View[1];
        assertTrue(AppRun.waitUntil(() -> {
            Fragment dialog = screen(activity).getChildFragmentManager().findFragmentByTag("AlertDetailsFragment");
            details[0] = dialog == null ? null : dialog.getView();
            // Finding the dialog's view is not enough; the wait ends only once
            // alert_details_layout is visible.
            return details[0] != null && details[0].findViewById(R.id.alert_details_layout).getVisibility() == View.VISIBLE;
        }));
        return details[0];
    }

    @Test
    public void alertOpensItsDetailsWhichAreSharedAsAnImage() throws Exception {
        MainActivity activity = AppRun.launch();
        AppRun.openScreen(activity, 13);

        // The list view exists as soon as the screen opens but gets rows only after the server
        // replies, so the test waits for both.
        assertTrue(AppRun.waitUntil(() -> activity.findViewById(R.id.alerts_listview) != null
                && ((ListView) activity.findViewById(R.id.alerts_listview)).getChildCount() > 0));
        ListView alerts = activity.findViewById(R.id.alerts_listview);
        // The server's data set holds three alerts, and the row at position 1 is the Erzurum one.
        assertEquals(3, alerts.getAdapter().getCount());
        View row = alerts.getChildAt(1);
        String title = ((TextView) row.findViewById(R.id.alert_item_text)).getText().toString();
        assertTrue(title, title.endsWith(" uyarısı: Erzurum"));

        // Position and id 1 are passed as the list's own tap would pass them.
        alerts.performItemClick(row, 1, 1);
        View details = details(activity);
        assertEquals(title, ((TextView) details.findViewById(R.id.alert_details_item_text)).getText().toString());
        // The description names the province, then its affected districts.
        assertEquals("Erzurum: Yakutiye, Palandöken, Oltu",
                ((TextView) details.findViewById(R.id.alert_details_description)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.alert_details_starting_time)).getText().toString().endsWith("18:00"));

        details.findViewById(R.id.share_button).performClick();
        // Running the main looper lets the posted share work start its chooser before the
        // started-activity queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file sits under images/ in the cache directory. Its bitmap is as wide as
        // shareable_layout, so the image is a render of that layout.
        assertEquals("/images/image.png", image.getPath());
        assertEquals(details.findViewById(R.id.shareable_layout).getWidth(),
                BitmapFactory.decodeFile(new File(app.getCacheDir(), "images/image.png").getPath()).getWidth());
    }

    /** Fill colour of the map polygon whose box holds the point. */
    private static int fillAt(GoogleMap map, LatLng point) {
        // Takes each polygon's bounding box. s, n, w and e start at the opposite extremes, so the
        // first point sets them all. The point must lie strictly inside a box, and the first box
        // that holds it wins, so overlapping boxes resolve by polygon order. For example, a box
        // spanning latitude 39.8 to 40.0 and longitude 41.1 to 41.4 holds YAKUTIYE.
        for (Polygon polygon : map.getPolygons()) {
            double s = 90, n = -90, w = 180, e = -180;
            for (LatLng p : polygon.getPoints()) {
                s = Math.min(s, p.latitude); n = Math.max(n, p.latitude);
                w = Math.min(w, p.longitude); e = Math.max(e, p.longitude);
            }
            if (point.latitude > s && point.latitude < n && point.longitude > w && point.longitude < e) {
                return polygon.getFillColor();
            }
        }
        // A point that no box holds fails the test here instead of yielding a colour.
        throw new AssertionError("no polygon at " + point.latitude + "," + point.longitude);
    }

    private static int listed(ListView list) {
        // The list has header or footer views, so its adapter is a HeaderViewListAdapter; counting
        // the wrapped adapter leaves those views out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void meteoAlarmProvinceTapShowsItsDistrictsAndADistrictTapItsWarning() throws Exception {
        MainActivity activity = AppRun.launch();
        GoogleMap map = AppRun.openScreen(activity, 14);
        // Polygons and list rows come from separate work, so the test waits for both.
        assertTrue(AppRun.waitUntil(() -> {
            ListView list = activity.findViewById(R.id.alerts_map_list);
            return !map.getPolygons().isEmpty() && list.getAdapter() != null && listed(list) > 0;
        }));
        ListView places = activity.findViewById(R.id.alerts_map_list);

        // Today: orange snow or rain in Erzurum, yellow wind in İzmir and Muğla, nothing in Ankara.
        int orange = activity.getColor(R.color.alert_map_orange);
        // Yakutiye's polygon shows Erzurum's orange and Çankaya's shows the green of no alert. The
        // list names the three provinces that have alerts.
        assertEquals(orange, fillAt(map, YAKUTIYE));
        assertEquals(activity.getColor(R.color.alert_map_green), fillAt(map, CANKAYA));
        assertEquals(3, listed(places));

        // A tap opens an info window naming the province. Tapping that window drills into the
        // province's districts, which shows the back button and paints Oltu's own polygon orange.
        map.click(YAKUTIYE);
        assertEquals("Erzurum", ((TextView) activity.findViewById(R.id.info_window_text_view)).getText().toString());
        map.clickInfoWindow();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_button).getVisibility());
        assertEquals(orange, fillAt(map, OLTU));

        // A district's info window opens the map details dialog instead of drilling further.
        map.click(OLTU);
        assertEquals("Oltu", ((TextView) activity.findViewById(R.id.info_window_text_view)).getText().toString());
        map.clickInfoWindow();
        View[] dialog = new View[1];
        assertTrue(AppRun.waitUntil(() -> {
            Fragment details = screen(activity).getChildFragmentManager().findFragmentByTag("AlertsMapDetailsFragment");
            dialog[0] = details == null ? null : details.getView();
            return dialog[0] != null;
        }));
        RecyclerView warnings = dialog[0].findViewById(R.id.alerts_map_detail_list2);
        // Oltu has exactly one warning: titled district then province, with a real description and
        // one icon.
        assertEquals(1, warnings.getAdapter().getItemCount());
        View warning = warnings.getLayoutManager().findViewByPosition(0);
        assertEquals("Oltu - Erzurum", ((TextView) warning.findViewById(R.id.alert_map_details_title)).getText().toString());
        assertNotEquals(activity.getString(R.string.no_alert_for_district),
                ((TextView) warning.findViewById(R.id.alert_map_details_description)).getText().toString());
        assertEquals(1, ((LinearLayout) warning.findViewById(R.id.alert_details_icon_parent)).getChildCount());
    }

    @Test
    public void meteoAlarmBackStillLeavesAProvinceAfterAPauseWithoutAStop() throws Exception {
        MainActivity activity = AppRun.launch();
        GoogleMap map = AppRun.openScreen(activity, 14);
        assertTrue(AppRun.waitUntil(() -> !map.getPolygons().isEmpty()));
        map.click(YAKUTIYE);
        map.clickInfoWindow();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_button).getVisibility());

        // As when a dialog of another app covers the screen for a moment.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // onStop is never called here. Back pressed after this resume must still act on the map,
        // leaving the province and hiding the back button.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.back_button).getVisibility());
        instrumentation.callActivityOnPause(activity);
    }

    @Test
    public void pushMessageIsNotifiedAndItsTapOpensTheAlert() throws Exception {
        MainActivity activity = AppRun.launch();
        // Takes the third alert from the server through the app's own client, so the push carries
        // real values.
        Map<String, Object> alert = ApiClient.getService(activity).getAlerts().execute().body().get(2);

        // The message carries the title as body and the series number as alertNo; startCommand
        // hands it to the messaging service as the system would.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("body", (String) alert.get("baslik"))
                .putExtra("alertNo", (String) alert.get("seriNo"));
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // Notification id 0 shows the alert title as its text.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(alert.get("baslik"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Firing the content intent starts MainActivity. deliverNewIntent then passes that intent
        // to the activity already running, which must open the alert details.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        AppRun.deliverNewIntent(activity, opened);

        View details = details(activity);
        assertEquals(alert.get("baslik"), ((TextView) details.findViewById(R.id.alert_details_item_text)).getText().toString());
        // The details show ihbarNo, a field the push did not carry, so the dialog loaded the alert
        // rather than showing only the push fields.
        assertEquals(String.valueOf(alert.get("ihbarNo")), ((TextView) details.findViewById(R.id.alarm_no)).getText().toString());
    }

    @Test
    public void anAlertGoneFromTheServerOpensToTheErrorText() throws Exception {
        MainActivity activity = AppRun.launch();
        AppRun.openScreen(activity, 13);
        // As when an alert of the list ends before its row is tapped.
        AlertDetailsFragment.newInstance("0").show(screen(activity).getChildFragmentManager(), "AlertDetailsFragment");

        // The wait ends once the description field shows the app's error string. The number "0"
        // names an alert the server does not list.
        String error = activity.getString(R.string.error_while_retrieving_alert_detail);
        assertTrue(AppRun.waitUntil(() -> {
            Fragment dialog = screen(activity).getChildFragmentManager().findFragmentByTag("AlertDetailsFragment");
            View view = dialog == null ? null : dialog.getView();
            return view != null && error.equals(((TextView) view.findViewById(R.id.alert_details_description_text)).getText().toString());
        }));
    }

    @Test
    public void startDropsAStaleTopicAndSubscribesTurkiyeAndEachSavedLocation() throws Exception {
        // A topic an earlier install left behind, which no saved location has.
        FirebaseMessaging.getInstance().subscribeToTopic("99901");
        // Launch subscribes and unsubscribes through FirebaseMessaging. The wait ends only when
        // the subscribed set equals the expected one exactly, which also proves 99901 was dropped.
        AppRun.launch();
        Set<String> expected = new TreeSet<>();
        assertTrue(AppRun.waitUntil(() -> {
            // Saved locations are re-read on each pass because launch may store them while the
            // wait runs; a null list counts as empty.
            WeatherLocationList saved = new AppPreferences(app).getLocations();
            expected.clear();
            expected.add("Turkiye");
            for (WeatherLocation location : saved == null ? new WeatherLocationList() : saved) {
                String id = String.valueOf(location.merkezId);
                // A topic is the location id with its last two digits replaced by 01. For example,
                // 94802 becomes 94801, and 93501 stays 93501.
                expected.add(id.substring(0, id.length() - 2) + "01");
            }
            // Four means Turkiye plus three distinct province topics. Requiring that size keeps
            // the wait from ending before the saved list is in place.
            return expected.size() == 4 && expected.equals(FirebaseMessaging.getInstance().getSubscribedTopics());
        }));
    }
}
