/*
 * Converts an integer wind speed into a duration through a ladder of upper bounds, with faster
 * wind mostly giving a shorter duration and calm giving 0.
 */
package tr.com.beldelin.meteoroloji.util;

public class WindSpeedDurationUtil {

    /**
     * Bounds are tested in ascending order and the first one above the speed wins: 25 passes the
     * test against 19 and stops at 28, returning 2500.
     */
    public static int calculateWindSpeedDuration(int windSpeed) {
        int toReturn;

        // Calm is handled on its own; since the speed is an int, the following test for less than
        // 1 only catches negative speeds.
        if (0 == windSpeed) {
            toReturn = 0;
        } else if (windSpeed < 1) {
            toReturn = 20000;
        } else if (windSpeed < 2) {
            toReturn = 10000;
        } else if (windSpeed < 3) {
            toReturn = 7000;
        } else if (windSpeed < 5) {
            toReturn = 5000;
        } else if (windSpeed < 7) {
            toReturn = 3500;
        } else if (windSpeed < 11) {
            toReturn = 3000;
        } else if (windSpeed < 19) {
            toReturn = 2750;
        } else if (windSpeed < 28) {
            toReturn = 2500;
        } else if (windSpeed < 34) {
            toReturn = 2250;
        } else if (windSpeed < 38) {
            toReturn = 2000;
        } else if (windSpeed < 49) {
            toReturn = 1500;
        } else if (windSpeed < 61) {
            toReturn = 1000;
        } else if (windSpeed < 75) {
            toReturn = 800;
        } else if (windSpeed < 118) {
            toReturn = 500;
        } else if (windSpeed < 200) {
            toReturn = 200;
        } else {
            toReturn = 10000;
        }

        return toReturn;
    }

}
