/*
 * Lists Bolge regions by display name, one text row per region, with a divider under every row
 * except the last.
 */
package app.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.RegionNameFormatter;

import java.util.List;

import tr.com.beldelin.meteoroloji.platform.model.Bolge;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class MarineForecastAdapter extends BaseAdapter {
    private Context context;
    private List<Bolge> regions;
    private int layoutResId;

    public MarineForecastAdapter(Context context, List<Bolge> regions) {
        this.context = context;
        this.layoutResId = R.layout.marine_forecast_item;
        this.regions = regions;
    }

    @Override
    public int getCount() {
        // The count follows the list passed in, so regions must not be null.
        return regions.size();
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
        View view = convertView;
        TextView textView;
        View divider;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId,
                    parent, false);
        }

        textView = (TextView) view.findViewById(R.id.marine_forecast_item_text);
        divider = view.findViewById(R.id.marine_forecast_item_divider);

        // The text comes from RegionNameFormatter rather than directly from a field of the Bolge.
        textView.setText(RegionNameFormatter.getRegionDisplayName(regions.get(position)));

        // Visibility is set on every bind, so a recycled row that was once last does not keep a
        // hidden divider. For five regions, only position 4 hides it.
        if (position == getCount() - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
