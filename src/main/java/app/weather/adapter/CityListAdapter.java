/*
 * Supplies a list view with city rows that show each location's name and forecast time. The
 * constructor sorts the caller's list in place by location name, using Turkish collation, and then
 * uses that same list as the visible rows. The filter builds a new list of prefix matches from the
 * full sorted list and swaps it in as the visible rows. getCount, getItemId and getView then read
 * that replacement. Filtering never changes the full list, so an empty query brings back every row
 * whose name is non-null.
 */
package app.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.DateTimeUtils;
import app.util.ValueUtils;
import tr.com.beldelin.meteoroloji.platform.model.CurrentForecast;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class CityListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Holds the full list, which is the same object the caller passed. Sorting reorders the
     * caller's list as well.
     */
    private List<CurrentForecast> forecasts;
    /**
     * Holds the rows currently shown. It starts as the same object as forecasts and is replaced by
     * each filter result.
     */
    private List<CurrentForecast> visibleForecasts;

    public CityListAdapter(Context context, List<CurrentForecast> forecasts) {
        this.context = context;
        this.forecasts = forecasts;

        // Sorting runs before any row is shown, so positions, ids and views all follow name order.
        sortForecasts();

        visibleForecasts = forecasts;
    }

    private void sortForecasts() {
        // The Turkish collator orders names by Turkish alphabet rules rather than by raw character
        // codes.
        final java.text.Collator coll = java.text.Collator.getInstance(new Locale("tr", "TR"));

        if (!forecasts.isEmpty()) {
            Collections.sort(forecasts, new Comparator<CurrentForecast>() {

                @Override
                public int compare(CurrentForecast lhs, CurrentForecast rhs) {
                    // Null names sort ahead of all others. For example, [null, "İzmir", "Adana"]
                    // becomes [null, "Adana", "İzmir"].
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
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                ArrayList<CurrentForecast> filt = new ArrayList<>();

                Locale TURKEY = new Locale("tr", "TR");
                // Lower-casing with the Turkish locale turns "I" into "ı" and "İ" into "i", the
                // same way the names are lowered below. For example, the query "IĞ" becomes "ığ"
                // and matches "Iğdır".
                CharSequence search = constraint.toString().toLowerCase(TURKEY);
                // The scan always runs over the full list, not the visible one, so widening a
                // query can bring rows back; matches keep their sorted order.
                for (int i = 0; i < forecasts.size(); i++) {
                    String locationName = forecasts.get(i).locationName;
                    // This is a prefix test only, so "iz" matches "İzmir" but "mir" does not. Rows
                    // with null names are never kept.
                    if (locationName != null && locationName.toLowerCase(TURKEY).startsWith(search.toString()))
                        filt.add(forecasts.get(i));
                }
                result.count = filt.size();
                result.values = filt;

                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android's Filter calls this on the UI thread after filtering, so the list swap
                // and the refresh happen together there.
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
        // Ids come from locationId rather than position, so a row keeps its id when filtering
        // moves it.
        return visibleForecasts.get(position).locationId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CurrentForecast current = visibleForecasts.get(position);

        // A recycled row is reused as it is; only a missing one is inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.weather_condition_list_item_city, parent, false);
        }

        TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
        // A null name shows "-" so the text never stays stale from a recycled row.
        String name = ValueUtils.toStringOrNull(current.locationName);
        if (name != null) {
            nameTextView.setText(name);
        } else {
            nameTextView.setText("-");
        }

        // Show forecast time if available.
        TextView dateTextView = (TextView) convertView.findViewById(R.id.date);
        // Each text view is set on both branches, so a recycled row never keeps the previous row's
        // values.
        Date forecastDate = current.time;
        if (forecastDate != null) {
            dateTextView.setText(DateTimeUtils.formatDateTimeDashed(context, forecastDate));
        } else {
            dateTextView.setText("-");
        }

        return convertView;
    }
}
