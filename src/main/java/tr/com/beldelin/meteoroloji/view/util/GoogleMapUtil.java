package tr.com.beldelin.meteoroloji.view.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import tr.com.beldelin.meteoroloji.util.DateTimeUtil;

/**
 * Utility class for map related tasks
 *
 * To be used for Google Maps
 *
 */
public class GoogleMapUtil {

    /**
     * NE and SW coordinates of Turkey
     */
    private static final double TURKEY_MAX_LATITUDE = 42.107208;
    /**
     * These bounds form a rectangle, so points inside it but outside the border still count as in
     * bounds.
     */
    private static final double TURKEY_MAX_LONGITUDE = 44.821930;

    private static final double TURKEY_MIN_LATITUDE = 35.821659;
    private static final double TURKEY_MIN_LONGITUDE = 26.033310;

    /**
     * Sea temp. coordinates
     */
    private static final double SEA_TEMPERATURES_LATITUDE = 38.8395888;
    private static final double SEA_TEMPERATURES_LONGITUDE = 29.7182082;

    /**
     * Number of the extra places that should be shown on map
     */
    private static final int PADDING_LEVEL = 5;

    /**
     * Method that returns LatLngBounds object with correct
     * NE and SW coordinates for Turkey
     *
     * @return LatLngBounds with NE and SW coordinates of Turkey
     */
    public static LatLngBounds getTurkeyBounds() {
        // LatLngBounds takes the southwest corner first and the northeast corner second.
        LatLng southwest = new LatLng(TURKEY_MIN_LATITUDE, TURKEY_MIN_LONGITUDE);
        LatLng northeast = new LatLng(TURKEY_MAX_LATITUDE, TURKEY_MAX_LONGITUDE);

        return new LatLngBounds(southwest, northeast);
    }

    /**
     * Method that returns LatLng object of Sea Temperatures with correct coordinates
     *
     * @return LatLng object with correct coordinates
     */
    public static LatLng getSeaTemperaturesCenter() {
        return new LatLng(SEA_TEMPERATURES_LATITUDE, SEA_TEMPERATURES_LONGITUDE);
    }

    /**
     * Formats a given URL with given parameters and returns the result
     *
     * @param originalURL the URL that should be formatted
     * @param date Request date
     * @param hour Request hour
     * @param hourMultiplier Request hour multiplier, replaces %d in the last part of the URL
     * @return formatted URL that is ready to be requested
     */
    public static String formatUrls(String originalURL, String date, String hour, Integer hourMultiplier) {
        // The "%s" markers split the URL into parts: date goes after the first part, hour after
        // the second, and "%d" in the last part becomes hourMultiplier. Example: "a/%s/b/%s/c%d"
        // with date "d", hour "h" and multiplier 3 gives "a/d/b/h/c3".
        String[] splitted = originalURL.split("%s");
        String tail = splitted[splitted.length - 1];
        if(hourMultiplier != null) {
            tail = tail.replace("%d", hourMultiplier.toString());
        }
        if(hour != null) {
            return splitted[0] + date + splitted[1] + hour + tail;
        } else {
            return splitted[0] + date + tail;
        }
    }

    /**
     * Formats input MGM hours of satellite images to a proper format.
     *
     * @param mgmHours Array of hours returned for the satellite images requested
     * @return Formatted array of hours
     */
    public static String[] formatSatelliteZaman(String mgmHours) {
        // Stamps are parsed as GMT and printed in GMT+3, so 09:00 GMT becomes 12:00 TSİ.
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy_HH:mm 'GMT'", Locale.getDefault());
        originalFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm 'TSİ'", Locale.getDefault());
        //difference between GMT+3 (TSİ) and GMT+0 (GMT) is 3 hours (add 3 hours)
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+3"));

        String[] hours = mgmHours.split("\n");

        for(int i = 0; i < hours.length; i++) {
            // The first 15 characters of each line are skipped. A line shorter than that throws.
            // An empty input still splits into one empty line, so it throws too.
            hours[i] = DateTimeUtil.convertTime(hours[i].substring(15), originalFormat, dateFormat);
        }

        return hours;
    }

    /**
     * Formats input MGM hours of radar images to a proper format.
     *
     * @param mgmHours Array of hours returned for the radar images requested
     * @return Formatted array of hours
     */
    public static String[] formatRadarZaman(String mgmHours) {
        // The radar stamps end in HHmm, so "0930" in GMT is printed as 12:30 TSİ.
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault());
        originalFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm 'TSİ'", Locale.getDefault());
        //difference between GMT+3 (TSİ) and GMT+0 (GMT) is 3 hours (add 3 hours)
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+3"));

        String[] hours = mgmHours.split("\n");

        for(int i = 0; i < hours.length; i++) {
            // As with satellite stamps, each line loses its first 15 characters, and shorter lines
            // throw.
            hours[i] = DateTimeUtil.convertTime(hours[i].substring(15), originalFormat, dateFormat);
        }

        return hours;
    }

    /**
     * Converts given {@link View} object to Bitmap
     *
     * @param view View that should be converted to Bitmap
     * @param width width of the view in pixels
     * @param height height of the view in pixels
     *
     * @return {@link Bitmap} object that is generated from the given {@link View} object
     */
    public static Bitmap convertViewToBitmap(View view, int width, int height) {
        // width and height are pixel counts. ARGB_8888 takes 4 bytes per
        // pixel, so 200 by 100 uses 80000 bytes.
        Bitmap result = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The view is laid out at the bitmap size but not measured here, so it must already be
        // measured.
        view.layout(0, 0, width, height);
        view.draw(canvas);
        return result;
    }

    /**
     * Checks if given coordinates are within Turkey
     *
     * @param latitude latitude of the coordinates to be checked
     * @param longitude longitude of the coordinates to be checked
     *
     * @return true if given coordinates are within Turkey
     */
    public static boolean checkCoordinateInBounds(double latitude, double longitude) {
        // All four edges are inclusive.
        return latitude >= TURKEY_MIN_LATITUDE && latitude <= TURKEY_MAX_LATITUDE
                && longitude >= TURKEY_MIN_LONGITUDE && longitude <= TURKEY_MAX_LONGITUDE;
    }

    /**
     * Method that returns number of the extra places that should be shown on map
     *
     * @return Number of the extra places to be shown
     */
    public static int getPaddingLevel() {
        return PADDING_LEVEL;
    }
}
