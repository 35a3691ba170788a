package tr.com.beldelin.meteoroloji.util;

import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * This class translates total precipitation data to a presentable icon.
 */
public class PrecipitationUtil {

    /**
     * Get icon to represent given amount of precipitation.
     * @param precipitation Total amount of precipitation.
     * @return Representation as an icon.
     */
    public static int getPrecipitationIcon(double precipitation) {
        // Thresholds are inclusive. 100 gives high, 25 gives medium, and 24.9 gives low. Negative
        // values and NaN fail both comparisons and give low.
        if (precipitation >= 100) {
            return R.drawable.w_precipitation_high;
        } else if (precipitation >= 25) {
            return R.drawable.w_precipitation_medium;
        } else {
            return R.drawable.w_precipitation_low;
        }
    }
}
