package tr.com.beldelin.meteoroloji.view.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.util.DateTimeUtils;
import app.util.ValueUtils;
import app.util.WeatherFormatter;
import app.util.WeatherIcons;

import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Methods in this class bind certain types of weather values to certain views.
 */
public class WeatherViewBinder {

    /**
     * Icon variant flag passed to the condition icon lookup.
     */
    private static final boolean FOR_MOBILE = false;

    /**
     * Shows the weather icon and the localized description. Based on the given weather condition
     * code and time, it selects and places the correct icon and places the text encoded in the
     * correct locale.
     *  @param context The context - used to find the correct resources
     * @param icon The view to place the icon
     * @param condition Value to define the weather condition, can be integer or string
     * @param latitude Latitude - used to calculate night status
     * @param longitude Longitude - used to calculate night status
     * @param time The time for which the weather should be displayed
     */
    public static void loadWeatherIcon(Context context, ImageView icon, Object condition,
                                       double latitude, double longitude, Date time) {
        String descr = null;
        String code = ValueUtils.toStringOrNull(condition);
        if (code != null) {
            // Night is judged for the given time and place, not for the current moment.
            boolean night = DateTimeUtils.isNightAt(context, latitude, longitude, time);
            Picasso.get().load(WeatherIcons.getConditionDrawable(context, code, FOR_MOBILE, night)).into(icon);
            descr = WeatherIcons.getConditionText(context, code);
        } else {
            // With no code, the image and its content description are both cleared.
            icon.setImageBitmap(null);
        }
        icon.setContentDescription(descr);
    }

    /**
     * Shows a human readable time string. The timestamp in {@code value} is parsed using
     * {@code fromFormat} and then written using {@code toFormat}.
     * @param context The context - used to find the correct resources
     * @param textView The view where the time string is written
     * @param value The time value as a string
     * @param fromFormat The format in which the date string is provided
     * @param toFormat The format in which the date string should be displayed
     * @return The time in question as a Date, or null
     */
    public static Date setUpdateDateText(Context context, TextView textView,
                                         Object value, SimpleDateFormat fromFormat,
                                         SimpleDateFormat toFormat) {
        // Returns the parsed Date, or null when value is null or cannot be parsed; the text shows
        // "-" in both cases.
        String timeStr = ValueUtils.toStringOrNull(value);
        Date time = null;
        if (timeStr != null) {
            try {
                time = fromFormat.parse(timeStr);
                TimeZone tz = DateTimeUtils.getTimeZone(context);
                // This mutates toFormat, so the caller's formatter keeps this time zone
                // afterwards. fromFormat parses in whatever zone it already has. SimpleDateFormat
                // is not thread-safe, so shared instances must stay on one thread.
                toFormat.setTimeZone(tz);
                timeStr = toFormat.format(time);
                textView.setText(timeStr);
            } catch (ParseException e) {
                timeStr = "-";
                textView.setText(timeStr);
                e.printStackTrace();
            }
        } else {
            textView.setText("-");
        }
        return time;
    }

    /**
     * Shows the humidity with a '%' symbol.
     * @param textView The view where the humidity string should be written
     * @param value The humidity value
     */
    public static void setHumidityText(TextView textView, Object value) {
        Double humidity = ValueUtils.parseDoubleOrNull(value);
        // intValue truncates and the percent sign goes in front, so 64.8 shows as "%64".
        textView.setText(humidity != null ? "%" + humidity.intValue() : "-");
    }

    /**
     * Shows the formatted temperature followed by a degree symbol.
     * @param context The context - used for formatting
     * @param textView The view where the temperature string should be written
     * @param value The temperature value
     */
    public static void setTemperatureText(Context context, TextView textView, Object value) {
        Double temp = ValueUtils.parseDoubleOrNull(value);
        textView.setText(temp != null ? WeatherFormatter.formatTemperature(context, temp) + "\u00B0" : "-");
    }

    /**
     * Same as setTemperatureText but uses formatTemperatureWithComma; null shows "-".
     */
    public static void setFeelsLikeText(Context context, TextView textView, Object value) {
        Double temp = ValueUtils.parseDoubleOrNull(value);
        textView.setText(temp != null ? WeatherFormatter.formatTemperatureWithComma(context, temp) + "\u00B0" : "-");
    }

    /**
     * Rotates the view by the amount specified in {@code degrees}. {@code degrees} is the direction
     * from which the wind blows and the content description names that direction.
     * @param context The context - used to read the strings
     * @param windDirectionImage The view where the arrow should be placed
     * @param degrees The direction from which the wind blows
     */
    public static void setWindDirection(final Context context, final ImageView windDirectionImage,
                                        Object degrees) {
        Double deg = ValueUtils.parseDoubleOrNull(degrees);
        String windDirContDesc = null;
        if (deg != null) {
            // The value is truncated to whole degrees before both rotation and naming, so 247.9
            // rotates by 247 and reads as from southwest.
            int degInt = deg.intValue();
            windDirectionImage.setRotation(degInt);
            windDirContDesc = WindDirections.getWindFromDirectionName(context, degInt);
        } else {
            // An unknown direction resets the rotation and clears the description.
            windDirectionImage.setRotation(0);
        }
        windDirectionImage.setContentDescription(windDirContDesc);
    }

    public static void setWindSpeedText(final Context context, final TextView windSpeed, Object value,
                                         String unit) {
        Double speedVal = ValueUtils.parseDoubleOrNull(value);
        String windSpeedContDesc = null;
        if (speedVal != null) {
            String speedStr = WeatherFormatter.formatWindSpeedValue(context, speedVal) + "";
            // unit sits between the number and the formatter's unit, but it is left out of the
            // spoken description.
            windSpeed.setText(speedStr + unit + WeatherFormatter.getWindSpeedUnit(context));
            windSpeedContDesc = context.getString(R.string.wind) + " " + speedStr + " "
                    + WeatherFormatter.getWindSpeedUnitTalkback(context);
        } else {
            windSpeed.setText("-");
        }
        windSpeed.setContentDescription(windSpeedContDesc);
    }

}
