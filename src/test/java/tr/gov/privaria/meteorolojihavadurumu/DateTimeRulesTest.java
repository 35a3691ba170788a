/*
 * Checks how DateTimeUtils turns GMT server timestamps into text in the user's zone, and how it
 * decides night from a position and an instant. Before each test, both the JVM default zone and
 * the zone saved in AppPreferences are set to Europe/Istanbul. After each test, the default zone
 * is put back. Tests run in name order, so the cold-start parse comes first.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import app.config.AppPreferences;
import app.util.DateTimeUtils;

/**
 * Server times (GMT) shown in the user's zone, and the night test of the condition icons, on a
 * device set to Turkish time. The first test reads a server time before anything else has used
 * the date rules, as the splash screen does on a cold start (hence the fixed order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DateTimeRulesTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private final TimeZone deviceZone = TimeZone.getDefault();

    @Before
    public void turkishTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
        // Saving the zone as well means the expected strings hold whether DateTimeUtils reads the
        // zone from the JVM default or from the preference.
        new AppPreferences(context).setTimezone("Europe/Istanbul");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void aServerTimeIsReadAsGmtOnAColdStart() {
        // A trailing Z must mean 09:00 GMT whatever the default zone is. The expected value is
        // built through Instant, so it does not depend on the default zone either.
        assertEquals(at("2026-12-17T09:00Z"), DateTimeUtils.parseIsoDate("2026-12-17T09:00:00.000Z"));
    }

    @Test
    public void serverTimesAreShownInTheUsersZone() {
        // Istanbul is three hours ahead of GMT all year. So 09:00Z shows as 12:00, and 21:30Z
        // rolls past midnight to 00:30, with only the time shown.
        assertEquals("12:00", DateTimeUtils.formatTimeOnly(context, "2026-12-17T09:00:00.000Z"));
        assertEquals("00:30", DateTimeUtils.formatTimeOnly(context, "2026-12-17T21:30:00.000Z"));
        // Date parts are joined with dots and the time with a dot, as dd.MM.yyyy HH.mm.
        assertEquals("17.12.2026 12.00", DateTimeUtils.formatDateTimeDotted(context, "2026-12-17T09:00:00.000Z"));
    }

    @Test
    public void missingOrBrokenTimesGiveNoText() {
        // A null input, a bare number and a date without a time all give empty text here. For the
        // same broken input, formatDateTimeDotted gives "-" instead, so each caller sees its own
        // placeholder.
        assertEquals("", DateTimeUtils.formatIsoDate(context, null));
        assertEquals("", DateTimeUtils.formatIsoDate(context, "-9999"));
        assertEquals("", DateTimeUtils.formatTimeOnly(context, "17.12.2026"));
        assertEquals("-", DateTimeUtils.formatDateTimeDotted(context, "17.12.2026"));
    }

    @Test
    public void nightIsBeforeSunriseAndAfterSunset() {
        // Summer noon and 22:00 fall either side of sunset. In December, 07:30 and 08:30 fall
        // either side of sunrise at this latitude. All four instants carry an explicit +03:00
        // offset.
        double lat = 39.93, lon = 32.86; // Ankara
        assertFalse(DateTimeUtils.isNightAt(context, lat, lon, at("2026-06-21T12:00+03:00")));
        assertTrue(DateTimeUtils.isNightAt(context, lat, lon, at("2026-06-21T22:00+03:00")));
        assertTrue(DateTimeUtils.isNightAt(context, lat, lon, at("2026-12-17T07:30+03:00")));
        assertFalse(DateTimeUtils.isNightAt(context, lat, lon, at("2026-12-17T08:30+03:00")));
    }

    private static Date at(String time) {
        // Parses an ISO string with Z or an offset. toInstant keeps only the absolute moment, so
        // the Date does not depend on the default zone.
        return Date.from(ZonedDateTime.parse(time).toInstant());
    }
}
