/*
 * Shows a legend of icons that cannot be clicked. Each row holds an icon and a description, and
 * both are resolved by resource name at bind time.
 */
package app.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tr.com.beldelin.meteoroloji.platform.model.IconLegendItem;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class IconLegendAdapter extends BaseAdapter {
    private Context context;
    private List<IconLegendItem> legendItems;

    public IconLegendAdapter(Context context, List<IconLegendItem> legendItems) {
        this.context = context;
        this.legendItems = legendItems;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Every row is disabled, so list selection and clicks have no effect on the legend.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return legendItems.size();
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
        IconLegendItem item = legendItems.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.icon_legend_list_item,
                    parent, false);
        }

        TextView descriptionView = (TextView) convertView.findViewById(R.id.description);

        String description;

        // item.text names a string resource in the app's package, and the row reads abbr followed
        // by that string in parentheses. For example, abbr X with a resource reading Y gives X
        // (Y), and a null text shows --.
        if (item.text != null) {
            // get localized version
            int didx = context.getResources().getIdentifier(item.text, "string",
                    context.getPackageName());
            description = item.abbr + " (" + context.getString(didx) + ")";
        } else {
            description = "--";
        }
        descriptionView.setText(description);

        ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);

        if (item.icon != null) {
            // item.icon names a drawable resource in the app's package.
            int resourceId = context.getResources().getIdentifier(item.icon, "drawable",
                    context.getPackageName());
            iconView.setImageResource(resourceId);
        } else {
            // Resource id 0 clears the image, so a recycled row does not keep a previous icon.
            iconView.setImageResource(0);
        }

        return convertView;
    }
}
