/*
 * Shows a legend of icons with descriptions that cannot be clicked. Each item names its string and
 * drawable by resource name, and both are looked up at runtime in the app's package. Recycled rows
 * are fully reset on each call.
 */
package tr.com.beldelin.meteoroloji.view.adapter;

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

public class InfoLegendItemAdapter extends BaseAdapter {

    private List<IconLegendItem> legendItems;
    private Context context;

    public InfoLegendItemAdapter(Context context, List<IconLegendItem> legendItems) {
        this.context = context;
        this.legendItems = legendItems;
    }

    @Override
    public int getCount() {
        return legendItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so no item object can be obtained through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled returning false, this means no row can be selected or clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconLegendItem legendItem = legendItems.get(position);
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.icon_legend_list_item, parent, false);
        }

        TextView title = view.findViewById(R.id.description);
        if (legendItem.text != null) {
            // getIdentifier turns the name into a string resource id at runtime; a null text shows
            // "--".
            title.setText(context.getResources().getIdentifier(legendItem.text, "string", context.getPackageName()));
        } else {
            title.setText("--");
        }

        ImageView iconImage = view.findViewById(R.id.icon);

        if (legendItem.icon != null) {
            iconImage.setImageResource(context.getResources().getIdentifier(legendItem.icon, "drawable", context.getPackageName()));
        } else {
            // Resource 0 clears the image, so a recycled row does not keep its last icon.
            iconImage.setImageResource(0);
        }

        return view;
    }
}
