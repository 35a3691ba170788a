/*
 * Binds one day of the daily forecast from a Resource whose keys end in a day number; for example,
 * index 0 reads tarihGun1 and enYuksekGun1. setData fills the always-visible row with the day
 * name, high and low temperatures and the condition icon, and setExtras fills the expandable part
 * with the humidity range, wind direction and wind speed. Numbers may arrive as Integer or Double,
 * and -9999 marks a missing value, which is shown as "-". Content descriptions are built by
 * joining texts already set, so each header or value is set before it is read.
 */
package tr.com.beldelin.meteoroloji.view.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.util.ConversionUtil;
import tr.com.beldelin.meteoroloji.util.MeteoUtil;
import tr.com.beldelin.meteoroloji.util.TimeUtil;
import tr.com.beldelin.meteoroloji.view.util.WindDirectionUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * ViewHolder for a single day in the daily forecast list.
 */

public class VerticalItemViewHolder extends RecyclerView.ViewHolder {

    private TextView dayName;
    private TextView maxTemp;
    private TextView minTemp;
    private ImageView weatherCondition;

    private View extras;

    private static final char degreeSymbol = '\u00B0';

    public VerticalItemViewHolder(View itemView) {
        super(itemView);
        dayName= (TextView) itemView.findViewById(R.id.day);
        maxTemp = (TextView) itemView.findViewById(R.id.max_temperature);
        minTemp = (TextView) itemView.findViewById(R.id.min_temperature);
        weatherCondition = (ImageView) itemView.findViewById(R.id.weather_image);
        extras = itemView.findViewById(R.id.daily_extras);
    }

