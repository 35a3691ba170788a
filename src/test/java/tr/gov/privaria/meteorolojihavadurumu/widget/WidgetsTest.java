package tr.gov.privaria.meteorolojihavadurumu.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.flask.colorpicker.ColorPickerView;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppPreferences;
import server.StandInServer;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.widget.configuration.Widget1x2ConfigurationActivity;
import tr.gov.privaria.meteorolojihavadurumu.widget.configuration.Widget1x4ConfigurationActivity;
import tr.gov.privaria.meteorolojihavadurumu.widget.configuration.Widget2x4DailyConfigurationActivity;
import tr.gov.privaria.meteorolojihavadurumu.widget.configuration.Widget2x4HourlyConfigurationActivity;
import tr.gov.privaria.meteorolojihavadurumu.widget.configuration.Widget3x4ConfigurationActivity;
import tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider;
import tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider;
import tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider;
import tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4HourlyProvider;
import tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetViewUpdater;

/** Each widget kind: placed, configured for a saved location, drawn from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    /** The server's answers for the location, fetched while the provider fetches them. */
    private Map<String, Object> current, hourly, daily;

    @BeforeClass
    public static void startServer() throws IOException {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /**
     * Places a widget, picks the saved location Çankaya and a background colour in its
     * configuration activity, presses forward and waits until the provider has drawn text into
     * each of the awaited views.
     */
    @SuppressWarnings("unchecked")
    private View configure(Class<? extends AppWidgetProvider> provider, int layout,
                           Class<? extends Activity> configuration, int... awaitedViewIds) throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The shadow returns the new widget's id, which the configuration activity receives as
        // EXTRA_APPWIDGET_ID.
        int widgetId = shadowOf(manager).createWidget(provider, layout);
        WeatherLocation location = new WeatherLocation();
        location.merkezId = 90601;
        location.il = "Ankara";
        location.ilce = "Çankaya";
        // The location is saved before the configuration activity starts, so the activity's list
        // includes it.
        new AppPreferences(context).addLocation(location, -1);

        Intent intent = new Intent(context, configuration).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity activity = Robolectric.buildActivity(configuration, intent).setup().get();
        ListView saved = activity.findViewById(R.id.widget_configure_saved_list);
        // The saved location is the last row; a "find my location" row may come first.
        saved.performItemClick(null, saved.getCount() - 1, saved.getCount() - 1);
        activity.findViewById(R.id.pick_background_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // A press at the wheel's right edge, at half its height, picks a colour. Its value is read
        // back below rather than assumed.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1, wheel.getHeight() / 2f, 0));
        int picked = wheel.getSelectedColor();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.action_forward).performClick();
        // The answers are fetched after forward is pressed, while the provider is fetching the
        // same ones.
        current = server("sondurumlar");
        hourly = ((List<Map<String, Object>>) server("tahminler/saatlik").get("tahmin")).get(0);
        daily = server("tahminler/gunluk");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The provider's requests answer on the main looper; each answer redraws the widget.
        View view = shadowOf(manager).getViewFor(widgetId);
        for (int id : awaitedViewIds) {
            // Each awaited view gets up to 100 tries of 100 ms, about 10 s. The view is fetched
            // again on each try because every redraw gives a new view.
            for (int tries = 0; tries < 100 && text(view, id).isEmpty(); tries++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                view = shadowOf(manager).getViewFor(widgetId);
            }
        }
        assertEquals("Çankaya, Ankara", text(view, R.id.widget_location_il));
        assertEquals(current.get("sicaklik").toString().replace('.', ','), text(view, R.id.widget_temperature));
        // The default opacity of 50% goes with the picked colour.
        assertEquals(0x7F000000 | (picked & 0xFFFFFF), ((ColorDrawable) view.findViewById(R.id.widget_layout).getBackground()).getColor());
        return view;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> server(String path) throws IOException {
        // The merkezid matches the saved location, and only the first element of the JSON array is
        // returned.
        URLConnection connection = new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/api/" + path + "?merkezid=90601").openConnection();
        connection.setRequestProperty(StandInServer.TOKEN_HEADER, "test");
        return (Map<String, Object>) new ObjectMapper().readValue(connection.getInputStream(), List.class).get(0);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first and returns the first view of the type, or null if the tree has
        // none.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(View view, int id) {
        // A missing id makes findViewById return null, so this throws instead of giving an empty
        // string.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void widget1x2ShowsCurrentConditions() throws Exception {
        View view = configure(Widget1x2Provider.class, R.layout.widget_1x2, Widget1x2ConfigurationActivity.class, R.id.widget_data_time);
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_intent_application).getVisibility());
    }

    @Test
    public void widget1x4ShowsCurrentConditionsWithHumidity() throws Exception {
        View view = configure(Widget1x4Provider.class, R.layout.widget_1x4, Widget1x4ConfigurationActivity.class, R.id.widget_wind_information);
        // Humidity is shown with a leading "%" and the server value unchanged.
        assertEquals("%" + current.get("nem"), text(view, R.id.widget_humidity_information));
    }

    @Test
    public void widget2x4HourlyShowsTheNextHours() throws Exception {
        View view = configure(Widget2x4HourlyProvider.class, R.layout.widget_2x4, Widget2x4HourlyConfigurationActivity.class,
                R.id.widget_data_time, R.id.widget_list_element_time1);
        // The first hourly row shows the server's temperature unrounded, with a degree sign.
        assertEquals(hourly.get("sicaklik") + "°", text(view, R.id.widget_list_element_temperatures1));
    }

    @Test
    public void widget2x4DailyShowsTheNextDays() throws Exception {
        View view = configure(Widget2x4DailyProvider.class, R.layout.widget_2x4, Widget2x4DailyConfigurationActivity.class,
                R.id.widget_data_time, R.id.widget_list_element_time1);
        // The first daily row shows the low, then the high, each with a degree sign.
        assertEquals(daily.get("enDusukGun1") + "° " + daily.get("enYuksekGun1") + "°", text(view, R.id.widget_list_element_temperatures1));
    }

    @Test
    public void widget3x4ShowsHoursAndDays() throws Exception {
        View view = configure(Widget3x4Provider.class, R.layout.widget_3x4, Widget3x4ConfigurationActivity.class,
                R.id.widget_data_time, R.id.widget_list_element_time1, R.id.widget_list2_element_time1);
        assertEquals(hourly.get("sicaklik") + "°", text(view, R.id.widget_list_element_temperatures1));
        assertEquals(daily.get("enDusukGun1") + "° " + daily.get("enYuksekGun1") + "°", text(view, R.id.widget_list2_element_temperatures1));
    }

    @Test
    public void aDayWithoutAConditionDoesNotStopTheDaysAfterIt() {
        Resource days = new Resource();
        for (int i = 1; i <= 5; i++) {
            // Days 1 to 5 fall on the 18th to the 22nd, with lows 1 to 5 and highs 11 to 15. Day 3
            // alone has no "hadiseGun" entry.
            days.put("tarihGun" + i, String.format("2026-12-%02d", 17 + i));
            days.put("enDusukGun" + i, i);
            days.put("enYuksekGun" + i, 10 + i);
            if (i != 3) days.put("hadiseGun" + i, "A");
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_2x4);
        WidgetViewUpdater.updateDaily(views, days, context, false);
        // Day 5's low of 5 and high of 15 show as "5° 15°". This proves rendering went on past the
        // day without a condition.
        assertEquals("5° 15°", text(views.apply(context, new FrameLayout(context)), R.id.widget_list_element_temperatures5));
    }

    @Test
    public void theGpsRefreshOfWidget3x4CanBeFilledWithALocation() {
        PendingIntent refresh = Widget3x4Provider.createActionIntent(context, 1,
                "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshGPS");
        // The FLAG_IMMUTABLE bit must be clear, so the pending intent is mutable and whoever sends
        // it can fill in extras such as a location.
        assertEquals(0, shadowOf(refresh).getFlags() & PendingIntent.FLAG_IMMUTABLE);
    }
}
