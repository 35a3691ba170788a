/*
 * Lists saved locations with a name, a value and a condition icon, in one of three modes chosen at
 * construction: snow depth, sea temperature or plain temperature. In the snow and sea modes the
 * constructor sorts the given list in place, so the caller's list order changes too. getView reads
 * from that list by position, resets every field of the reused row and then fills it. The value
 * column is formatted per mode, and temperatures are converted through the user's unit preference.
 */
package tr.com.beldelin.meteoroloji.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;

import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;
import tr.com.beldelin.meteoroloji.util.ConversionUtil;
import tr.com.beldelin.meteoroloji.util.DateTimeUtil;
import tr.com.beldelin.meteoroloji.util.MeteoUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class RightMenuSavedLocationsAdapter extends BaseAdapter {
    private Context context;
    private WeatherLocationList locationList;
    /**
     * Mode flags; when both are set, snow takes precedence in both the sort and the value
     * formatting.
     */
    private boolean isSnow, isSeaTemperatures;

    public RightMenuSavedLocationsAdapter(Context context, WeatherLocationList locationList, boolean isSnow, boolean isSeaTemperatures) {
        this.context = context;
        this.locationList = locationList;
        this.isSnow = isSnow;
        this.isSeaTemperatures = isSeaTemperatures;

        if (isSnow) {
            // deepest snow first
            Collections.sort(locationList, new Comparator<WeatherLocation>() {
                @Override
                public int compare(WeatherLocation weatherLocation, WeatherLocation t1) {
                    // Snow depth is carried in sicaklik. A value that is not an integer string
                    // throws NumberFormatException here. Null or empty values sort last.
                    boolean missing1 = weatherLocation.sicaklik == null || weatherLocation.sicaklik.equals("");
                    boolean missing2 = t1.sicaklik == null || t1.sicaklik.equals("");
                    if (missing1 || missing2) {
                        // Example: depths "40", "12" and "" sort as 40, 12, then the empty one;
                        // two missing values compare equal.
                        return missing1 == missing2 ? 0 : (missing1 ? 1 : -1);
                    }
                    Integer depth1 = Integer.parseInt(weatherLocation.sicaklik);
                    Integer depth2 = Integer.parseInt(t1.sicaklik);
                    // Comparing depth2 to depth1 reverses the natural order, so the largest depth
                    // comes first.
                    return depth2.compareTo(depth1);
                }
            });
        } else if (isSeaTemperatures) {
            // Sea mode sorts alphabetically by city name and falls back to the county name when
            // the city is null. String.compareTo orders by character code, not by locale
            // collation.
            Collections.sort(locationList, new Comparator<WeatherLocation>() {
                @Override
                public int compare(WeatherLocation weatherLocation, WeatherLocation t1) {
                    String iName1 = weatherLocation.il == null ? weatherLocation.ilce : weatherLocation.il;
                    String iName2 = t1.il == null ? t1.ilce : t1.il;

                    return iName1.compareTo(iName2);
                }
            });
        }
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return locationList == null ? 0 : locationList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.right_menu_saved_location_item, parent, false);
        }

        WeatherLocation location = locationList.get(position);

        LinearLayout namesParent = (LinearLayout) convertView.findViewById(R.id.name_parent);
        TextView locationCountyName = (TextView) convertView.findViewById(R.id.location_item_county_name);
        TextView locationCityName = (TextView) convertView.findViewById(R.id.location_item_city_name);
        TextView locationTemperature = (TextView) convertView.findViewById(R.id.location_item_temperature);
        ImageView locationImage = (ImageView) convertView.findViewById(R.id.location_item_image);

        // Every field is reset before filling because a reused row still carries the previous
        // location's text and icon.
        locationCountyName.setText("");
        locationCityName.setText("");
        locationTemperature.setText("-");
        locationImage.setImageBitmap(null);

        // set county name
        if (location.ilce != null && !location.ilce.equals("")) {
            locationCountyName.setText(location.ilce + ", ");
        }

        // set city name
        if (location.il != null && !location.il.equals("")) {
            locationCityName.setText(location.il);
        }

        // set temperature
        if (location.sicaklik != null && !location.sicaklik.equals("") && !location.sicaklik.equals("-9999")) {
            if (isSnow) {
                // Snow depth is parsed as an integer and shown in centimetres; for example, "35"
                // shows as "35 cm".
                Integer snowHeight = Integer.parseInt(location.sicaklik);
                locationTemperature.setText(snowHeight + " cm");
                // Snow rows hide the icon, shrink the city text to 10 sp and give the name column
                // a weight of 0.85 so it takes up the freed space.
                locationImage.setVisibility(View.GONE);
                locationCityName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                LinearLayout.LayoutParams nameParentParams = (LinearLayout.LayoutParams) namesParent.getLayoutParams();
                nameParentParams.weight = 0.85f;
                namesParent.setLayoutParams(nameParentParams);
            } else if (isSeaTemperatures) {
                Double temperature = Double.parseDouble(location.sicaklik);
                // Sea temperatures go through the rounding conversion and show the preferred unit
                // text after the degree sign, while the plain branch shows only the degree sign.
                locationTemperature.setText(ConversionUtil.getRoundedTemperatureAccordintToPreference(context, temperature) + " °" + ConversionUtil.getTemperatureUnitAccordingToPreference(context));
            } else {
                Double temperature = Double.parseDouble(location.sicaklik);
                locationTemperature.setText(ConversionUtil.getTemperatureAccordingToPreference(context, temperature) + "°");
            }
        }

        // set image
        if (location.hadiseKodu != null && !location.hadiseKodu.equals("") && !location.hadiseKodu.equals("-9999"))
            locationImage.setImageResource(MeteoUtil.conditionCodeToImage(context, location.hadiseKodu, false, DateTimeUtil.isNight(context, location.enlem, location.boylam)));

        return convertView;
    }
}
