/*
 * Robolectric tests that AppPreferences keeps locations, the current location id and server-set
 * URLs in storage tied to the application context, so a second instance reads what the first
 * wrote.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Builds a location in Ankara; only the id and the district vary between calls.
     */
    private static WeatherLocation location(int merkezId, String ilce) {
        WeatherLocation location = new WeatherLocation();
        location.merkezId = merkezId;
        location.il = "Ankara";
        location.ilce = ilce;
        return location;
    }

    @Test
    public void savedLocationsOutliveTheInstanceAndSkipDuplicates() {
        AppPreferences prefs = new AppPreferences(context);
        // Index 0 puts Keçiören ahead of Çankaya, which was added with -1, and the repeated add of
        // 90601 leaves the count at two.
        prefs.addLocation(location(90601, "Çankaya"), -1);
        prefs.addLocation(location(90602, "Keçiören"), 0);
        prefs.addLocation(location(90601, "Çankaya"), -1);
        prefs.setCurrentLocation(90602);

        AppPreferences again = new AppPreferences(context);
        assertEquals(2, again.getLocations().size());
        assertEquals("Keçiören", again.getLocations().get(0).ilce);
        assertEquals(Integer.valueOf(90602), again.getCurrentLocation());
    }

    @Test
    public void noLocationIsSavedBeforeAnyListIsStored() {
        // Robolectric gives each test fresh preferences, so no list has been stored at this point.
        assertFalse(new AppPreferences(context).isLocationSaved(location(90601, "Çankaya")));
    }

    @Test
    public void serverValuesOverrideTheConfigDefaults() {
        AppPreferences prefs = new AppPreferences(context);
        // Until a server value is set, the radio URL falls back to the config.properties value.
        assertEquals(new WeatherConfig(context).getRadioUrl(), prefs.getRadioUrl());
        prefs.setRadioUrl("http://127.0.0.1:8089/radyo/yeni.mp3");
        assertEquals("http://127.0.0.1:8089/radyo/yeni.mp3", new AppPreferences(context).getRadioUrl());
    }
}