    public void setData(Resource dailyForecast, int index) {
        Context context = itemView.getContext();
        // The key suffixes are one-based, so list position 2 reads the Gun3 keys.
        final int dayIndex = index + 1;

        /** Get data to write */
        String day;
        double maxTemperature, minTemperature;
        String weatherConditionString;

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Parses the date only, in the default zone, then maps it to a localized weekday name
            // through Calendar's DAY_OF_WEEK. Because toString is called on the value, the value
            // must be present.
            Date inputDate = format.parse(dailyForecast.get("tarihGun" + dayIndex).toString());

            Calendar cal = Calendar.getInstance();
            cal.setTime(inputDate);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

            day = TimeUtil.getDayOfWeek(context, dayOfWeek);
            dayName.setText(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Integer and Double are both widened to double. Any other type, including a missing key,
        // falls to -9999 and shows "-".
        Object max = dailyForecast.get("enYuksekGun" + dayIndex);
        if (max instanceof Integer) {
            maxTemperature = (int) max;
        } else if (max instanceof Double) {
            maxTemperature = (double) max;
        } else {
            maxTemperature = -9999;
        }
        if (maxTemperature != -9999) {
            String maxText
                    = ConversionUtil.getRoundedTemperatureAccordintToPreference(
                    context, maxTemperature);
            maxTemp.setText(maxText);
            // A valid high is hidden from accessibility because the low's description below reads
            // both, for example "12 and 24" with the localized "and" word.
            maxTemp.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            maxTemp.setText("-");
        }

        Object min = dailyForecast.get("enDusukGun" + dayIndex);
        if (min instanceof Integer) {
            minTemperature = (int) min;
        } else if (min instanceof Double) {
            minTemperature = (double) min;
        } else {
            minTemperature = -9999;
        }
        if (minTemperature != -9999) {
            String minText
                    = ConversionUtil.getRoundedTemperatureAccordintToPreference(context, minTemperature);
            minTemp.setText(minText);
            // Reads maxTemp's text, which is why the high is bound first. A missing high gives the
            // low followed by "-".
            minTemp.setContentDescription(minTemp.getText()
                    + " " + context.getResources().getString(R.string.and)
                    + " " + maxTemp.getText());
        } else {
            minTemp.setText("-");
            minTemp.setContentDescription(null);
            // With no low to carry the combined description, the high becomes readable on its own
            // again, undoing a NO set earlier in this bind or in a previous bind of the recycled
            // view.
            maxTemp.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }

        // The hadise value must be present because toString is called on it. Empty text and
        // "-9999" both mean no condition.
        weatherConditionString = dailyForecast.get("hadiseGun" + dayIndex).toString();
        if (weatherConditionString != null
                && !weatherConditionString.equals("")
                && !weatherConditionString.equals("-9999")) {

            // The fourth argument, which ViewUtil fills from the night check, is fixed to false
            // here, so no day or night check is made for daily rows.
            Picasso.get().load(MeteoUtil.conditionCodeToImage(context, weatherConditionString,
                    false, false)).into(weatherCondition);
            weatherCondition.setContentDescription(MeteoUtil.conditionCodeToText(
                    itemView.getContext(), weatherConditionString));
        } else {
            // Cancelling first stops a load started in an earlier bind of this recycled view from
            // filling the cleared image later.
            Picasso.get().cancelRequest(weatherCondition);
            weatherCondition.setImageBitmap(null);
            weatherCondition.setContentDescription(null);
        }
    }

    public View getExtras() {
        return this.extras;
    }

    public void setExtras(Resource dailyForecast, int index) {
        Context context = itemView.getContext();
        final int dayIndex = index + 1;

        // Views are looked up on every call, so the extras must already be inflated inside
        // itemView.
        TextView humidity = (TextView) extras.findViewById(R.id.humidity);
        TextView humidityHeader = (TextView) extras.findViewById(R.id.humidity_header);
        TextView windDirection = (TextView) extras.findViewById(R.id.wind_direction);
        TextView windDirectionHeader = (TextView) extras.findViewById(R.id.wind_direction_header);
        TextView windSpeed = (TextView) extras.findViewById(R.id.wind_speed);
        TextView windSpeedHeader = (TextView) extras.findViewById(R.id.wind_speed_header);
        TextView windSpeedUnit = (TextView) extras.findViewById(R.id.wind_speed_unit);

        // Headers and the unit are hidden from accessibility because the value views' descriptions
        // below already begin with the header text and, for wind speed, end with the spoken unit.
        humidityHeader.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        windDirectionHeader.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        windSpeedHeader.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        windSpeedUnit.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        /** Get data to write */
        double speed;

        // The casts require Integer values. A humidity of 40 and 80 shows as "%40 - %80", and if
        // either is -9999 the view shows "-".
        int minHumidity = (int) dailyForecast.get("enDusukNemGun" + dayIndex);
        int maxHumidity = (int) dailyForecast.get("enYuksekNemGun" + dayIndex);
        if (minHumidity != -9999 && maxHumidity != -9999) {
            String minHumidityText = "%" + minHumidity;
            String maxHumidityText = "%" + maxHumidity;
            humidity.setText(minHumidityText + " - " + maxHumidityText);
            humidity.setContentDescription(humidityHeader.getText()
                    + " " + humidity.getText());
        } else {
            humidity.setText("-");
            humidity.setContentDescription(null);
        }

        // This value is also cast to Integer. For -9999, convertToString gives "-", and the
        // description still starts with the header.
        windDirection.setText(
                WindDirectionUtil.convertToString(itemView.getContext(), (int) dailyForecast.get("ruzgarYonGun" + dayIndex))
        );
        windDirection.setContentDescription(
                windDirectionHeader.getText()
                        + " "
                        + windDirection.getText()
        );

        // The wind speed gets the same Integer, Double and -9999 handling as the temperatures.
        Object windSpeedValue = dailyForecast.get("ruzgarHizGun" + dayIndex);
        if (windSpeedValue instanceof Integer) {
            speed = (int) windSpeedValue;
        } else if (windSpeedValue instanceof Double) {
            speed = (double) windSpeedValue;
        } else {
            speed = -9999;
        }
        // A valid speed is converted to the preferred unit and described as header, value and
        // spoken unit.
        if (speed != -9999) {
            String windSpeedString
                    = ConversionUtil.getWindSpeedAccordingToPreference(context, speed) + "";
            windSpeed.setText(windSpeedString);
            windSpeedUnit.setText(ConversionUtil.getWindUnitAccordingToPreference(context));
            windSpeed.setContentDescription(
                    windSpeedHeader.getText()
                            + " "
                            + windSpeed.getText()
                            + " "
                            + ConversionUtil.getWindUnitContentDescriptionAccordingToPreference(context)
            );
        } else {
            windSpeed.setText("-");
            windSpeed.setContentDescription(null);
        }
        // Runs after either branch, so the unit label is filled even when the speed shows "-".
        windSpeedUnit.setText(ConversionUtil.getWindUnitAccordingToPreference(context));
    }

}
