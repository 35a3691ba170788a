/*
 * Picks one of sixteen snow-height drawables by splitting the range 0 to 250 into equal steps;
 * null input gives the first icon.
 */
package app.util;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class SnowHeightIcons {

    private static int[] snowHeightIcons = new int[]{
            R.drawable.snow_height_1,
            R.drawable.snow_height_2,
            R.drawable.snow_height_3,
            R.drawable.snow_height_4,
            R.drawable.snow_height_5,
            R.drawable.snow_height_6,
            R.drawable.snow_height_7,
            R.drawable.snow_height_8,
            R.drawable.snow_height_9,
            R.drawable.snow_height_10,
            R.drawable.snow_height_11,
            R.drawable.snow_height_12,
            R.drawable.snow_height_13,
            R.drawable.snow_height_14,
            R.drawable.snow_height_15,
            R.drawable.snow_height_16
    };

    public static int getSnowHeightIcon(Double snowHeight) {
        if (snowHeight == null) return snowHeightIcons[0];

        if (snowHeight >= 250) return snowHeightIcons[snowHeightIcons.length - 1];

        // Each step is 250/15, about 16.67, wide, so 100 gives floor(6.0) = 6 and 249 gives 14.
        // The last icon is reached only through the check above.
        int index = (int) Math.floor(snowHeight / (250.0 / (snowHeightIcons.length - 1)));

        return snowHeightIcons[index];
    }

}
