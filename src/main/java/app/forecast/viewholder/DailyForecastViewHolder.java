/*
 * Binds one day of a daily forecast from a Resource whose values are keyed by a field name
 * followed by a one-based day number. bindDaily fills the always-visible row: date, weekday,
 * maximum and minimum temperature, and the condition icon and name. bindDailyExtras fills the
 * expandable view returned by getExtrasView. Both methods read the same keys for the same index,
 * treat -9999 as missing data and show "-" in its place. They build TalkBack descriptions from
 * text already set earlier in the same call, so the order of their blocks matters.
 */
package app.forecast.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.ApparentTemperature;
import app.util.ValueUtils;
import app.util.WeatherFormatter;
import app.util.WeatherIcons;
import app.util.WeekdayNames;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.view.util.WeatherViewBinder;
import tr.com.beldelin.meteoroloji.view.util.WindDirections;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class DailyForecastViewHolder extends RecyclerView.ViewHolder {
    private TextView dateText;
    private TextView dayText;
    private TextView maxTemperatureText;
    private TextView minTemperatureText;
    private ImageView weatherImage;
    private TextView weatherConditionName;

    /**
     * Container of the extra details; bindDailyExtras looks up its children on every call instead
     * of caching them in fields.
     */
    private View extrasView;

    public DailyForecastViewHolder(View itemView) {
        super(itemView);
        this.dateText = itemView.findViewById(R.id.date);
        this.dayText = itemView.findViewById(R.id.day);
        this.maxTemperatureText = itemView.findViewById(R.id.max_temperature);
        this.minTemperatureText = itemView.findViewById(R.id.min_temperature);
        this.weatherImage = itemView.findViewById(R.id.weather_image);
        this.weatherConditionName = itemView.findViewById(R.id.weather_condition_name);
        this.extrasView = itemView.findViewById(R.id.daily_extras);
    }

    public View getExtrasView() {
        return extrasView;
    }

    public void bindDaily(Resource resource, int position) {
        Context context = itemView.getContext();
        // Adapter positions start at 0 but the keys start at 1, so position 0 reads tarihGun1,
        // enYuksekGun1 and so on.
        int index = position + 1;

        // Date and Day
        try {
            // The stored day must be in year-month-day form; it is shown as the day and full month
            // name, with no year, in the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat dateFormatNoYear = new SimpleDateFormat("dd MMMM", Locale.getDefault());
            // If the text does not parse, the ParseException below is only logged, and the date
            // and day views keep their previous text.
            Date dateObject = sdf.parse(resource.get("tarihGun" + index).toString());
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateObject);
            // DAY_OF_WEEK is Calendar's 1 (Sunday) to 7 (Saturday) value, which is passed as-is to
            // WeekdayNames.
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            dateText.setText(dateFormatNoYear.format(cal.getTime()));
            dayText.setText(WeekdayNames.getWeekdayName(context, dayOfWeek));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Max temperature
        Object maxTemp = resource.get("enYuksekGun" + index);
        // -9999 is the missing-value marker; it also remains when the value is absent or is
        // neither an Integer nor a Double, and then "-" is shown.
        double maxTempDouble = -9999.0d;
        if (maxTemp instanceof Integer) {
            maxTempDouble = (Integer) maxTemp;
        } else if (maxTemp instanceof Double) {
            maxTempDouble = (Double) maxTemp;
        }
        if (maxTempDouble != -9999d) {
            WeatherViewBinder.setTemperatureText(context, maxTemperatureText, maxTempDouble);
            // The max text is hidden from accessibility because the min text's description below
            // reads both values together.
            maxTemperatureText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            maxTemperatureText.setText("-");
        }

        // Min temperature
        Object minTemp = resource.get("enDusukGun" + index);
        double minTempDouble = -9999.0d;
        if (minTemp instanceof Integer) {
            minTempDouble = (Integer) minTemp;
        } else if (minTemp instanceof Double) {
            minTempDouble = (Double) minTemp;
        }
        if (minTempDouble != -9999d) {
            WeatherViewBinder.setTemperatureText(context, minTemperatureText, minTempDouble);
            // Reads the max text set above, so the max block must run first; the spoken result is
            // the min text, the localized "and", then the max text.
            minTemperatureText.setContentDescription(minTemperatureText.getText() + " "
                    + context.getResources().getString(R.string.and) + " "
                    + maxTemperatureText.getText());
        } else {
            minTemperatureText.setText("-");
            minTemperatureText.setContentDescription(null);
            // Without a min value there is no combined description, so the max text becomes
            // readable on its own again; this also undoes the earlier setting on a recycled
            // holder.
            maxTemperatureText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }

        Object hadise = resource.get("hadiseGun" + index);
        // An absent, empty or -9999 condition clears the icon. The pending Picasso request is
        // cancelled first, so a load started for an earlier day cannot fill this recycled view
        // later.
        if (hadise == null || hadise.toString().equals("") || hadise.toString().equals("-9999")) {
            Picasso.get().cancelRequest(weatherImage);
            weatherImage.setImageBitmap(null);
            weatherImage.setContentDescription(null);
            weatherConditionName.setText("-");
        } else {
            Picasso.get()
                    .load(WeatherIcons.getConditionDrawable(context,
                            hadise.toString(), false, false))
                    .into(weatherImage);

            weatherConditionName.setText(ValueUtils.toStringOrNull(hadise));

            weatherImage.setContentDescription(WeatherIcons.getConditionText(itemView.getContext(),
                    hadise.toString()));
        }
    }

    /**
     * Fills the extras view for the same one-based day as bindDaily; child views are looked up
     * fresh on each call.
     */
    public void bindDailyExtras(Resource resource, int position) {
        Context context = itemView.getContext();
        int index = position + 1;
        TextView feelsLikeText = extrasView.findViewById(R.id.feel_like);
        TextView feelsLikeTextHeader = extrasView.findViewById(R.id.feels_like_header);
        TextView humidityText = extrasView.findViewById(R.id.humidity);
        TextView humidityTextHeader = extrasView.findViewById(R.id.humidity_header);
        TextView windDirectionText = extrasView.findViewById(R.id.wind_direction);
        TextView windDirectionTextHeader = extrasView.findViewById(R.id.wind_direction_header);
        TextView windSpeedText = extrasView.findViewById(R.id.wind_speed);
        TextView windSpeedUnitText = extrasView.findViewById(R.id.wind_speed_unit);

        // Headers and the unit label are hidden from TalkBack because their text is folded into
        // the value views' descriptions below.
        feelsLikeTextHeader.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        humidityTextHeader.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        windDirectionTextHeader.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        windSpeedUnitText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // Humidity
        int minHumidity = (Integer) resource.get("enDusukNemGun" + index);
        int maxHumidity = (Integer) resource.get("enYuksekNemGun" + index);
        // Both bounds must be present; for example, 40 and 85 are shown as "%40 - %85".
        if (minHumidity != -9999 && maxHumidity != -9999) {
            String minHumidityPercent = "%" + minHumidity;
            String maxHumidityPercent = "%" + maxHumidity;
            humidityText.setText(minHumidityPercent + " - " + maxHumidityPercent);

            humidityText.setContentDescription(humidityTextHeader.getText() + " " + humidityText.getText());
        } else {
            humidityText.setText("-");
            humidityText.setContentDescription(null);
        }

        // Wind direction
        int windDirectionInt = (Integer) resource.get("ruzgarYonGun" + index);
        // The trailing comma and space separate the direction from the speed, because the
        // description below joins the two texts directly.
        windDirectionText.setText(WindDirections.getWindFromDirectionName(itemView.getContext(),
                windDirectionInt) + ", ");

        // Wind speed
        Object windSpeed = resource.get("ruzgarHizGun" + index);
        double windSpeedDouble = -9999.0d;
        if (windSpeed instanceof Integer) {
            windSpeedDouble = (Integer) windSpeed;
        } else if (windSpeed instanceof Double) {
            windSpeedDouble = (Double) windSpeed;
        }
        // The description is set on the direction view and combines the header, direction, speed
        // and spoken unit into one announcement.
        if (windSpeedDouble != -9999d) {
            windSpeedText.setText(WeatherFormatter.formatWindSpeedValue(context, windSpeedDouble) + "");
            windSpeedUnitText.setText(WeatherFormatter.getWindSpeedUnit(context));
            windDirectionText.setContentDescription(windDirectionTextHeader.getText() + " " +
                    windDirectionText.getText() + windSpeedText.getText() + " " +
                    WeatherFormatter.getWindSpeedUnitTalkback(context));
        } else {
            windSpeedText.setText("-");
            windDirectionText.setContentDescription(windDirectionTextHeader.getText() + " " +
                    windDirectionText.getText());
        }
        // Set after both branches so the unit label is filled even when the speed is missing.
        windSpeedUnitText.setText(WeatherFormatter.getWindSpeedUnit(context));

        // Feels like
        Object temperature = resource.get("enYuksekGun" + index);
        double temperatureDouble = -9999.0d;
        if (temperature instanceof Integer) {
            temperatureDouble = (Integer) temperature;
        } else if (temperature instanceof Double) {
            temperatureDouble = (Double) temperature;
        }
        if (temperatureDouble != -9999.0d) {
            WeatherViewBinder.setTemperatureText(context, feelsLikeText, ApparentTemperature.getFeelsLikeTemperature(
                    temperatureDouble, windSpeedDouble, (double) maxHumidity));

            feelsLikeText.setContentDescription(feelsLikeTextHeader.getText() + " " +
                     feelsLikeText.getText() + " " +
                    WeatherFormatter.getTemperatureUnit(context));
        } else {
            // Only the text is reset here; the content description from an earlier bind is left as
            // it was.
            feelsLikeText.setText("-");
        }
    }
}
