/*
 * Renders a fixed five-row list from one DenizRapor, with a title and the matching text field of
 * the report on each row. The position alone chooses the field, in the order storm, weather, wind,
 * wave and visibility. Rows alternate between a white background and the marine list color.
 */
package app.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tr.com.beldelin.meteoroloji.platform.model.DenizRapor;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class MarineForecastAdapter2 extends BaseAdapter {
    private int layoutResId;
    private DenizRapor forecast;
    private Context context;

    public MarineForecastAdapter2(Context context, DenizRapor forecast) {
        this.context = context;
        this.layoutResId = R.layout.marine_forecast_details_item;
        this.forecast = forecast;
    }

    @Override
    public int getCount() {
        // There are always five rows, and each position here matches one branch in getView.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built straight from the report fields, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layoutResId, parent, false);
        }

        TextView title = (TextView) rowView.findViewById(R.id.title);
        TextView text = (TextView) rowView.findViewById(R.id.text);

        // Even positions are white and odd ones are tinted, so rows 0, 2 and 4 are white and rows
        // 1 and 3 use the marine color.
        if (position % 2 == 0)
            rowView.setBackgroundColor(ContextCompat.getColor(context,
                    android.R.color.white));
        else
            rowView.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.marine_forecast_list_item));

        String titleStr = "";
        String textStr = "";

        if (position == 0) {
            titleStr = "Fırtına";
            textStr = forecast.firtina;
        } else if (position == 1) {
            titleStr = "Hava";
            textStr = forecast.havaDurumu;
        } else if (position == 2) {
            titleStr = "Rüzgar";
            textStr = forecast.ruzgar;
        } else if (position == 3) {
            titleStr = "Dalga";
            textStr = forecast.deniz;
        } else if (position == 4) {
            titleStr = "Görüş";
            textStr = forecast.gorus;
        } else {
            // Any other position returns the row without setting its text, so a recycled view
            // keeps whatever text it last held.
            return rowView;
        }

        // A null report field passed to setText leaves the text view empty.
        title.setText(titleStr);
        text.setText(textStr);

        return rowView;
    }
}
