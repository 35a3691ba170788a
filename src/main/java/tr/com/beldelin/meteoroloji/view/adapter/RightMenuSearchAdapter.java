/*
 * Lists location search results as rows of county and city names. It passes no objects to
 * ArrayAdapter and keeps its own list reference instead, with getCount and getItem overridden to
 * read that list.
 */
package tr.com.beldelin.meteoroloji.view.adapter;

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

public class RightMenuSearchAdapter extends ArrayAdapter<WeatherLocation> {

    private final Context mContext;
    private final int mLayoutResourceId;
    private List<WeatherLocation> locations;

    public RightMenuSearchAdapter(Context context, int resource, ArrayList<WeatherLocation> objects) {
        // ArrayAdapter's internal list stays empty; the count and the items come from locations.
        super(context, resource);

        mContext = context;
        mLayoutResourceId = resource;
        locations = objects;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        if (locations == null) {
            return 0;
        }
        return locations.size();
    }

    @Override
    public WeatherLocation getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while building the row is printed, and the view is returned in whatever
        // state it reached.
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(mLayoutResourceId, parent, false);
            }

            WeatherLocation location = getItem(position);
            TextView locationCountyName = (TextView) convertView.findViewById(R.id.search_item_county_name);
            TextView locationCityName = (TextView) convertView.findViewById(R.id.search_item_city_name);

            // set county name
            if (location.ilce != null && !location.ilce.equals("")) {
                // Each name is either set or cleared, so a reused row never keeps the text of a
                // previous result.
                locationCountyName.setText(location.ilce + ", ");
            } else {
                locationCountyName.setText("");
            }

            // set city name
            if (location.il != null && !location.il.equals("")) {
                locationCityName.setText(location.il);
            } else {
                locationCityName.setText("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
