/*
 * Turns a wind direction in degrees into a localized compass name, as full text or as an
 * abbreviation, for the views that show wind. Both methods use the same ladder of upper bounds,
 * spaced 45 degrees apart and centred on the eight compass points, and read their strings from the
 * context's resources. The value -9999 marks a missing direction and yields "-".
 */
package tr.com.beldelin.meteoroloji.view.util;

import android.content.Context;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class WindDirectionUtil {

    /**
     * Widens the degree to double and tests the bounds from lowest up, so the first bound not
     * exceeded wins. For example, 100 fails 22.5 and 67.5, then passes 112.5 and gives east.
     * Because the input is an int, 22 still reads north and 23 reads northeast.
     */
    public static String convertToString(Context context, int windDegree) {
        String windDirection;
        double windDegreeDouble = windDegree;
        if (windDegree == -9999) {
            windDirection = "-";
        } else if (windDegreeDouble <= 22.5D) {
            windDirection = context.getResources().getString(R.string.from_north);
        } else if (windDegreeDouble <= 67.5D) {
            windDirection = context.getResources().getString(R.string.from_northeast);
        } else if (windDegreeDouble <= 112.5D) {
            windDirection = context.getResources().getString(R.string.from_east);
        } else if (windDegreeDouble <= 157.5D) {
            windDirection = context.getResources().getString(R.string.from_southeast);
        } else if (windDegreeDouble <= 202.5D) {
            windDirection = context.getResources().getString(R.string.from_south);
        } else if (windDegreeDouble <= 247.5D) {
            windDirection = context.getResources().getString(R.string.from_southwest);
        } else if (windDegreeDouble <= 292.5D) {
            windDirection = context.getResources().getString(R.string.from_west);
        } else if (windDegreeDouble <= 337.5D) {
            windDirection = context.getResources().getString(R.string.from_northwest);
        } else if(windDegree == -9999) {
            windDirection = "-";
        } else {
                // Reached by anything above 337.5, so 338 to 360 and any larger value read as
                // north, closing the circle. Negative values other than -9999 already matched the
                // first bound and also read north.
                windDirection = context.getResources().getString(R.string.from_north);
        }
        return windDirection;
    }

    /**
     * Uses the same bounds and -9999 sentinel as convertToString but returns the short direction
     * strings instead; for example, 200 gives the south abbreviation.
     */
    public static String convertToAbbr(Context context, int windDegree) {
        String windDirection;
        double windDegreeDouble = windDegree;
        if (windDegree == -9999) {
            windDirection = "-";
        } else if (windDegreeDouble <= 22.5D) {
            windDirection = context.getResources().getString(R.string.direction_north);
        } else if (windDegreeDouble <= 67.5D) {
            windDirection = context.getResources().getString(R.string.direction_northeast);
        } else if (windDegreeDouble <= 112.5D) {
            windDirection = context.getResources().getString(R.string.direction_east);
        } else if (windDegreeDouble <= 157.5D) {
            windDirection = context.getResources().getString(R.string.direction_southeast);
        } else if (windDegreeDouble <= 202.5D) {
            windDirection = context.getResources().getString(R.string.direction_south);
        } else if (windDegreeDouble <= 247.5D) {
            windDirection = context.getResources().getString(R.string.direction_southwest);
        } else if (windDegreeDouble <= 292.5D) {
            windDirection = context.getResources().getString(R.string.direction_west);
        } else if (windDegreeDouble <= 337.5D) {
            windDirection = context.getResources().getString(R.string.direction_northwest);
        } else if (windDegree == -9999) {
            windDirection = "-";
        } else {
            windDirection = context.getResources().getString(R.string.direction_north);
        }
        return windDirection;
    }

}
