/*
 * Converts an integer wind speed into a scale value from a fixed step table.
 */
package app.util;

public class ScaleValues {

    public static int getScaleValue(int windSpeed) {
        // Zero gives 0, and any other value below 1 is negative and gives 20000. Above that, each
        // higher band gives a smaller value until 200 and above jump back to 10000; for example 10
        // falls under 11 and gives 3000.
        if (windSpeed == 0) return 0;
        if (windSpeed < 1) return 20000;
        else if (windSpeed < 2) return 10000;
        else if (windSpeed < 3) return 7000;
        else if (windSpeed < 5) return 5000;
        else if (windSpeed < 7) return 3500;
        else if (windSpeed < 11) return 3000;
        else if (windSpeed < 19) return 2750;
        else if (windSpeed < 28) return 2500;
        else if (windSpeed < 34) return 2250;
        else if (windSpeed < 38) return 2000;
        else if (windSpeed < 49) return 1500;
        else if (windSpeed < 61) return 1000;
        else if (windSpeed < 75) return 800;
        else if (windSpeed < 118) return 500;
        else if (windSpeed < 200) return 200;
        else return 10000;
    }

}
