/*
 * Checks the conversion and lookup helpers behind the weather cards, without a server. The helpers
 * cover temperature and wind units, apparent temperature, the turbine's scale value, precipitation
 * and snow icon bands, wind direction names, and the handling of missing values. The formatters
 * read the unit from AppPreferences through the same application context the test writes to, so
 * each assertion depends on the setting made just before it.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.AppPreferences;
import app.util.ApparentTemperature;
import app.util.PrecipitationIcons;
import app.util.ScaleValues;
import app.util.SnowHeightIcons;
import app.util.ValueUtils;
import app.util.WeatherFormatter;
import tr.com.beldelin.meteoroloji.view.util.WindDirections;

/** The unit and value rules the weather cards rest on. */
@RunWith(RobolectricTestRunner.class)
public class UnitConversionsTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Writes the unit settings that WeatherFormatter reads back through the same context.
     */
    private final AppPreferences prefs = new AppPreferences(context);

    @Test
    public void temperatureFollowsTheChosenUnit() {
        prefs.setTemperature("C");
        // In Celsius the whole form rounds, so 20.6 gives "21", while the comma form keeps one
        // decimal.
        assertEquals("21", WeatherFormatter.formatTemperature(context, 20.6));
        assertEquals("21,5", WeatherFormatter.formatTemperatureWithComma(context, 21.5));
        prefs.setTemperature("F");
        // 20.6 °C × 1.8 + 32 = 69.08, which shows as "69"; -20 °C × 1.8 + 32 = -4.0, which shows
        // as "-4,0".
        assertEquals("69", WeatherFormatter.formatTemperature(context, 20.6));
        assertEquals("-4,0", WeatherFormatter.formatTemperatureWithComma(context, -20.0));
    }

    @Test
    public void windSpeedFollowsTheChosenUnit() {
        prefs.setWindSpeed("KMH");
        // The input is in km/h and is returned unchanged for KMH. For MS it is divided by 3.6, so
        // 36 gives 10. For KNOT it is divided by 1.852, so 36 gives 19.4, which is cut to 19.
        assertEquals(36, WeatherFormatter.formatWindSpeedValue(context, 36));
        assertEquals("km/sa", WeatherFormatter.getWindSpeedUnit(context));
        prefs.setWindSpeed("MS");
        assertEquals(10, WeatherFormatter.formatWindSpeedValue(context, 36));
        assertEquals("m/sn", WeatherFormatter.getWindSpeedUnit(context));
        prefs.setWindSpeed("KNOT");
        assertEquals(19, WeatherFormatter.formatWindSpeedValue(context, 36));
        assertEquals("knot", WeatherFormatter.getWindSpeedUnit(context));
    }

    @Test
    public void feelsLikeUsesWindChillInColdAndHeatIndexInHeat() {
        // NWS tables: 0 °F at 15 mph feels like -19 °F; 86 °F at 60 % feels like 91 °F.
        assertEquals((-19 - 32) / 1.8, ApparentTemperature.getFeelsLikeTemperature((0 - 32) / 1.8, 15 * 1.609344, 50.0), 0.3);
        // 30 °C is 86 °F, so this is the heat-index case, checked to within 0.6 °C.
        assertEquals((91 - 32) / 1.8, ApparentTemperature.getFeelsLikeTemperature(30.0, 10.0, 60.0), 0.6);
        // The test expects these three inputs to come back exactly equal to the air temperature
        // (delta 0): cold with light wind, heat with dry air, and a mild temperature.
        assertEquals(-5.0, ApparentTemperature.getFeelsLikeTemperature(-5.0, 3.0, 50.0), 0);
        assertEquals(30.0, ApparentTemperature.getFeelsLikeTemperature(30.0, 10.0, 30.0), 0);
        assertEquals(10.0, ApparentTemperature.getFeelsLikeTemperature(10.0, 30.0, 90.0), 0);
    }

    @Test
    public void turbineSpinsFasterInStrongerWind() {
        // The value falls as wind rises (7000 at 2, 2250 at 30, 200 at 150), and calm gives 0.
        assertEquals(0, ScaleValues.getScaleValue(0));
        assertEquals(7000, ScaleValues.getScaleValue(2));
        assertEquals(2250, ScaleValues.getScaleValue(30));
        assertEquals(200, ScaleValues.getScaleValue(150));
    }

    @Test
    public void precipitationAndSnowIconsFollowTheirBands() {
        // The band edge is at 25: 24.9 is still low, 25 is medium and 100 is high.
        assertEquals(R.drawable.w_precipitation_low, PrecipitationIcons.getPrecipitationIcon(24.9));
        assertEquals(R.drawable.w_precipitation_medium, PrecipitationIcons.getPrecipitationIcon(25));
        assertEquals(R.drawable.w_precipitation_high, PrecipitationIcons.getPrecipitationIcon(100));
        // A null depth gets the lowest snow icon, and every depth from 250 upward shares the top
        // icon.
        assertEquals(R.drawable.snow_height_1, SnowHeightIcons.getSnowHeightIcon(null));
        assertEquals(R.drawable.snow_height_3, SnowHeightIcons.getSnowHeightIcon(40.0));
        assertEquals(R.drawable.snow_height_16, SnowHeightIcons.getSnowHeightIcon(250.0));
        assertEquals(R.drawable.snow_height_16, SnowHeightIcons.getSnowHeightIcon(300.0));
    }

    @Test
    public void windDirectionSectorsCoverTheCircle() {
        // The north sector spans 338 to 22 degrees: 22 and 338 are still "Kuzey", while 23 and 337
        // fall into the neighbouring sectors.
        assertEquals("Kuzey", WindDirections.getWindDirectionName(context, 22));
        assertEquals("Kuzeydoğu", WindDirections.getWindDirectionName(context, 23));
        assertEquals("Kuzeybatı", WindDirections.getWindDirectionName(context, 337));
        assertEquals("Kuzey", WindDirections.getWindDirectionName(context, 338));
        assertEquals("Güneyden", WindDirections.getWindFromDirectionName(context, 180));
        assertEquals("Batıdan", WindDirections.getWindFromDirectionName(context, 270));
        // -9999, the missing-value marker, has no direction and gives "-".
        assertEquals("-", WindDirections.getWindFromDirectionName(context, -9999));
    }

    @Test
    public void missingValuesBecomeNull() {
        // Numbers are converted to double, -9999 counts as missing and gives null, and a String is
        // not parsed but also gives null.
        assertEquals(12.0, ValueUtils.parseDoubleOrNull(12), 0);
        assertEquals(-3.5, ValueUtils.parseDoubleOrNull(-3.5), 0);
        assertNull(ValueUtils.parseDoubleOrNull(-9999));
        assertNull(ValueUtils.parseDoubleOrNull("12"));
        // An empty string and -9999 both give null, but 0 is a real value and stays "0".
        assertNull(ValueUtils.toStringOrNull(""));
        assertNull(ValueUtils.toStringOrNull(-9999));
        assertEquals("0", ValueUtils.toStringOrNull(0));
    }
}
