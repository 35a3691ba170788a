/*
 * Shows the saved locations, each row with a county and city name, a value text and a condition
 * icon. The constructor may reorder the given list in place. With sortByTemperature it sorts by
 * sicaklik, highest first; with sortByProvince it sorts by il, falling back to ilce; with neither
 * it leaves the order unchanged. The same flags also pick the row format in getView. Temperature
 * mode shows a rounded value with " cm", hides the icon and shrinks the name. Province mode shows
 * a formatted temperature without an icon. The default shows a comma-formatted temperature with
 * the icon.
 */
package app.weather.adapter;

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

import app.util.DateTimeUtils;
import app.util.WeatherFormatter;
import app.util.WeatherIcons;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class SavedLocationAdapter extends BaseAdapter {
    private Context context;
    private WeatherLocationList locations;
    private boolean sortByProvince;
    private boolean sortByTemperature;
    /**
     * Taken from the first inflated row and restored on every bind, because temperature mode
     * shrinks recycled rows to 10sp.
     */
    private float defaultCityTextSize;

    public SavedLocationAdapter(Context context, WeatherLocationList locations, boolean sortByTemperature, boolean sortByProvince) {
        this.context = context;
        this.locations = locations;
        this.sortByTemperature = sortByTemperature;
        this.sortByProvince = sortByProvince;

        // If both flags are true, sortByTemperature wins.
        Comparator<WeatherLocation> comparator = null;
        if (sortByTemperature) {
            comparator = new Comparator<WeatherLocation>() {

                @Override
                public int compare(WeatherLocation c1, WeatherLocation c2) {
                    // Values are compared as decimals, and null or empty values land last. "-9999"
                    // is not skipped and lands last. Order is descending, e.g. 12, 5, -3.
                    return Double.compare(temperatureSortValue(c2.sicaklik), temperatureSortValue(c1.sicaklik));
                }
            };
        } else if (sortByProvince) {
            comparator = new Comparator<WeatherLocation>() {

                @Override
                public int compare(WeatherLocation c1, WeatherLocation c2) {
                    // A null il falls back to ilce, and String.compareTo orders by character code,
                    // not by locale rules.
                    String il1 = (c1.il != null) ? c1.il : c1.ilce;
                    String il2 = (c2.il != null) ? c2.il : c2.ilce;
                    return il1.compareTo(il2);
                }
            };
        } else {
            // Returning here skips the sort, so the list keeps the caller's order.
            return;
        }

        // Collections.sort reorders the passed list itself, so the caller also sees the new order.
        Collections.sort(locations, comparator);
    }

    /**
     * Null and empty values map to negative infinity, so the descending sort puts them last. Any
     * other text must parse as a number, or parseDouble throws NumberFormatException.
     */
    private static double temperatureSortValue(String sicaklik) {
        if (sicaklik == null || sicaklik.equals("")) {
            return Double.NEGATIVE_INFINITY;
        }
        return Double.parseDouble(sicaklik);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return (locations == null) ? 0 : locations.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.right_menu_saved_location_item, viewGroup, false);
            // Zero means no size has been captured yet.
            if (defaultCityTextSize == 0) {
                defaultCityTextSize = ((TextView) view.findViewById(R.id.location_item_city_name)).getTextSize();
            }
        }

        WeatherLocation currObj = locations.get(i);

        LinearLayout nameParent = (LinearLayout) view.findViewById(R.id.name_parent);
        TextView countyNameView = (TextView) view.findViewById(R.id.location_item_county_name);
        TextView cityNameView = (TextView) view.findViewById(R.id.location_item_city_name);
        TextView temperatureView = (TextView) view.findViewById(R.id.location_item_temperature);
        ImageView imageView = (ImageView) view.findViewById(R.id.location_item_image);

        // Every row view is reset because a recycled view keeps the previous row's text, icon,
        // visibility and text size.
        countyNameView.setText("");
        cityNameView.setText("");
        temperatureView.setText("-");
        imageView.setImageBitmap(null);
        imageView.setVisibility(View.VISIBLE);
        if (defaultCityTextSize > 0) {
            cityNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultCityTextSize);
        }

        if (currObj.ilce != null && !currObj.ilce.equals("")) {
            countyNameView.setText(currObj.ilce + ", ");
        }
        if (currObj.il != null && !currObj.il.equals("")) {
            cityNameView.setText(currObj.il);
        }
        // "-9999" is treated as no value here, so the text stays "-".
        if (currObj.sicaklik != null && !currObj.sicaklik.equals("") && !currObj.sicaklik.equals("-9999")) {
            if (sortByTemperature) {
                // The value is shown rounded to a whole number with " cm", e.g. "12" gives "12 cm".
                // The icon is hidden and the name shrunk to 10sp.
                temperatureView.setText(Math.round(Double.parseDouble(currObj.sicaklik)) + " cm");
                imageView.setVisibility(View.GONE);
                cityNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            } else if (sortByProvince) {
                Double temperature = Double.parseDouble(currObj.sicaklik);
                // Province mode puts a space before the degree sign; the default mode uses comma
                // formatting and no space.
                temperatureView.setText(WeatherFormatter.formatTemperature(context, temperature) + " °" + WeatherFormatter.getTemperatureUnit(context));
                imageView.setVisibility(View.GONE);
            } else {
                Double temperature = Double.parseDouble(currObj.sicaklik);
                temperatureView.setText(WeatherFormatter.formatTemperatureWithComma(context, temperature) + "°" + WeatherFormatter.getTemperatureUnit(context));
            }
        }
        // The icon comes from the condition code, with a night flag from the location's
        // coordinates. An empty code or "-9999" leaves the cleared image.
        if (currObj.hadiseKodu != null && !currObj.hadiseKodu.equals("") && !currObj.hadiseKodu.equals("-9999")) {
            int imageResId = WeatherIcons.getConditionDrawable(context, currObj.hadiseKodu, false, DateTimeUtils.isNightNow(context, currObj.enlem, currObj.boylam));
            imageView.setImageResource(imageResId);
        }

        return view;
    }
}
