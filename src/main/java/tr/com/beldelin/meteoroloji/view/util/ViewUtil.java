package tr.com.beldelin.meteoroloji.view.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tr.com.beldelin.meteoroloji.util.ConversionUtil;
import tr.com.beldelin.meteoroloji.util.DataUtil;
import tr.com.beldelin.meteoroloji.util.DateTimeUtil;
import tr.com.beldelin.meteoroloji.util.MeteoUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Static helpers that write one weather value into a view. When DataUtil yields null, each setter
 * writes INVALID_SYMBOL ("-") instead of a value.
 */
public class ViewUtil {

    private static final String PERCENTAGE_SYMBOL = "%";
    private static final String INVALID_SYMBOL = "-";
    public static final char DEGREE_SYMBOL = '\u00B0';

    /** Set temperature value to the given TextView according to the user's preferred
     * temperature unit, appended by degree symbol. If the value is invalid, denoted symbol
     * will be set instead. */
    public static void setTemperature(Context context, TextView textView, Object value) {
        // A null from DataUtil means the value is unusable. Every numeric setter below branches on
        // this same null check.
        Double tempValue = DataUtil.getNumericValue(value);
        if (tempValue != null) {
            textView.setText(ConversionUtil.getRoundedTemperatureAccordintToPreference(context, tempValue)
                    + DEGREE_SYMBOL);
        } else {
            textView.setText(INVALID_SYMBOL);
        }
    }

    /** Set temperature value to the given TextView according to the user's preferred
     * temperature unit, appended by degree symbol. If the value is invalid, denoted symbol
     * will be set instead.
     * Value will not be rounded */
    public static void setTemperatureRaw(Context context, TextView textView, Object value) {
        Double tempValue = DataUtil.getNumericValue(value);
        if (tempValue != null) {
            textView.setText(ConversionUtil.getTemperatureAccordingToPreference(context, tempValue)
                    + DEGREE_SYMBOL);
        } else {
            textView.setText(INVALID_SYMBOL);
        }
    }

    /** Set temperature value to the given TextView according to the user's preferred
     * temperature unit, appended by degree symbol and the desired temperature unit.
     * If the value is invalid, denoted symbol will be set instead. */
    public static void setTemperatureWithUnit(Context context, TextView textView, Object value) {
        Double tempValue = DataUtil.getNumericValue(value);
        if (tempValue != null) {
            textView.setText(ConversionUtil.getRoundedTemperatureAccordintToPreference(context, tempValue)
                    + DEGREE_SYMBOL
                    + ConversionUtil.getTemperatureUnitAccordingToPreference(context));
        } else {
            textView.setText(INVALID_SYMBOL);
        }
    }

    /** Set temperature value to the given TextView according to the user's preferred
     * temperature unit, appended by degree symbol and the desired temperature unit.
     * If the value is invalid, denoted symbol will be set instead.
     * Value will not be rounded */
    public static void setTemperatureWithUnitRaw(Context context, TextView textView, Object value) {
        Double tempValue = DataUtil.getNumericValue(value);
        if (tempValue != null) {
            textView.setText(ConversionUtil.getTemperatureAccordingToPreference(context, tempValue)
                    + DEGREE_SYMBOL
                    + ConversionUtil.getTemperatureUnitAccordingToPreference(context));
        } else {
            textView.setText(INVALID_SYMBOL);
        }
    }

    public static void setHumidity(TextView textView, Object value) {
        Double humidityValue = DataUtil.getNumericValue(value);
        if (humidityValue != null) {
            // The symbol goes before the number, and intValue truncates toward zero, so 67.8 is
            // shown as "%67".
            textView.setText(PERCENTAGE_SYMBOL + humidityValue.intValue());
        } else {
            textView.setText(INVALID_SYMBOL);
        }
    }

    /**
     * unitSeparator is used only in the visible text, and "\n" puts the unit on its own line. The
     * content description always uses spaces and the spoken unit name.
     */
    public static void setWindSpeed(Context context, TextView textView, Object value,
                                    String unitSeparator) {
        Double windspeedValue = DataUtil.getNumericValue(value);
        if (windspeedValue != null) {
            String windSpeedToSet = ConversionUtil.getWindSpeedAccordingToPreference(context,
                    windspeedValue)
                    + "";
            textView.setText(windSpeedToSet
                    + unitSeparator
                    + ConversionUtil.getWindUnitAccordingToPreference(context));
            // Prefixing the localized "wind" label gives screen readers context that the visible
            // number and unit lack.
            textView.setContentDescription(
                    context.getString(R.string.wind)
                            + " "
                            + windSpeedToSet
                            + " "
                            + ConversionUtil.getWindUnitContentDescriptionAccordingToPreference(context)
            );
        } else {
            textView.setText(INVALID_SYMBOL);
            // Cleared so a recycled view does not keep announcing the previous item's wind.
            textView.setContentDescription(null);
        }
    }

    public static void setWindDirection(Context context, ImageView imageView, Object value) {
        Double windDegreeValue = DataUtil.getNumericValue(value);
        if (windDegreeValue != null) {
            // Degrees are truncated to int before rotating, so 359.9 rotates by 359. The same int
            // feeds the spoken direction, so the icon and its description agree.
            imageView.setRotation(windDegreeValue.intValue());
            imageView.setContentDescription(
                    WindDirectionUtil.convertToString(context,
                            windDegreeValue.intValue()));
        } else {
            // Reset to 0 so a recycled ImageView does not keep an old arrow angle.
            imageView.setRotation(0.0f);
            imageView.setContentDescription(null);
        }
    }

    /**
     * The latitude, longitude and when arguments decide between the day and night icon for that
     * place and time. Picasso loads the image into imageView asynchronously.
     */
    public static void setConditionIcon(Context context, ImageView imageView, Object value,
                                        double latitude, double longitude, Date when) {
        String condition = DataUtil.getStringValue(value);
        if (condition != null) {
            Picasso.get()
                    .load(
                    MeteoUtil.conditionCodeToImage(context,
                    condition,
                    false,
                    DateTimeUtil.isDateNight(context, latitude, longitude, when)
                    )
                    )
                    .into(imageView);
            imageView.setContentDescription(MeteoUtil.conditionCodeToText(context, condition));
        } else {
            // Cleared so a recycled view does not show a previous condition.
            imageView.setImageBitmap(null);
            imageView.setContentDescription(null);
        }
    }

    /**
     * Parses value with inFormat and writes it out with outFormat. Returns the parsed Date, or
     * null when value is missing or unparseable, so callers must accept null.
     */
    public static Date setHourInformation(Context context, TextView textView, Object value,
                                            SimpleDateFormat inFormat, SimpleDateFormat outFormat)
    {
        Date inDate = null;
        String inputTime = DataUtil.getStringValue(value);
        if (inputTime != null) {
            try {
                inDate = inFormat.parse(inputTime);
                // The passed outFormat is changed on every call, so the output always follows the
                // zone DateTimeUtil gives at display time.
                outFormat.setTimeZone(DateTimeUtil.getTimeZone(context));
                textView.setText(outFormat.format(inDate));
            } catch (ParseException e) {
                textView.setText(INVALID_SYMBOL);
                e.printStackTrace();
            }
        } else {
            textView.setText(INVALID_SYMBOL);
        }
        return inDate;
    }

}
