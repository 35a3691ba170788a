/*
 * Turns a java.util.Calendar day-of-week number into the app's localized weekday name.
 */
package app.util;

import android.content.Context;

import java.util.Calendar;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class WeekdayNames {

    /**
     * Expects the Calendar.DAY_OF_WEEK numbering, where SUNDAY is 1 and SATURDAY is 7. A
     * zero-based or Monday-first index would give the wrong day, and any value outside 1 to 7
     * returns an empty string instead of throwing. Each name comes from string resources through
     * the given context, so it follows the device's language.
     */
    public static String getWeekdayName(Context context, int weekday) {
        String weekdayName;

        switch (weekday) {
            case Calendar.SUNDAY:
                weekdayName = context.getResources().getString(R.string.sunday);
                break;

            case Calendar.MONDAY:
                weekdayName = context.getResources().getString(R.string.monday);
                break;

            case Calendar.TUESDAY:
                weekdayName = context.getResources().getString(R.string.tuesday);
                break;

            case Calendar.WEDNESDAY:
                weekdayName = context.getResources().getString(R.string.wednesday);
                break;

            case Calendar.THURSDAY:
                weekdayName = context.getResources().getString(R.string.thursday);
                break;

            case Calendar.FRIDAY:
                weekdayName = context.getResources().getString(R.string.friday);
                break;

            case Calendar.SATURDAY:
                weekdayName = context.getResources().getString(R.string.saturday);
                break;

            default:
                weekdayName = "";
        }

        return weekdayName;
    }

}
