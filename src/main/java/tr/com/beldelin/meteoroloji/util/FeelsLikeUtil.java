package tr.com.beldelin.meteoroloji.util;

public class FeelsLikeUtil {

    /**
     * Calculates Feels-Like temperature.
     * Uses (Wintertime) Wind Chill formula if the temperature is at or below 0 degrees (C) and a wind speed is given,
     * uses Heat Index formula if the temperature is at or above 25 degrees (C) and a humidity is given,
     * otherwise returns the temperature itself.
     *
     * @param c Temperature in Celsius
     * @param windSpeedValue Wind speed in kmph
     * @param humidity Humidity ratio in percentage
     * @return Feels-like temperature
     */
    public static double calculateFeelsLike(Double c, Double windSpeedValue, Double humidity) {
        //If the temperature is below zero degrees (wintertime) and if we have a wind speed value, use wind chill formula
        if (windSpeedValue != null && windSpeedValue >= 0 && c <= 0) {
            // c must not be null, since it is unboxed in both checks.
            return calculateFromWind(c, windSpeedValue);
        }

        //If the temperature is above 25 degrees (summertime) and if we have humidity value, use heat index formula
        if (humidity != null && humidity >= 0 && c >= 25) {
            // Humidity is passed as a percentage: 60 stays 60.
            return calculateFromHumidity(c, humidity);
        }

        //If there is no other way..
        return c;
    }

    private static double calculateFromWind(double c, double windSpeedValue) {
        double f = (c * 1.8) + 32;
        double windSpeedImp = windSpeedValue * 0.621371192;

        // 3 mph is about 4.8 km/h; slower winds return the temperature unchanged.
        if (windSpeedImp < 3) {
            return c;
        }

        // if winspeed >3 mph
        double windchill = 35.74 + (0.6215 * f) - (35.75 * Math.pow(windSpeedImp, 0.16)) + ((0.4275 * f) * Math.pow(windSpeedImp, 0.16));
        // Example: -5 °C at 20 km/h (12.43 mph) gives 11.25 °F, which is -11.5 °C.
        return round((windchill - 32) / 1.8, 1);
    }

    private static double calculateFromHumidity(double c, double relHumidity) {
        // The polynomial works in Fahrenheit.
        c = (c * 1.8) + 32;
        double c2 = Math.pow(c, 2);
        double c3 = Math.pow(c, 3);
        double rh2 = Math.pow(relHumidity, 2);
        double rh3 = Math.pow(relHumidity, 3);

        double heatIndex = 0.185212 * c + 16.923 + 5.37941 * relHumidity - 0.100254 * c * relHumidity
                + 0.00941695 * c2 + 0.00728898 * rh2 + 0.000345372 * c2 * relHumidity - 0.000814971 * c * rh2
                + 1.02102e-05 * c2 * rh2 - 3.8646e-05 * c3 + 2.91583e-05 * rh3 + 1.42721e-06 * c3 * relHumidity
                + c * 1.97483e-07 * rh3 - 2.18429e-08 * c3 * rh2 + c2 * 8.43296e-10 * rh3 - c3 * 4.81975e-11 * rh3;

        return round((heatIndex - 32) / 1.8, 1);
    }

    private static double round(double value, int decPower) {
        // decPower 1 gives a scale of 10: 21.47 becomes 214.7, then 215, so 21.5.
        int scale = (int) Math.pow(10, decPower);
        return (double) Math.round(value * scale) / scale;
    }
}
