/*
 * Converts raw Celsius and km/h readings into the units the user chose, reading that choice from a
 * new DataManager on every call, and supplies matching unit labels from string resources.
 * Temperature choices are compared against "F" and wind choices against "MS" and "KNOT"; any other
 * stored value falls back to Celsius or km/h. Conversions between m/s and knots pass through km/h.
 */
package tr.com.beldelin.meteoroloji.util;

import android.content.Context;

import tr.com.beldelin.meteoroloji.platform.data.DataManager;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class ConversionUtil {
    private static double celciusToFahrenheit(double degC) {
        // Rounds to one decimal by scaling by ten: 21.3 °C gives 70.34 °F, 703.4 rounds to 703,
        // returned as 70.3.
        double d = ((degC * 1.8 + 32) * 10);
        return Math.round(d) / 10.0d;
    }


    private static double msToKnot(double ms) {
        double kmh = msToKmh(ms);
        return kmhToKnot(kmh);
    }

    private static double knotToMs(double knot) {
        double kmh = knotToKmh(knot);
        return kmhToMs(kmh);
    }

    public static String getTemperatureAccordingToPreference(Context context, double celcius) {
        double d = celcius;
        DataManager dataManager = new DataManager(context);
        String temp = dataManager.temperaturePreference();
        // The stored preference is dereferenced directly, so DataManager must return a non-null
        // value here and in the other preference checks.
        if (temp.equals("F")) {
            d = celciusToFahrenheit(celcius);
        }

        // Only the decimal point becomes a comma; a Celsius value is not rounded, so 21.3 gives
        // "21,3" but a value with many decimals keeps them all.
        return (d + "").replace(".", ",");
    }

    public static String getRoundedTemperatureAccordintToPreference(Context context, double celcius) {
        double d = celcius;
        DataManager dataManager = new DataManager(context);
        String temp = dataManager.temperaturePreference();
        if (temp.equals("F")) {
            d = celciusToFahrenheit(celcius);
        }

        // Math.round rounds halves up: 20.5 gives 21 and -0.5 gives 0.
        long roundedTemp = Math.round(d);
        return roundedTemp + "";
    }

    public static int getWindSpeedAccordingToPreference(Context context, double kmh) {
        double r = kmh;
        DataManager dataManager = new DataManager(context);
        String windPref = dataManager.windSpeedPreference();
        if (windPref.equals("MS")) {
            r = kmhToMs(kmh);
        } else if (windPref.equals("KNOT")) {
            r = kmhToKnot(kmh);
        }
        // Input is km/h: 36 yields 10 for MS, 19 for KNOT (36 / 1.852 ≈ 19.44) and 36 otherwise.
        return (int) Math.round(r);
    }


    public static String getTemperatureUnitAccordingToPreference(Context context) {
        DataManager dataManager = new DataManager(context);
        String temp = dataManager.temperaturePreference();
        return temp;
    }

    public static String getWindUnitContentDescriptionAccordingToPreference(Context context){
        DataManager dataManager = new DataManager(context);
        String windPref = dataManager.windSpeedPreference();
        if (windPref.equals("MS")) {
            return context.getResources().getString(R.string.m_s);
        } else if (windPref.equals("KNOT")) {
            return context.getResources().getString(R.string.knots);
        }
        // Same as getWindUnitAccordingToPreference except that the km/h fallback uses a
        // screen-reader string instead of the visible label.
        return context.getResources().getString(R.string.talkback_km_h);
    }

    public static String getWindUnitAccordingToPreference(Context context) {
        DataManager dataManager = new DataManager(context);
        String windPref = dataManager.windSpeedPreference();
        if (windPref.equals("MS")) {
            return context.getResources().getString(R.string.m_s);
        } else if (windPref.equals("KNOT")) {
            return context.getResources().getString(R.string.knots);
        }
        return context.getResources().getString(R.string.km_h);
    }

    private static double degreesToRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    private static double fahrenheitToCelcius(double degF) {
        double d = (((degF - 32) / 1.8));
        return d;
    }

    private static double kmhToKnot(double kmh) {
        return kmh / 1.852;
    }

    private static double kmhToMs(double kmh) {
        return kmh / 3.6;
    }

    private static double knotToKmh(double knot) {
        return knot * 1.852;
    }

    private static double msToKmh(double ms) {
        return ms * 3.6;
    }

    private static double radiansToDegrees(double radians) {
        return radians * 180 / Math.PI;
    }

}
