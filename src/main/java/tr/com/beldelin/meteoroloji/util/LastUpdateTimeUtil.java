/*
 * Reformats a UTC timestamp string (ISO style with milliseconds and a literal Z) as day.month.year
 * hour:minute in the zone from DateTimeUtil.getTimeZone, returning an empty string for null, empty
 * or unparseable input.
 */
package tr.com.beldelin.meteoroloji.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LastUpdateTimeUtil {

    public static String getLastUpdateTime(Context context, final String veriZamani){

        try {
            if (veriZamani == null || veriZamani.equals("")) return "";

            final SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // The quoted Z is matched as text, not read as a zone, so this setting makes parsing
            // treat the time as UTC.
            gmt.setTimeZone(TimeZone.getTimeZone("GMT+0"));

            final DateFormat formatAsDateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
            final TimeZone tzInAndroid = DateTimeUtil.getTimeZone(context);
            formatAsDateTime.setTimeZone(tzInAndroid);
            final Date veriZamaniDate = gmt.parse(veriZamani);
            return formatAsDateTime.format(veriZamaniDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

}
