/*
 * Reads the radar-area JSON that WeatherConfig keeps and checks it yields 18 entries keyed by area
 * code. Serialising and parsing again must give an equal Resource, Turkish letters in names must
 * survive parsing, and truncated JSON must make parseResource return null rather than throw.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.WeatherConfig;
import app.util.JsonUtils;
import tr.com.beldelin.meteoroloji.platform.model.Resource;

/** The radar areas kept in prefs go through JsonUtils. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void radarAreasSurviveTheRoundTripAndBrokenTextGivesNull() {
        String json = new WeatherConfig(context).getRadarCoordinates();
        Resource areas = JsonUtils.parseResource(json);
        assertEquals(18, areas.size());
        assertEquals(areas, JsonUtils.parseResource(JsonUtils.toJson(areas)));
        // Each entry's value is itself a map, and merkez_adi holds the display name.
        assertEquals("İstanbul", ((java.util.Map<?, ?>) areas.get("3400")).get("merkez_adi"));
        assertNull(JsonUtils.parseResource("{\"0600\":"));
    }
}
