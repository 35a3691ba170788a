/*
 * Computes a feels-like temperature in Celsius from air temperature, wind speed in km/h and
 * relative humidity. It uses wind chill at or below 0 °C, the heat index at 25 °C and above when
 * humidity is at least 40, and otherwise returns the air temperature unchanged. Both formulas work
 * in Fahrenheit and mph internally, then convert back and round to one decimal.
 */
package app.util;

public class ApparentTemperature {
    public static double getFeelsLikeTemperature(Double airTemp, Double windSpeed, Double humidity) {
        // The two branches need airTemp <= 0 and airTemp >= 25 respectively, so at most one of
        // them can apply.
        if (windSpeed != null && windSpeed >= 0 && airTemp <= 0) {
            return computeWindChill(airTemp, windSpeed);
        }
        if (humidity != null && humidity >= 40 && airTemp >= 25) {
            // humidity is used as relative humidity in the 0–100 range.
            return computeHeatIndex(airTemp, humidity);
        }
        return airTemp;
    }

    private static double round(double value, int digitCount) {
        // Example: digitCount 1 gives 10, so 12.345 becomes round(123.45) / 10 = 12.3.
        int digits = (int) Math.pow(10, digitCount);
        return (Math.round(value * digits) / ((double) digits));
    }

    // T: Fahrenheit, V: mph
    private static double computeWindChill(double tempC, double windSpeedKmh) {
        double T = tempC * 1.8 + 32;
        double V = windSpeedKmh * 0.621371192;
        // Below 3 mph, about 4.8 km/h, the Celsius air temperature is returned as given, without
        // rounding.
        if (V < 3) return tempC;

        double windChill = (0.6215 * T) + 35.74 - (Math.pow(V, 0.16) * 35.75) + (T * 0.4275 * Math.pow(V, 0.16));
        windChill = round((windChill - 32) / 1.8, 1);
        return windChill;
    }

    // T: Fahrenheit, RH: 0-100 arası bir değer
    private static double computeHeatIndex(double tempC, double humidity) {
        double T = tempC * 1.8 + 32;
        double RH = humidity;

        double heatIndex = (0.185212 * T) + 16.923 + (5.37941 * RH) - (0.100254 * T * RH)
                + (0.00941695 * Math.pow(T, 2)) + (0.00728898 * Math.pow(RH, 2))
                + (0.000345372 * Math.pow(T, 2) * RH) - (0.000814971 * T * Math.pow(RH, 2))
                + (1.02102e-05 * Math.pow(T, 2) * Math.pow(RH, 2)) - (3.8646e-05 * Math.pow(T, 3))
                + (2.91583e-05 * Math.pow(RH, 3)) + (1.42721e-06 * Math.pow(T, 3) * RH)
                + (T * 1.97483e-07 * Math.pow(RH, 3)) - (2.18429e-08 * Math.pow(T, 3) * Math.pow(RH, 2))
                + (Math.pow(T, 2) * 8.43296e-10 * Math.pow(RH, 3)) - (Math.pow(T, 3) * 4.81975e-11 * Math.pow(RH, 3));

        heatIndex = round((heatIndex - 32) / 1.8, 1);
        return heatIndex;
    }
}
