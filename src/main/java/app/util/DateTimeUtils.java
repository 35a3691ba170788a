/*
 * Converts between the server's GMT timestamp text and strings shown to the user, and works out
 * day or night and daylight progress from sun times. The display time zone comes from getTimeZone,
 * which reads the stored preference through a lazily created AppPreferences and falls back to the
 * device zone. The formatters are shared static SimpleDateFormat instances, and each method that
 * uses one sets its time zone just before formatting rather than relying on an earlier call. Parse
 * failures are printed and turned into an empty string, "-" or null, depending on the method.
 */
package app.util;

import android.content.Context;

import app.config.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat serverFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    private static SimpleDateFormat uiDateFormat =
            new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.getDefault());
    private static SimpleDateFormat monthHourFormat =
            new SimpleDateFormat("dd MMMM - HH.mm", Locale.getDefault());

    private static SimpleDateFormat LOCATIONS_UPDATE_DATE =
            new SimpleDateFormat("dd.MM.yyyy HH.mm", Locale.getDefault());

    private static SimpleDateFormat HOURLY_FORECAST_FORMAT =
            new SimpleDateFormat("HH:mm", Locale.getDefault());

    private static AppPreferences settings;

    /**
     * Calendar.MONTH is zero-based, so January is 0 and December is 11.
     */
    static int getCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.MONTH);
    }

    static boolean isWinterSeason() {
        int month = getCurrentMonth();
        // This covers November through March.
        return month == Calendar.NOVEMBER || month == Calendar.DECEMBER || month == Calendar.JANUARY
                || month == Calendar.FEBRUARY || month == Calendar.MARCH;
    }

    /**
     * When parsing fails the caller gets an empty string rather than an exception.
     */
    public static String reformatDate(String dateString, SimpleDateFormat from, SimpleDateFormat to) {
        String newDate = "";
        try {
            Date date = from.parse(dateString);
            newDate = to.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    // Verilen tarihi kullanıcının saat dilimine göre monthHourFormat ile biçimlendiren metot.
    public static String formatDateTimeDashed(Context context, Date datetime) {
        // The result stays "-" if any step throws.
        String formattedDateTime = "-";
        try {
            TimeZone tZone = getTimeZone(context);
            monthHourFormat.setTimeZone(tZone);
            formattedDateTime = monthHourFormat.format((datetime));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return formattedDateTime;
    }

    public static Date parseIsoDate(String isoDateString) {
        Date d = null;
        try {
            // The 'Z' in the pattern is a literal, so the zone is not read from the text; server
            // times are GMT. Returns null on failure.
            serverFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            d = serverFormat.parse(isoDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }


    // Gelen tarih bilgisinin saati gösterisini istenen formata göre ayarlamak için çeviren metot.
    public static String formatTimeOnly(Context context, String dateIso) {
        // Null, empty and "-9999" input all give an empty string.
        if (ValueUtils.toStringOrNull(dateIso) == null) return "";

        // Reading the server text as GMT and formatting it in the preferred zone shifts the clock
        // time; a server time of 09:00 shows as 12:00 under a GMT+3 preference.
        serverFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        TimeZone tZone = getTimeZone(context);
        HOURLY_FORECAST_FORMAT.setTimeZone(tZone);
        return reformatDate(dateIso, serverFormat, HOURLY_FORECAST_FORMAT);
    }

    public static boolean isNightNow(Context context, double lat, double lon) {
        return isNightAt(context, lat, lon, null);
    }

    /**
     * It is night when the moment is before that day's official sunrise or after its official
     * sunset, both in the preferred zone; a null targetDateTime means the current moment.
     */
    public static boolean isNightAt(Context context, double lat, double lon, Date targetDateTime) {
        TimeZone tZone = getTimeZone(context);
        com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator sunCalculator = new com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator(new com.luckycatlabs.sunrisesunset.dto.Location(lat, lon), tZone);
        Calendar now = Calendar.getInstance(tZone);
        if (targetDateTime != null) now.setTime(targetDateTime);

        Calendar sunrise = sunCalculator.getOfficialSunriseCalendarForDate(now);
        Calendar sunset = sunCalculator.getOfficialSunsetCalendarForDate(now);

        return (sunset.compareTo(now) < 0 || now.compareTo(sunrise) < 0);
    }

    /**
     * Returns a two-element array with sunrise first and sunset second, each as HH:mm in the
     * preferred zone; computeDaylightRatio expects exactly this shape.
     */
    public static String[] getSunTimes(Context context, double lat, double lon) {
        TimeZone tZone = getTimeZone(context);
        com.luckycatlabs.sunrisesunset.dto.Location location = new com.luckycatlabs.sunrisesunset.dto.Location(lat, lon);
        com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator sunCalculator = new com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator(location, tZone);
        Calendar now = Calendar.getInstance(tZone);
        Calendar sunrise = sunCalculator.getOfficialSunriseCalendarForDate(now);
        Calendar sunset = sunCalculator.getOfficialSunsetCalendarForDate(now);

        // The formatter's zone matches the calculator's, so the returned strings are local clock
        // times.
        timeFormat.setTimeZone(tZone);
        String sunriseTime = timeFormat.format(sunrise.getTime());
        String sunsetTime = timeFormat.format(sunset.getTime());
        return new String[]{sunriseTime, sunsetTime};
    }

    public static double computeDaylightRatio(Context context, String[] sunTimes) {
        TimeZone tZone = getTimeZone(context);
        // The current time is taken as HH:mm in the same zone as sunTimes, so all three values sit
        // on one clock.
        Calendar now = Calendar.getInstance(tZone);
        timeFormat.setTimeZone(tZone);
        String nowString = timeFormat.format(now.getTime());

        // Times become fractional hours: sunrise 06:30 becomes 6.5. With
        // sunset 18:00 and now 12:15, the ratio is (12.25-6.5)/(18.0-6.5) = 0.5. The result is
        // below 0 before sunrise and above 1 after sunset.
        double sunrise = toHours(sunTimes[0]);
        double sunset = toHours(sunTimes[1]);
        double current = toHours(nowString);
        // Equal sunrise and sunset strings make the divisor zero, which yields an infinite or NaN
        // double rather than an exception.
        return (current - sunrise) / (sunset - sunrise);
    }

    /**
     * A missing minutes part counts as zero, so "7" becomes 7.0 and "07:45" becomes 7.75.
     */
    private static double toHours(String time) {
        String[] parts = time.split(":");
        double minutes = parts.length > 1 ? Double.parseDouble(parts[1]) : 0;
        return Double.parseDouble(parts[0]) + minutes / 60.0;
    }

    /**
     * The first context passed creates the cached AppPreferences; later calls reuse it whatever
     * context they pass.
     */
    public static TimeZone getTimeZone(Context context) {
        if (settings == null) {
            settings = new AppPreferences(context);
        }
        String tzId = settings.getTimezone();
        if (tzId == null) {
            return Calendar.getInstance().getTimeZone();
        } else {
            return TimeZone.getTimeZone(tzId);
        }
    }

    public static String formatDateTimeDotted(Context context, String rawDateTime) {
        String formattedDateTime = "-";
        try {
            TimeZone tZone = getTimeZone(context);
            LOCATIONS_UPDATE_DATE.setTimeZone(tZone);
            // parseIsoDate returns null on bad input, and formatting a null Date throws into the
            // catch, which leaves "-".
            Date date = parseIsoDate(rawDateTime);
            formattedDateTime = LOCATIONS_UPDATE_DATE.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return formattedDateTime;
    }

    // Sunucudan gelen (GMT) tarihi kullanıcının saat dilimine göre uiDateFormat ile biçimlendiren metot.
    public static String formatIsoDate(Context context, String dateIso) {
        // Empty input and the -9999 placeholder both return an empty string before any parsing,
        // through ValueUtils.toStringOrNull.
        if (ValueUtils.toStringOrNull(dateIso) == null) return "";

        serverFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        TimeZone tZone = getTimeZone(context);
        uiDateFormat.setTimeZone(tZone);
        return reformatDate(dateIso, serverFormat, uiDateFormat);
    }
}
