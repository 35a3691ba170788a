/*
 * Lists location search results, showing "county, " and then the city on each row. The rows read
 * from the adapter's own list rather than ArrayAdapter's storage, so getItem and getCount are
 * overridden to read that list.
 */
package app.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Arama sonuçlarını için ListAdapter
 */
public class SearchResultAdapter extends ArrayAdapter<WeatherLocation> {

    private final Context context;
    private final int layoutResId;
    private List<WeatherLocation> locations;

    public SearchResultAdapter(Context context, int layoutResId, ArrayList<WeatherLocation> locations) {
        // No objects are passed to the parent, so its internal list stays empty, and only the
        // overridden methods see the locations.
        super(context, layoutResId);
        this.context = context;
        this.layoutResId = layoutResId;
        this.locations = locations;
    }

    @Override
    public WeatherLocation getItem(int position) {
        // This reads the stored list directly; getCount returns 0 for a null list, so no row asks
        // for it.
        return this.locations.get(position);
    }

    @Override
    public int getCount() {
        return (this.locations == null) ? 0 : this.locations.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = view;
        // Any exception while filling the row is printed, and the view is returned as it stands:
        // partly filled, or null if inflation failed.
        try {
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(layoutResId, viewGroup, false);
            }

            WeatherLocation location = this.getItem(i);

            TextView countyNameView = (TextView) rowView.findViewById(R.id.search_item_county_name);
            TextView cityNameView = (TextView) rowView.findViewById(R.id.search_item_city_name);

            // Both branches set text so a recycled row never keeps the previous result's names.
            if (location.ilce != null && !location.ilce.equals("")) {
                countyNameView.setText(location.ilce + ", ");
            } else {
                countyNameView.setText("");
            }

            if (location.il != null && !location.il.equals("")) {
                cityNameView.setText(location.il);
            } else {
                cityNameView.setText("");
            }

            return rowView;

        } catch (Exception e) {
            e.printStackTrace();
            return rowView;
        }
    }
}
