/*
 * Supplies a list view with rows of current weather conditions, one per location: temperature,
 * condition icon, sea-level and station pressure, humidity, precipitation, wind speed and wind
 * direction arrow. As in the city list, the constructor sorts the caller's list in place by
 * location name with Turkish collation, and that list serves as the first set of visible rows. The
 * filter keeps only rows whose lower-cased name starts with the lower-cased query and swaps that
 * new list in, while the full list stays untouched. getView binds the current visible row into a
 * recycled or newly inflated layout, writing "-" for any number that comes back null.
 */
package app.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.util.ValueUtils;
import app.util.WeatherFormatter;
import tr.com.beldelin.meteoroloji.platform.model.CurrentForecast;
import tr.com.beldelin.meteoroloji.view.util.WeatherViewBinder;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class ConditionListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Holds the full, sorted list, which is the same object the caller passed in.
     */
    private List<CurrentForecast> forecasts;
    /**
     * Holds the rows in view. It is first the full list and later each filter's new list.
     */
    private List<CurrentForecast> visibleForecasts;

    public ConditionListAdapter(Context context, List<CurrentForecast> forecasts) {
        this.context = context;
        this.forecasts = forecasts;

        // The sort reorders the caller's list, so the caller sees name order afterwards.
        sortForecasts();

        visibleForecasts = forecasts;
    }

    private void sortForecasts() {
        // The collator compares names by Turkish alphabet order instead of raw character codes.
        final java.text.Collator coll = java.text.Collator.getInstance(new Locale("tr", "TR"));

        if (!forecasts.isEmpty()) {
            Collections.sort(forecasts, new Comparator<CurrentForecast>() {

                @Override
                public int compare(CurrentForecast lhs, CurrentForecast rhs) {
                    // Entries without a name come first, and two nameless entries compare equal.
                    if (lhs.locationName == null && rhs.locationName == null) {
                        return 0;
                    } else if (lhs.locationName == null) {
                        return -1;
                    } else if (rhs.locationName == null) {
                        return 1;
                    } else {
                        return coll.compare(lhs.locationName, rhs.locationName);
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        return visibleForecasts.size();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter instance, while every instance reads and replaces this
        // adapter's lists.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                ArrayList<CurrentForecast> filt = new ArrayList<>();

                Locale TURKEY = new Locale("tr", "TR");
                CharSequence search = constraint.toString().toLowerCase(TURKEY);
                // Matching always starts from the full list, so shortening the query restores rows
                // dropped by a longer one.
                for (int i = 0; i < forecasts.size(); i++) {
                    String locationName = forecasts.get(i).locationName;
                    // Names that are null are skipped; an empty query keeps every named row.
                    if (locationName != null && locationName.toLowerCase(TURKEY).startsWith(search.toString()))
                        filt.add(forecasts.get(i));
                }
                result.count = filt.size();
                result.values = filt;

                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered list replaces the visible rows before the list view is told to
                // redraw.
                visibleForecasts = (List<CurrentForecast>) results
                        .values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is locationId, which stays tied to the location even after filtering shifts
        // positions.
        return visibleForecasts.get(position).locationId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CurrentForecast current = visibleForecasts.get(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.weather_condition_list_item, parent, false);
        }

        TextView tempTextView = (TextView) convertView.findViewById(R.id.temperature);
        // WeatherViewBinder fills the temperature text from the raw temperature value.
        WeatherViewBinder.setFeelsLikeText(context, tempTextView, current.temperature);

        // Show icon if available.
        ImageView iconView = (ImageView) convertView.findViewById(R.id.condition_icon);
        // The binder receives the condition together with the location's coordinates and forecast
        // time.
        WeatherViewBinder.loadWeatherIcon(context, iconView, current.condition, current.latitude, current.longitude, current.time);

        // Show sea pressure if available.
        TextView seaPressureTextView = (TextView) convertView.findViewById(R.id.sea_pressure);
        // Each number goes through ValueUtils.parseDoubleOrNull. A non-null result is shown with
        // Double's default text, so 1013 appears as "1013.0".
        Double seaPressure = ValueUtils.parseDoubleOrNull(current.sea_pressure);
        if (seaPressure != null) {
            seaPressureTextView.setText("" + seaPressure);
        } else {
            seaPressureTextView.setText("-");
        }

        // Show pressure if available.
        TextView pressureTextView = (TextView) convertView.findViewById(R.id.pressure);
        Double pressure = ValueUtils.parseDoubleOrNull(current.pressure);
        if (pressure != null) {
            pressureTextView.setText("" + pressure);
        } else {
            pressureTextView.setText("-");
        }

        // Show humidity if available.
        TextView humidityTextView = (TextView) convertView.findViewById(R.id.humidity);
        Double humidity = ValueUtils.parseDoubleOrNull(current.humidity);
        if (humidity != null) {
            humidityTextView.setText("" + humidity);
        } else {
            humidityTextView.setText("-");
        }

        // Show precipitation if available.
        TextView precipitagtionTextView = (TextView) convertView.findViewById(R.id.precipitation);
        // Precipitation reads the rain field of the forecast.
        Double precipitagtion = ValueUtils.parseDoubleOrNull(current.rain);
        if (precipitagtion != null) {
            precipitagtionTextView.setText("" + precipitagtion);
        } else {
            precipitagtionTextView.setText("-");
        }

        // Show wind speed if available.
        TextView windSpeedTextView = (TextView) convertView.findViewById(R.id.wind_speed);
        Double windSpeed = ValueUtils.parseDoubleOrNull(current.windSpeed);
        if (windSpeed != null) {
            // Wind speed alone is formatted through WeatherFormatter rather than shown as the raw
            // Double text.
            windSpeedTextView.setText("" + WeatherFormatter.formatWindSpeedValue(context, windSpeed));
        } else {
            windSpeedTextView.setText("-");
        }

        // Show wind direction arrow if available.
        ImageView windDirectionView = (ImageView) convertView.findViewById(R.id.wind_direction);
        // The arrow view is set from windDirection on every bind, so a recycled row does not keep
        // the old arrow.
        WeatherViewBinder.setWindDirection(context, windDirectionView, current.windDirection);

        return convertView;
    }
}
