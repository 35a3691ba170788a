/*
 * Binds one hour of the hourly forecast from a map entry: temperature, unit, hour and condition
 * icon on the card, and on demand feels-like, humidity and wind in a separate extras view. The
 * input and output date formats are static and shared by every holder. The parsed hour is handed
 * on to the icon so it can tell day from night. Missing or unparsable values show "-" through the
 * ViewUtil helpers.
 */
package tr.com.beldelin.meteoroloji.view.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.util.ConversionUtil;
import tr.com.beldelin.meteoroloji.view.util.ViewUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * ViewHolder for a single item in the {@link HorizontalRecyclerViewHolder}, used for
 * hourly weather forecast.
 */

public class HorizontalItemViewHolder extends RecyclerView.ViewHolder {

    private TextView hourlyForecastDegree;
    private TextView hourlyForecastDegreeUnit;
    private ImageView hourlyForecastConditionIcon;
    private TextView hourlyForecastHour;

    private View extras;

    private static final SimpleDateFormat inFormat
            = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
    private static final SimpleDateFormat outFormat
            = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public HorizontalItemViewHolder(View itemView) {
        super(itemView);
        // Input times carry no zone, so they are read as GMT. Setting this again for each holder
        // has the same effect every time because the formatter is static. outFormat's zone is set
        // on each bind by setHourInformation from DateTimeUtil.
        inFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        hourlyForecastDegree = (TextView) itemView.findViewById(R.id.hourly_forecast_degree);
        hourlyForecastDegreeUnit = (TextView) itemView.findViewById(R.id.hourly_forecast_degree_unit);
        hourlyForecastConditionIcon = (ImageView) itemView.findViewById(R.id.hourly_forecast_condition);
        hourlyForecastHour = (TextView) itemView.findViewById(R.id.hourly_forecast_hour);
        extras = itemView.findViewById(R.id.hourly_forecast_extras);
    }

    /**
     * Expects the keys sicaklik, tarih and hadise in data. A missing key gives null, which the
     * helpers render as "-" or as an empty icon.
     */
    public void setData(WeatherLocation location, LinkedHashMap<String, Object> data) {
        Context context = itemView.getContext();
        ViewUtil.setTemperature(context, hourlyForecastDegree, data.get("sicaklik"));
        hourlyForecastDegreeUnit.setText(
                ConversionUtil.getTemperatureUnitAccordingToPreference(context)
        );
        // The parsed Date must exist before the icon call, which uses it with the location's
        // coordinates to decide night. It is null when the hour is missing or fails to parse.
        Date date = ViewUtil.setHourInformation(context, hourlyForecastHour, data.get("tarih"),
                inFormat, outFormat);
        ViewUtil.setConditionIcon(context, hourlyForecastConditionIcon, data.get("hadise"),
                location.enlem, location.boylam, date);
    }

    public View getExtras() {
        return extras;
    }

    /**
     * Returns the item's measured height, which is zero until the view has been laid out.
     */
    public int getParentHeight() {
        return itemView.getHeight();
    }

    /**
     * Looks up the extras views on every call instead of caching them, so the extras layout must
     * already be inside itemView.
     */
    public void setExtras(LinkedHashMap<String, Object> data) {
        Context context = itemView.getContext();

        TextView hourlyForecastFeelsLike = (TextView) extras.findViewById(R.id.hourly_forecast_feelsLike);
        TextView hourlyForecastFeelsLikeUnit
                = (TextView) extras.findViewById(R.id.hourly_forecast_feelsLike_unit);
        TextView hourlyForecastHumidity = (TextView) extras.findViewById(R.id.hourly_forecast_humidity);
        TextView hourlyForecastWindSpeed = (TextView) extras.findViewById(R.id.hourly_forecast_windSpeed);
        ImageView hourlyForecastWindDirection
                = (ImageView) extras.findViewById(R.id.hourly_forecast_windDirection);
        // The wind label is hidden from accessibility because setWindSpeed gives the speed view
        // its own description, which begins with the wind text.
        extras.findViewById(R.id.wind).setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        ViewUtil.setTemperature(context, hourlyForecastFeelsLike, data.get("hissedilenSicaklik"));
        hourlyForecastFeelsLikeUnit.setText(ConversionUtil.getTemperatureUnitAccordingToPreference(context));
        ViewUtil.setHumidity(hourlyForecastHumidity, data.get("nem"));
        ViewUtil.setWindDirection(context, hourlyForecastWindDirection, data.get("ruzgarYonu"));
        // The newline separator puts the wind unit on a second line below the number.
        ViewUtil.setWindSpeed(context, hourlyForecastWindSpeed, data.get("ruzgarHizi"), "\n");
    }
}
