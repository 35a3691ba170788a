/*
 * Lists alert locations sorted with tr-TR collation. Each row shows the district, or the city when
 * there is no district, followed by condition icons grouped by the keys 3, 2 and 1 of the
 * location's weather map. Sorting happens once in the constructor and reorders the caller's list
 * in place, since the list is held by reference.
 */
package app.weather.adapter;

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
import java.util.Set;

import tr.com.beldelin.meteoroloji.platform.model.MeteoAlertLocation;
import tr.com.beldelin.meteoroloji.view.util.AlertMapHelper;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class LocationListAdapter extends BaseAdapter {
    private Context context;
    private List<MeteoAlertLocation> locations;

    public LocationListAdapter(Context context, List<MeteoAlertLocation> locations) {
        this.context = context;
        this.locations = locations;
        sortLocations();
    }

    private void sortLocations() {
        // A Collator for the tr-TR locale orders names by that language's alphabet rules rather
        // than by raw character codes.
        Locale tr = new Locale("tr", "TR");
        final Collator collator = Collator.getInstance(tr);
        // An empty list is left as it is, and later changes to the list are not re-sorted.
        if (!locations.isEmpty()) {
            Collections.sort(locations, new Comparator<MeteoAlertLocation>() {
                @Override
                public int compare(MeteoAlertLocation alert1, MeteoAlertLocation alert2) {
                    // Each row is ordered by the text it shows: its district, or its city when no
                    // district is set.
                    String key1 = (alert1.district == null) ? alert1.city : alert1.district;
                    String key2 = (alert2.district == null) ? alert2.city : alert2.district;
                    return collator.compare(key1, key2);
                }
            });
        }

    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the location itself, in the sorted order the rows show.
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeteoAlertLocation location = locations.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.alerts_map_list_item, parent, false);
        }

        TextView locationTextView = (TextView)convertView.findViewById(R.id.alert_map_location_text);
        // The shown text uses the same district-or-city rule as the sort, so rows appear in the
        // order of their visible names.
        String locationText = (location.district == null) ? location.city : location.district;
        locationTextView.setText(locationText);

        // Create weather condition icons for this item
        LinearLayout conditionParent = (LinearLayout) convertView.findViewById(R.id.condition_container);
        // Old icons are cleared first, because a recycled row would otherwise keep a previous
        // location's icons and add to them.
        conditionParent.removeAllViews();
        // Groups are added in key order 3, 2, 1, so icons of key 3 come first. Each icon is
        // created with its group key, and a missing key adds nothing.
        if (location.weather.containsKey(3)) {
            Set<String> conditions = location.weather.get(3);
            for (String s : conditions) {
                conditionParent.addView(AlertMapHelper.createConditionIcon(context, s, 3));
            }
        }
        if (location.weather.containsKey(2)) {
            Set<String> conditions = location.weather.get(2);
            for (String s : conditions) {
                conditionParent.addView(AlertMapHelper.createConditionIcon(context, s, 2));
            }
        }
        if (location.weather.containsKey(1)) {
            Set<String> conditions = location.weather.get(1);
            for (String s : conditions) {
                conditionParent.addView(AlertMapHelper.createConditionIcon(context, s, 1));
            }
        }
        return convertView;
    }


}
