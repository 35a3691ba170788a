package app.weather.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.api.ApiClient;
import app.api.WeatherService;
import app.config.AppPreferences;
import server.StandInServer;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class WeatherFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void savedLocationPageShowsTheServersCurrentHourlyAndDailyWeather() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        WeatherService api = ApiClient.getService(context);
        WeatherLocation saved = WeatherLocation.createLocationFromResource(
                api.searchLocations("Ankara", 1, null).execute().body().get(0));
        AppPreferences prefs = new AppPreferences(context);
        prefs.addLocation(saved, -1);
        prefs.setCurrentLocation(0);
        // MainActivity stores the server's zone; the page judges freshness in Turkey's time.
        prefs.setTimezone("Europe/Istanbul");
        Resource current = api.getCurrentConditions(saved.merkezId).execute().body().get(0);
        Map<?, ?> firstHour = (Map<?, ?>) ((List<?>) api.getHourlyForecast(saved.merkezId, null)
                .execute().body().get(0).get("tahmin")).get(0);
        Resource daily = api.getDailyForecast(saved.merkezId).execute().body().get(0);

        // Picasso's provider hands it the context on a device (its AAR manifest entry).
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Hosted the way MainActivity.showScreen(0) does it: a WeatherFragment in view_container.
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.view_container);
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_container, new WeatherFragment()).commitAllowingStateLoss();

        String expectedDegree = String.valueOf(number(current, "sicaklik")).replace(".", ",");
        TextView degree = null, hourDegree = null, dayMax = null;
        for (int i = 0; i < 100 && (degree == null || !expectedDegree.equals(degree.getText().toString())
                || hourDegree == null || dayMax == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            degree = activity.findViewById(R.id.weather_top_view_degree);
            RecyclerView cards = activity.findViewById(R.id.recycler_view);
            RecyclerView hours = activity.findViewById(R.id.horizontal_list);
            hourDegree = hours == null || hours.getChildCount() == 0 ? null
                    : (TextView) hours.getChildAt(0).findViewById(R.id.hourly_forecast_degree);
            RecyclerView.ViewHolder day1 = cards == null ? null : cards.findViewHolderForAdapterPosition(2);
            dayMax = day1 == null ? null : (TextView) day1.itemView.findViewById(R.id.max_temperature);
        }

        assertEquals(saved.il.toUpperCase(),
                ((TextView) activity.findViewById(R.id.top_view_location_il)).getText().toString());
        assertEquals(expectedDegree, degree.getText().toString());
        assertEquals(String.valueOf(Math.round(number(current, "nem"))),
                ((TextView) activity.findViewById(R.id.weather_top_view_humidity)).getText().toString());
        assertEquals(Math.round(number(firstHour, "sicaklik")) + "\u00B0", hourDegree.getText().toString());
        assertEquals(Math.round(number(daily, "enYuksekGun1")) + "\u00B0", dayMax.getText().toString());
    }

    private static double number(Map<?, ?> values, String key) {
        return ((Number) values.get(key)).doubleValue();
    }
}
