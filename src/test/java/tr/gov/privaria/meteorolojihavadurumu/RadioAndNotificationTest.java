/*
 * Exercises the radio panel and MediaPlayerService, and the ongoing temperature notification
 * chosen on the settings screen. It also covers going back from FullScreenTvActivity, and the
 * settings row in a fresh app. One server runs for the whole class. Tests that need it launch
 * MainActivity through AppRun and poll with waitUntil. Robolectric shadows record started and
 * stopped services, media playback and posted notifications, and the assertions read those
 * records.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.api.ApiClient;
import app.config.AppPreferences;
import app.weather.adapter.NotificationSettingsAdapter;
import server.StandInServer;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.view.util.RadioPlayerHelper;

/** The radio (left-menu entry 11) and the ongoing temperature notification chosen in settings (15). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class RadioAndNotificationTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void radioPlaysFromTheMenuAndStopsFromThePanel() throws Exception {
        MainActivity activity = AppRun.launch();
        AppPreferences prefs = new AppPreferences(app);
        // The server's settings make MainActivity store its own stream address.
        assertTrue(AppRun.waitUntil(() -> prefs.getRadioUrl().startsWith("https://")));
        // Robolectric's ShadowMediaPlayer plays only data sources registered beforehand. This one
        // gets a 60000 ms duration and a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(prefs.getRadioUrl()), new ShadowMediaPlayer.MediaInfo(60000, 10));

        AppRun.openScreen(activity, 11);
        // Opening the radio raises the sliding panel to its dimension height and shows the player.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.slide_up_panel_height), activity.slidingPanel.getPanelHeight());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radio_player).getVisibility());
        // The activity only asks for the service to start. Robolectric does not run it, so the
        // test builds the service from that same intent, whose radioUrl extra must be the saved
        // address.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals(prefs.getRadioUrl(), started.getStringExtra("radioUrl"));

        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class, started).create().startCommand(0, 1);
        // RadioPlayerHelper.isPlaying is a static flag the service sets. The panel button reads it
        // to show the stop icon.
        assertTrue(AppRun.waitUntil(() -> RadioPlayerHelper.isPlaying));
        View button = activity.findViewById(R.id.play_pause_radio_button);
        assertEquals(R.drawable.ic_stop, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(MediaPlayerService.notificationId, shadowOf(service.get()).getLastForegroundNotificationId());

        // Tapping stop asks to stop the service with the very intent that started it. The test
        // then destroys the service itself, after which the flag is false and the button shows
        // play again.
        button.performClick();
        assertEquals(started, shadowOf(app).getNextStoppedService());
        service.destroy();
        assertFalse(RadioPlayerHelper.isPlaying);
        assertEquals(R.drawable.ic_play, shadowOf(button.getBackground()).getCreatedFromResId());

        // Cancelling the radio collapses the panel to zero height.
        activity.findViewById(R.id.cancel_radio_button).performClick();
        assertEquals(0, activity.slidingPanel.getPanelHeight());
    }

    @Test
    public void ongoingNotificationFollowsTheDeviceFromItsFirstFix() throws Exception {
        // Fine and background location are granted up front, so choosing the device location
        // raises no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MainActivity activity = AppRun.launch();
        AppRun.openScreen(activity, 15);
        assertTrue(AppRun.waitUntil(() -> activity.findViewById(R.id.notifications_listview) != null
                && ((ListView) activity.findViewById(R.id.notifications_listview)).getChildCount() > 1));
        // Settings row 1 holds the location spinner, and its entry at index 1 is the
        // find-my-location item.
        Spinner locations = ((ListView) activity.findViewById(R.id.notifications_listview)).getChildAt(1).findViewById(R.id.notifications_spinner);
        assertEquals(activity.getString(R.string.find_my_location), locations.getAdapter().getItem(1));
        locations.setSelection(1);
        // Idling the main looper runs the selection listener before the fix arrives.
        shadowOf(Looper.getMainLooper()).idle();

        // A single simulated fix must be enough for notification id 1 to be posted.
        AppRun.simulateFix(39.92, 32.85);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertTrue(AppRun.waitUntil(() -> shadowOf(manager).getNotification(1) != null));
    }

    @Test
    public void backFromTheTvFinishesItAndReturnsToTheMainScreenBelow() {
        // setup() runs the full lifecycle. Back must finish the TV screen and start MainActivity;
        // the flag is masked, so other intent flags may be set too.
        FullScreenTvActivity tv = Robolectric.buildActivity(FullScreenTvActivity.class).setup().get();
        tv.onBackPressed();
        assertTrue(tv.isFinishing());
        Intent main = shadowOf(tv).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void notificationSettingsOpenBeforeAnyLocationIsSaved() {
        // In a fresh app with no saved locations, the location row can still be built, and its
        // spinner offers two entries.
        View row = new NotificationSettingsAdapter(app, true).getView(1, null, new FrameLayout(app));
        Spinner locations = row.findViewById(R.id.notifications_spinner);
        assertEquals(2, locations.getAdapter().getCount());
    }

    @Test
    public void ongoingNotificationShowsTheChosenLocationsTemperature() throws Exception {
        MainActivity activity = AppRun.launch();
        AppPreferences prefs = new AppPreferences(app);
        // Starting against the server leaves three saved locations. The expected temperature is
        // fetched for the first one's centre id.
        assertTrue(AppRun.waitUntil(() -> prefs.getLocations() != null && prefs.getLocations().size() == 3));
        WeatherLocation first = prefs.getLocations().get(0);
        Object temperature = ApiClient.getService(activity).getMiniConditions("" + first.merkezId).execute()
                .body().get(0).get("sicaklik");

        AppRun.openScreen(activity, 15);
        assertTrue(AppRun.waitUntil(() -> activity.findViewById(R.id.notifications_listview) != null
                && ((ListView) activity.findViewById(R.id.notifications_listview)).getChildCount() > 1));
        ListView settings = activity.findViewById(R.id.notifications_listview);
        Spinner locations = settings.getChildAt(1).findViewById(R.id.notifications_spinner);
        // Spinner labels read "district, province", or just the province when there is no
        // district. The loop finds the index of the first location's label.
        String label = first.ilce == null ? first.il : first.ilce + ", " + first.il;
        int position = 0;
        while (!label.equals(locations.getAdapter().getItem(position))) position++;
        locations.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The saved preference is the index into the saved locations (0 for the first), not the
        // spinner position.
        assertEquals(0, (int) prefs.getNotificationLocation());

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertTrue(AppRun.waitUntil(() -> shadowOf(manager).getNotification(1) != null));
        Notification notification = shadowOf(manager).getNotification(1);
        String title = notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        // The title ends with the temperature rounded half up plus a degree sign, so "12.6" ends
        // in 13°. The sub text is the location label, and the ongoing flag must be set.
        assertTrue(title, title.endsWith(Math.round(Double.parseDouble(temperature.toString())) + "\u00b0"));
        assertEquals(label, notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }
}
