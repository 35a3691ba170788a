/*
 * Checks GeoDateHelper's parsing of both time-file formats and its staleness rule in a single
 * test.
 */
package tr.com.beldelin.meteoroloji.view.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Time files: 15 characters skipped, then a UTC time, shown in Turkish time (GMT+3). */
public class GeoDateHelperTest {

    @Test
    public void radarAndSatelliteTimeFilesReadAsTurkishTimeAndAgeIsJudgedByTheLastFrame() {
        // 20261217_1150 in UTC plus three hours gives 14:50. Each input line yields one string, in
        // file order.
        assertArrayEquals(new String[]{"17.12.2026 14:50 TSİ", "17.12.2026 15:00 TSİ"},
                GeoDateHelper.parseTimestamps("0600ppi_0______20261217_1150\n0600ppi_1______20261217_1200\n"));
        // 31-12-2026 23:45 UTC plus three hours passes midnight into the new year: 01.01.2027
        // 02:45.
        assertArrayEquals(new String[]{"01.01.2027 02:45 TSİ"},
                GeoDateHelper.parseDashedTimestamps("msgIRCOL_0_____31-12-2026_23:45 GMT\n"));

        // The inputs are built in the same shown format that the parse methods return, so
        // isDataStale reads them as parsed output.
        SimpleDateFormat shown = new SimpleDateFormat("dd.MM.yyyy HH:mm 'TSİ'", Locale.getDefault());
        shown.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        long now = System.currentTimeMillis();
        String old = shown.format(new Date(now - 4 * 3600_000L));
        String recent = shown.format(new Date(now - 3600_000L));
        // Only the last entry decides. A last frame one hour old keeps the set fresh and one four
        // hours old makes it stale, so the limit lies between the two.
        assertFalse(GeoDateHelper.isDataStale(new String[]{old, recent}));
        assertTrue(GeoDateHelper.isDataStale(new String[]{recent, old}));
    }
}
