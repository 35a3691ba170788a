/*
 * Provides time-zone-aware helpers for sun times and timestamp formatting. getTimeZone reads the
 * user's zone through a DataManager kept in a static field and falls back to the device zone; the
 * sun and formatting methods all go through it. The SimpleDateFormat instances are static and
 * shared, so each method sets the zone on a format just before using it, because an earlier call
 * may have left another zone set.
 */
package tr.com.beldelin.meteoroloji.util;

import android.content.Context;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tr.com.beldelin.meteoroloji.platform.data.DataManager;

public class DateTimeUtil {

    /**
     * Created on the first getTimeZone call and reused afterwards, so later calls ignore the
     * context they pass.
     */
    private static DataManager dataManager;

    private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * The trailing Z is a quoted literal, not a zone pattern, so the parsed instant depends on the
     * zone set on this format.
     */
    private static SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    private static SimpleDateFormat outFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
    private static SimpleDateFormat conditionListFormat = new SimpleDateFormat("dd MMMM - HH.mm", Locale.getDefault());

    public static TimeZone getTimeZone(Context context) {
        if (dataManager == null) {
            dataManager = new DataManager(context);
        }

        String timezone = dataManager.timezone();
        if (timezone == null) {
            return Calendar.getInstance().getTimeZone();
        }
        // TimeZone returns GMT for an ID it does not recognize rather than failing.
        return TimeZone.getTimeZone(timezone);
    }

    /**
     * Returns today's sunrise and sunset in the chosen zone as two "HH:mm" strings, sunrise first,
     * the shape getSunriseSunsetPercentage expects.
     */
    public static String[] getSunriseSunsetTime(Context context, double latitude, double longitude) {
        TimeZone timezone = getTimeZone(context);
        Location location = new Location(latitude, longitude);
        SunriseSunsetCalculator sunriseSunsetCalculator = new SunriseSunsetCalculator(location, timezone);

        Calendar calendar = Calendar.getInstance(timezone);
        Calendar sunrise = sunriseSunsetCalculator.getOfficialSunriseCalendarForDate(calendar);
        Calendar sunset = sunriseSunsetCalculator.getOfficialSunsetCalendarForDate(calendar);

        hourFormat.setTimeZone(timezone);
        return new String[]{hourFormat.format(sunrise.getTime()), hourFormat.format(sunset.getTime())};
    }

    public static double getSunriseSunsetPercentage(Context context, String[] sunriseSunset) {
        TimeZone timeZone = getTimeZone(context);
        Calendar calendar = Calendar.getInstance(timeZone);

        hourFormat.setTimeZone(timeZone);
        String timeNow = hourFormat.format(calendar.getTime());

        // Times become decimal hours: 06:30 gives 6.5 and 18:45 gives 18.75. At 12:00 the result
        // is (12-6.5)/(18.75-6.5) ≈ 0.449. It is below 0 before
        // sunrise and above 1 after sunset.
        String sunrise = sunriseSunset[0].replace(":", ".");
        String sunset = sunriseSunset[1].replace(":", ".");
        timeNow = timeNow.replace(":", ".");

        double sunriseDouble = toHours(sunrise);
        double sunsetDouble = toHours(sunset);
        double timeNowDouble = toHours(timeNow);

        return (timeNowDouble - sunriseDouble )/(sunsetDouble - sunriseDouble);
    }

    /**
     * Expects exactly one dot: "06.30" splits into 6 and 30, giving 6 + 30/60 = 6.5. The dot is
     * escaped because split takes a regular expression.
     */
    private static double toHours(String time) {
        String[] parts = time.split("\\.");
        return Double.parseDouble(parts[0]) + Double.parseDouble(parts[1]) / 60.0;
    }

    public static boolean isDateNight(Context context, double latitude, double longitude, Date date) {
        TimeZone timeZone = getTimeZone(context);
        Location location = new Location(latitude, longitude);
        SunriseSunsetCalculator sunriseSunsetCalculator = new SunriseSunsetCalculator(location, timeZone);

        Calendar calendar = Calendar.getInstance(timeZone);
        // A null date means now, which isNight relies on.
        if (date != null) {
            calendar.setTime(date);
        }

        Calendar sunrise = sunriseSunsetCalculator.getOfficialSunriseCalendarForDate(calendar);
        Calendar sunset = sunriseSunsetCalculator.getOfficialSunsetCalendarForDate(calendar);

        // Night is strictly after sunset or strictly before sunrise of the same day; the exact
        // sunrise or sunset instant counts as day.
        boolean night = sunset.compareTo(calendar) < 0 || calendar.compareTo(sunrise) < 0;
        return night;
    }

    public static boolean isNight(Context context, double latitude, double longitude) {
        return isDateNight(context, latitude, longitude, null);
    }

    /**
     * Hour and month use the device default zone, not the preference from getTimeZone.
     */
    static int getHour() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    static int getMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.MONTH);
    }

    static boolean isWinter() {
        int month = getMonth();
        // Calendar months are zero-based, so the named constants cover November through March.
        return month == Calendar.NOVEMBER || month == Calendar.DECEMBER ||
                month == Calendar.JANUARY || month == Calendar.FEBRUARY ||
                month == Calendar.MARCH;
    }

    /**
     * Null, empty or "-9999" input returns an empty string without parsing; otherwise the UTC
     * timestamp is rendered in the preferred zone as dd.MM.yyyy HH:mm.
     */
    public static String getLastUpdateTime(Context context, String lastUpdateTime) {
        if (DataUtil.getStringValue(lastUpdateTime) == null) {
            return "";
        }

        // input dates are in UTC
        inFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        // get timezone
        TimeZone timezone = DateTimeUtil.getTimeZone(context);

        // get output string format
        outFormat.setTimeZone(timezone);

        // convert time string to desired format
        return convertTime(lastUpdateTime, inFormat, outFormat);
    }

    /**
     * A parse failure is printed and yields an empty string, which callers cannot tell apart from
     * empty input.
     */
    public static String convertTime(String time, SimpleDateFormat in, SimpleDateFormat out) {
        String convertedTime = "";
        try {
            convertedTime = out.format(in.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertedTime;
    }

    /**
     * Formats the day, the full month name in the device locale and the time as HH.mm; any
     * exception while formatting leaves "-".
     */
    public static String formatConditionList(Context context, Date date) {
        String formattedDate = "-";

        try {
            TimeZone timezone = getTimeZone(context);
            conditionListFormat.setTimeZone(timezone);

            formattedDate = conditionListFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formattedDate;
    }
}
