/*
 * Formats temperatures given in Celsius and wind speeds given in km/h in the unit chosen in
 * AppPreferences, and returns the matching unit labels from string resources. Each method reads
 * the preference through a new AppPreferences, so a changed setting applies from the next call.
 * For temperature, "F" means Fahrenheit and any other value means Celsius; for wind, "MS" and
 * "KNOT" select their units and any other value means km/h.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import app.config.AppPreferences;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class WeatherFormatter {

    public static String formatTemperature(Context context, double value) {
        AppPreferences settings = new AppPreferences(context);
        String temperatureUnit = settings.getTemperature();

        if (temperatureUnit.equals("F")) {
            // Fahrenheit is rounded to one decimal first and then to a whole number: 21.4 °C gives
            // 70.52, then 70.5, then 71.
            return Math.round(celsiusToFahrenheit(value)) + "";
        } else {
            return Math.round(value) + "";
        }
    }

    public static String formatTemperatureWithComma(Context context, double value) {
        AppPreferences settings = new AppPreferences(context);
        String temperatureUnit = settings.getTemperature();

        if (temperatureUnit.equals("F")) {
            // Double text uses a dot, so this swaps in a comma: 12.5 becomes "12,5" and 12.0 stays
            // "12,0".
            return (celsiusToFahrenheit(value) + "").replace(".", ",");
        } else {
            return (value + "").replace(".", ",");
        }
    }

    public static String getTemperatureUnit(Context context) {
        AppPreferences settings = new AppPreferences(context);
        return settings.getTemperature();
    }

    public static int formatWindSpeedValue(Context context, double value) {
        AppPreferences settings = new AppPreferences(context);
        String windSpeedUnit = settings.getWindSpeed();

        if (windSpeedUnit.equals("MS")) {
            value = kmhToMs(value);
        } else if (windSpeedUnit.equals("KNOT")) {
            value = kmhToKnots(value);
        }
        return (int) Math.round(value);
    }

    public static String getWindSpeedUnit(Context context) {
        AppPreferences settings = new AppPreferences(context);
        String windSpeedUnit = settings.getWindSpeed();
        Resources resources;
        int unitResId;

        if (windSpeedUnit.equals("MS")) {
            resources = context.getResources();
            unitResId = R.string.m_s;
        } else {
            boolean isKnot = windSpeedUnit.equals("KNOT");
            resources = context.getResources();
            unitResId = isKnot ? R.string.knots : R.string.km_h;
        }
        return resources.getString(unitResId);
    }

    /**
     * Differs from getWindSpeedUnit only in the km/h case, where it uses a label meant for screen
     * readers.
     */
    public static String getWindSpeedUnitTalkback(Context context) {
        AppPreferences settings = new AppPreferences(context);
        String windSpeedUnit = settings.getWindSpeed();
        Resources resources;
        int unitResId;

        if (windSpeedUnit.equals("MS")) {
            resources = context.getResources();
            unitResId = R.string.m_s;
        } else {
            boolean isKnot = windSpeedUnit.equals("KNOT");
            resources = context.getResources();
            unitResId = isKnot ? R.string.knots : R.string.talkback_km_h;
        }
        return resources.getString(unitResId);
    }

    private static double celsiusToFahrenheit(double value) {
        return Math.round((value * 1.8 + 32) * 10) / 10.0;
    }

    private static double kmhToMs(double value) {
        return value / 3.6;
    }

    /**
     * One knot is 1.852 km/h, so 37.04 km/h gives 20 knots.
     */
    private static double kmhToKnots(double value) {
        return value / 1.852;
    }
}
