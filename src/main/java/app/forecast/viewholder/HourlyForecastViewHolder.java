/*
 * Binds one hourly forecast entry, a map from field names to values, into a compact row plus an
 * extras view. bindHourly fills the temperature, hour, condition icon and condition name. It
 * passes the location's coordinates and the parsed time to the icon loader. bindExtras fills
 * feels-like, humidity, wind direction and wind speed, and leaves most formatting to
 * WeatherViewBinder and WeatherFormatter.
 */
package app.forecast.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ValueUtils;
import app.util.WeatherFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.view.util.WeatherViewBinder;
import tr.com.beldelin.meteoroloji.view.util.WindDirections;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class HourlyForecastViewHolder extends RecyclerView.ViewHolder {
    private TextView degreeText;
    private TextView degreeUnitText;
    private ImageView conditionImage;
    private TextView conditionName;
    private TextView hourText;

    private View extrasView;

    /**
     * Both formats are static, so every holder shares them. The constructor sets the input format
     * to GMT, while the output format keeps the default time zone, so GMT stamps are shown in
     * local time.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public HourlyForecastViewHolder(View itemView) {
        super(itemView);
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        this.degreeText = itemView.findViewById(R.id.hourly_forecast_degree);
        this.degreeUnitText = itemView.findViewById(R.id.hourly_forecast_degree_unit);
        this.conditionImage = itemView.findViewById(R.id.hourly_forecast_condition);
        this.conditionName = itemView.findViewById(R.id.hourly_forecast_condition_name);
        this.hourText = itemView.findViewById(R.id.hourly_forecast_hour);
        this.extrasView = itemView.findViewById(R.id.hourly_forecast_extras);
    }

    public View getExtrasView() {
        return extrasView;
    }

    /**
     * Returns 0 until the row has been laid out.
     */
    public int getItemHeight() {
        return itemView.getHeight();
    }

    public void bindHourly(WeatherLocation location, LinkedHashMap<String, Object> value) {
        Context context = itemView.getContext();
        // Temperature/degree
        WeatherViewBinder.setTemperatureText(context, degreeText, value.get("sicaklik"));

        degreeUnitText.setText(WeatherFormatter.getTemperatureUnit(context));
        // Hour

        Date update = WeatherViewBinder.setUpdateDateText(context, hourText,
                value.get("tarih"), dateTimeFormat, timeFormat);

        Object hadise = value.get("hadise");

        WeatherViewBinder.loadWeatherIcon(context, conditionImage,
                hadise, location.enlem, location.boylam, update);

        conditionName.setText(ValueUtils.toStringOrNull(hadise));
    }

    public void bindExtras(LinkedHashMap<String, Object> value) {
        Context context = itemView.getContext();

        TextView feelsLikeText = extrasView.findViewById(R.id.hourly_forecast_feelsLike);
        TextView feelsLikeUnitText = extrasView.findViewById(R.id.hourly_forecast_feelsLike_unit);
        TextView humidityText = extrasView.findViewById(R.id.hourly_forecast_humidity);
        TextView windSpeedText = extrasView.findViewById(R.id.hourly_forecast_windSpeed);
        TextView windDirectionText = extrasView.findViewById(R.id.hourly_forecast_windDirection);

        // The whole wind group is hidden from TalkBack.
        extrasView.findViewById(R.id.wind).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        WeatherViewBinder.setTemperatureText(context, feelsLikeText,
                value.get("hissedilenSicaklik"));

        feelsLikeUnitText.setText(WeatherFormatter.getTemperatureUnit(context));
        WeatherViewBinder.setHumidityText(humidityText, value.get("nem"));

        // Wind direction
        Object ruzgarYonu = value.get("ruzgarYonu");
        // -9999 marks a missing direction; Double degrees are rounded, so 247.6 becomes 248. Any
        // other type keeps the marker, and "-" is shown.
        int ruzgarYonuInt = -9999;
        if (ruzgarYonu instanceof Integer) {
            ruzgarYonuInt = (Integer) ruzgarYonu;
        } else if (ruzgarYonu instanceof Double) {
            ruzgarYonuInt = (int) Math.round((double) ruzgarYonu);
        }
        windDirectionText.setText(ruzgarYonuInt != -9999 ?
                WindDirections.getWindDirectionName(context, ruzgarYonuInt) : "-");

        // Wind speed
        WeatherViewBinder.setWindSpeedText(context, windSpeedText, value.get("ruzgarHizi"), " ");
    }
}
