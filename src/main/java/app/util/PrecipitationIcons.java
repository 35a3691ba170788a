/*
 * Maps a precipitation amount to one of three icons: 100 and up gives high, 25 up to 100 gives
 * medium, and anything lower, including zero or negative, gives low.
 */
package app.util;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class PrecipitationIcons {

    public static int getPrecipitationIcon(double precipitation) {
        int iconResId;

        if (precipitation >= 100) iconResId = R.drawable.w_precipitation_high;
        else if (precipitation >= 25) iconResId = R.drawable.w_precipitation_medium;
        else iconResId = R.drawable.w_precipitation_low;

        return iconResId;
    }

}
