/*
 * Lists places with active weather alerts, titled by district or, when there is no district, by
 * city. The constructor sorts the given list in place by that title with Turkish collation, so the
 * caller's list is reordered too and positions follow the sorted order. Each row shows one icon
 * per alert activity, grouped by level from 3 down to 1.
 */
package tr.com.beldelin.meteoroloji.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import tr.com.beldelin.meteoroloji.platform.model.MeteoAlertLocation;
import tr.com.beldelin.meteoroloji.view.util.AlertMapUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class AlertsMapListAdapter extends BaseAdapter {

    private List<MeteoAlertLocation> locations;
    private Context context;

    public AlertsMapListAdapter(Context context, List<MeteoAlertLocation> locations) {
        this.context = context;
        this.locations = locations;
        // Sorting has to happen before any getView call, since positions index the sorted list.
        sortList();
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeteoAlertLocation location = locations.get(position);
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.alerts_map_list_item, parent, false);
        }

        TextView title = view.findViewById(R.id.alert_map_location_text);
        // Same title rule the comparator uses, so the rows appear in alphabetical order of what is
        // shown.
        title.setText(location.district == null ? location.city : location.district);

        LinearLayout conditionContainer = view.findViewById(R.id.condition_container);
        // Recycled rows still hold the previous location's icons, so they are cleared before new
        // ones are added.
        conditionContainer.removeAllViews();

        // Add icons for warning levels (3rd class)
        if (location.weather.containsKey(3)) {
            // Levels are added from 3 down to 1, so the highest level's icons come first in the
            // row, and a missing level adds nothing.
            for (String activity : location.weather.get(3)) {
                conditionContainer.addView(AlertMapUtil.generateIcon(context, activity, 3));
            }
        }

        // Add icons for warning levels (2nd class)
        if (location.weather.containsKey(2)) {
            for (String activity : location.weather.get(2)) {
                conditionContainer.addView(AlertMapUtil.generateIcon(context, activity, 2));
            }
        }

        // Add icons for warning levels (1st class)
        if (location.weather.containsKey(1)) {
            for (String activity : location.weather.get(1)) {
                conditionContainer.addView(AlertMapUtil.generateIcon(context, activity, 1));
            }
        }

        return view;
    }

    private void sortList() {
        // A Turkish-locale Collator orders letters such as ç, ğ, ı, ö, ş and ü by Turkish alphabet
        // rules. It puts "Ödemiş" before "Pazar", while String.compareTo would place it after
        // every name starting with A to Z.
        final Collator collator = Collator.getInstance(new Locale("tr", "TR"));
        if (!locations.isEmpty()) {
            Collections.sort(locations, new Comparator<MeteoAlertLocation>() {
                @Override
                public int compare(MeteoAlertLocation meteoAlertLocation, MeteoAlertLocation t1) {
                    // Locations are compared by the shown title: the district, or the city if there
                    // is none. City must therefore be non-null when district is null.
                    if (meteoAlertLocation.district != null && t1.district != null) {
                        return collator.compare(meteoAlertLocation.district, t1.district);
                    } else {
                        return collator.compare(
                                meteoAlertLocation.district == null ? meteoAlertLocation.city : meteoAlertLocation.district,
                                t1.district == null ? t1.city : t1.district);
                    }
                }
            });
        }

    }
}
