/*
 * Maps a snow depth in centimetres onto one of sixteen height icons spread evenly over 0 to 250
 * cm, with deeper snow clamped to the last icon.
 */
package tr.com.beldelin.meteoroloji.util;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class SnowThicknessUtil {
    private static int[] thicknessIcons = {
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

    /**
     * Get icon to represent given snow thickness.
     * @param snowHeight Thickness of snow in centimeters.
     * @return Representation as an icon.
     */
    public static int getSnowThicknessIcon(Double snowHeight) {
        // A missing value shows the lowest icon rather than failing.
        if (null == snowHeight) {
            return thicknessIcons[0];
        }

        if (snowHeight > 250) {
            return thicknessIcons[thicknessIcons.length - 1];
        }

        // Each step spans 250/15, about 16.67 cm, so 40 cm gives floor(2.4) = 2, which is
        // snow_height_3, and exactly 250 gives 15, the last icon. Depths must be zero or more: a
        // negative one gives a negative index and the array access throws.
        return thicknessIcons[(int) Math.floor(snowHeight / (250d / (thicknessIcons.length - 1)))];
    }
}
