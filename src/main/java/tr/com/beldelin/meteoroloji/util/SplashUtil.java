/*
 * Picks the splash greeting text and the splash image from the current month and hour read from
 * DateTimeUtil. Both methods group Calendar months into seasons whose daytime window shifts with
 * the season, shortest in winter and longest in summer. The windows match, so the day image
 * appears exactly when the greeting is morning or afternoon.
 */
package tr.com.beldelin.meteoroloji.util;

import java.util.Calendar;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class SplashUtil {
    /**
     * Returns welcome message string resource according to date and time.
     * @return String resource id of the welcome message.
     */
    public static int getWelcomeMessageRes() {
        // Month is compared with Calendar constants, which count from JANUARY = 0, so getMonth has
        // to use the same numbering.
        int month = DateTimeUtil.getMonth();
        int hour = DateTimeUtil.getHour();
        int resource;

        // Winter: night until 7, morning until 12, afternoon until 17, evening from 17; for
        // example 18:00 in January gives good_evenning.
        if (month == Calendar.DECEMBER || month == Calendar.JANUARY || month == Calendar.FEBRUARY) {

            if (hour >= 0 && hour < 7) {
                resource = R.string.good_night;
            } else if (hour >= 7 && hour < 12) {
                resource = R.string.good_morning;
            } else if (hour >= 12 && hour < 17) {
                resource = R.string.good_afternoon;
            } else {
                // Any hour outside 0 to 23 also lands here, since every earlier test fails for it.
                resource = R.string.good_evenning;
            }
        } else if (month == Calendar.JUNE || month == Calendar.JULY || month == Calendar.AUGUST) {
            // Summer stretches the day: morning starts at 5 and afternoon lasts until 19.
            if (hour >= 0 && hour < 5) {
                resource = R.string.good_night;
            } else if (hour >= 5 && hour < 12) {
                resource = R.string.good_morning;
            } else if (hour >= 12 && hour < 19) {
                resource = R.string.good_afternoon;
            } else {
                resource = R.string.good_evenning;
            }
        } else {
            // The remaining months, March to May and September to November, split the day at 6 and
            // 18.
            if (hour >= 0 && hour < 6) {
                resource = R.string.good_night;
            } else if (hour >= 6 && hour < 12) {
                resource = R.string.good_morning;
            } else if (hour >= 12 && hour < 18) {
                resource = R.string.good_afternoon;
            } else {
                resource = R.string.good_evenning;
            }
        }

        return resource;
    }

    /**
     * Returns welcome image resource according to date and time.
     *
     * @return Drawable resource id of the welcome image.
     */
    public static int getWelcomeImageRes() {
        int month = DateTimeUtil.getMonth();
        int hour = DateTimeUtil.getHour();
        int resource;

        // Each season has its own image pair; for example 18:00 in January gives kis_gece,
        // matching the evening greeting.
        if (month == Calendar.DECEMBER || month == Calendar.JANUARY || month == Calendar.FEBRUARY) {
            if (hour < 17 && hour >= 7) {
                resource = R.drawable.kis_gunduz;
            } else {
                resource = R.drawable.kis_gece;
            }
        } else if (month == Calendar.MARCH || month == Calendar.APRIL || month == Calendar.MAY) {
            if (hour < 18 && hour >= 6) {
                resource = R.drawable.ilkbahar_gunduz;
            } else {
                resource = R.drawable.ilkbahar_gece;
            }
        } else if (month == Calendar.JUNE || month == Calendar.JULY || month == Calendar.AUGUST) {
            if (hour < 19 && hour >= 5) {
                resource = R.drawable.yaz_gunduz;
            } else {
                resource = R.drawable.yaz_gece;
            }
        } else {
                // September to November, with the same 6 to 18 day window as spring.
                if (hour < 18 && hour >= 6) {
                resource = R.drawable.sonbahar_gunduz;
            } else {
                resource = R.drawable.sonbahar_gece;
            }
        }

        return resource;
    }
}
