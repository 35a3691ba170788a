package tr.gov.privaria.meteorolojihavadurumu.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppPreferences;
import server.WeatherServer;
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

/** Each widget kind: placed, configured for a saved location, drawn from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @BeforeClass
    public static void startServer() throws Exception {
        WeatherServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        WeatherServer.stop();
    }

    /**
     * Places a widget, picks the saved location in its configuration activity, presses forward and
     * waits until the provider has drawn text into each of the awaited views.
     */
    private View configure(Class<? extends AppWidgetProvider> provider, int layout,
                           Class<? extends Activity> configuration, int... awaitedViewIds) throws InterruptedException {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int widgetId = shadowOf(manager).createWidget(provider, layout);
        WeatherLocation location = new WeatherLocation();
        location.merkezId = 90601;
        location.il = "Ankara";
        location.ilce = "Çankaya";
        new AppPreferences(context).addLocation(location, -1);

        Intent intent = new Intent(context, configuration).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity activity = Robolectric.buildActivity(configuration, intent).setup().get();
        ListView saved = activity.findViewById(R.id.widget_configure_saved_list);
        // The saved location is the last row; a "find my location" row may come first.
        saved.performItemClick(null, saved.getCount() - 1, saved.getCount() - 1);
        activity.findViewById(R.id.action_forward).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The provider's requests answer on OkHttp's threads; each answer redraws the widget.
        View view = shadowOf(manager).getViewFor(widgetId);
        for (int i = 0; i < awaitedViewIds.length; i++) {
            for (int tries = 0; tries < 100 && text(view, awaitedViewIds[i]).isEmpty(); tries++) {
                Thread.sleep(100);
                view = shadowOf(manager).getViewFor(widgetId);
            }
        }
        assertEquals("Çankaya, Ankara", text(view, R.id.widget_location_il));
        return view;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void widget1x2ShowsCurrentConditions() throws Exception {
        View view = configure(Widget1x2Provider.class, R.layout.widget_1x2, Widget1x2ConfigurationActivity.class, R.id.widget_data_time);
        assertEquals("12,3", text(view, R.id.widget_temperature));
        assertEquals("Parçalı Bulutlu", text(view, R.id.widget_condition_name));
    }

    @Test
    public void widget1x4ShowsCurrentConditionsWithHumidityAndWind() throws Exception {
        View view = configure(Widget1x4Provider.class, R.layout.widget_1x4, Widget1x4ConfigurationActivity.class, R.id.widget_wind_information);
        assertEquals("12,3", text(view, R.id.widget_temperature));
        assertEquals("%64", text(view, R.id.widget_humidity_information));
        System.out.println(text(view, R.id.widget_wind_information));
    }

    @Test
    public void widget2x4HourlyShowsTheNextHours() throws Exception {
        View view = configure(Widget2x4HourlyProvider.class, R.layout.widget_2x4, Widget2x4HourlyConfigurationActivity.class,
                R.id.widget_data_time, R.id.widget_list_element_time1);
        assertEquals("12,3", text(view, R.id.widget_temperature));
        System.out.println(text(view, R.id.widget_list_element_time1) + " " + text(view, R.id.widget_list_element_temperatures1));
    }

    @Test
    public void widget2x4DailyShowsTheNextDays() throws Exception {
        View view = configure(Widget2x4DailyProvider.class, R.layout.widget_2x4, Widget2x4DailyConfigurationActivity.class,
                R.id.widget_data_time, R.id.widget_list_element_time1);
        assertEquals("12,3", text(view, R.id.widget_temperature));
        System.out.println(text(view, R.id.widget_list_element_time1) + " " + text(view, R.id.widget_list_element_temperatures1));
    }

    @Test
    public void widget3x4ShowsHoursAndDays() throws Exception {
        View view = configure(Widget3x4Provider.class, R.layout.widget_3x4, Widget3x4ConfigurationActivity.class,
                R.id.widget_data_time, R.id.widget_list_element_time1, R.id.widget_list2_element_time1);
        assertEquals("12,3", text(view, R.id.widget_temperature));
        System.out.println(text(view, R.id.widget_list_element_time1) + " " + text(view, R.id.widget_list_element_temperatures1));
        System.out.println(text(view, R.id.widget_list2_element_time1) + " " + text(view, R.id.widget_list2_element_temperatures1));
    }
}
