package app.weather.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppPreferences;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.view.util.WeatherViewBinder;
import tr.gov.privaria.meteorolojihavadurumu.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void choosingFahrenheitChangesTheTemperatureShown() {
        // The home screen has saved its default locations by the time settings can be opened.
        WeatherLocation ankara = new WeatherLocation();
        ankara.merkezId = 90601;
        ankara.il = "Ankara";
        new AppPreferences(ApplicationProvider.getApplicationContext()).addLocation(ankara, -1);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        TextView shown = new TextView(activity);
        WeatherViewBinder.setTemperatureText(activity, shown, 21.37);
        assertEquals("21\u00B0", shown.getText().toString());

        // Row 0 of the units list is temperature: °C on the first button, °F on the third.
        ListView units = activity.findViewById(R.id.units_listview);
        View temperatureRow = units.getChildAt(0);
        RadioButton celsius = temperatureRow.findViewById(R.id.button21);
        RadioButton fahrenheit = temperatureRow.findViewById(R.id.button23);
        assertEquals("°F", fahrenheit.getText().toString());
        assertEquals(true, celsius.isChecked());

        fahrenheit.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WeatherViewBinder.setTemperatureText(activity, shown, 21.37);
        assertEquals("71\u00B0", shown.getText().toString());
    }
}
