package tr.com.beldelin.meteoroloji.view.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.util.DateTimeUtils;

public class GeoDateHelper {

    /**
     * Checks if given latitude and longitude are within Turkey's bounding box.
     *
     * @param latitude  latitude
     * @param longitude longitude
     * @return true if location is inside the bounding box
     */
    public static boolean isInTurkey(double latitude, double longitude) {
        // Inclusive box with the same corners as getTurkeyBounds. Points on an edge count as
        // inside.
        return latitude >= 35.821659 && latitude <= 42.107208 &&
                longitude >= 26.033310 && longitude <= 44.821930;
    }

    /**
     * Captures the current UI view as a bitmap.
     *
     * @param view View to capture
     * @param w    Target width
     * @param h    Target height
     * @return Captured bitmap
     */
    public static Bitmap captureViewBitmap(View view, int w, int h) {
        // ARGB_8888 takes 4 bytes per pixel, so 1080x1920 needs about 8.3 MB. The view is laid out
        // to w x h before drawing.
        Bitmap captured = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(captured);
        view.layout(0, 0, w, h);
        view.draw(canvas);
        return captured;
    }

    /**
     * The first 15 characters of each line are skipped, and the rest is read as UTC and shown in
     * GMT+3. For example, 1200 becomes 15:00 TSİ. A line shorter than 15 characters throws.
     */
    public static String[] parseTimestamps(String timestamps) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault());
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm 'TSİ'", Locale.getDefault());
        outputFormat.setTimeZone(TimeZone.getTimeZone("GMT+3"));

        String[] formattedDates = timestamps.split("\n");
        for (int i = 0; i < formattedDates.length; i++) {
            String dateStr = formattedDates[i].substring(15);
            formattedDates[i] = DateTimeUtils.reformatDate(dateStr, inputFormat, outputFormat);
        }
        return formattedDates;
    }

    /**
     * Parses timestamps with GMT format.
     *
     * @param timestamps Timestamp strings
     * @return Formatted timestamp array
     */
    public static String[] parseDashedTimestamps(String timestamps) {
        // Same as parseTimestamps, but the input after the first 15 characters is in the dashed
        // form with a literal GMT suffix.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy_HH:mm 'GMT'", Locale.getDefault());
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm 'TSİ'", Locale.getDefault());
        outputFormat.setTimeZone(TimeZone.getTimeZone("GMT+3"));

        String[] formattedDates = timestamps.split("\n");
        for (int i = 0; i < formattedDates.length; i++) {
            String dateStr = formattedDates[i].substring(15);
            formattedDates[i] = DateTimeUtils.reformatDate(dateStr, inputFormat, outputFormat);
        }
        return formattedDates;
    }

    /**
     * Builds a URL by replacing the placeholders of a URL format.
     *
     * @param urlFormat    URL format string
     * @param firstValue   Value for the first '%s'
     * @param secondValue  Optional value for the second '%s'
     * @param frameIndex   Optional frame index for '%d'
     * @return The URL
     */
    public static String formatUrl(String urlFormat, String firstValue, String secondValue, Integer frameIndex) {
        // The template must have text after its last %s, because split drops trailing empty
        // strings. Two %s are needed when secondValue is given. %d is replaced only after the last
        // %s.
        String[] parts = urlFormat.split("%s");
        String endPart = parts[parts.length - 1];
        if (frameIndex != null) {
            endPart = endPart.replace("%d", frameIndex + "");
        }
        if (secondValue != null) {
            return parts[0] + firstValue + parts[1] + secondValue + endPart;
        }
        return parts[0] + firstValue + endPart;
    }

    public static int getDefaultLimit() {
        return 5;
    }

    public static LatLng getTurkeyCenter() {
        return new LatLng(38.8395888, 29.7182082);
    }

    public static LatLngBounds getTurkeyBounds() {
        LatLng sw = new LatLng(35.821659, 26.033310);
        LatLng ne = new LatLng(42.107208, 44.821930);
        return new LatLngBounds(sw, ne);
    }

    /**
     * Checks if the latest timestamp is older than 3 hours.
     *
     * @param timestamps Timestamp array
     * @return True if last timestamp is stale or cannot be parsed
     */
    public static boolean isDataStale(String[] timestamps) {
        if (timestamps == null || timestamps.length == 0) {
            return true;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm 'TSİ'", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+3"));

        try {
            // Only the last entry is checked, so the entries must be in time order and in the
            // format produced by the parse methods.
            Date latest = dateFormat.parse(timestamps[timestamps.length - 1]);
            Date currentTime = new Date();
            // 3 * 60 * 60 * 1000 = 10,800,000, which fits in an int.
            long threeHourMillis = 3 * 60 * 60 * 1000;

            return currentTime.getTime() - latest.getTime() > threeHourMillis;
        } catch (ParseException e) {
            return true;
        }
    }
}
