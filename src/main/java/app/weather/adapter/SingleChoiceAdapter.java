/*
 * Renders a list of strings with a check mark on one chosen index and a divider between rows. The
 * list is held in a field rather than given to ArrayAdapter, so getCount and getItem are
 * overridden to read it directly. setSelectedIndex moves the check and redraws the rows.
 */
package app.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class SingleChoiceAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final int layoutRes;
    private List<String> items;
    /**
     * Index of the checked row; a value outside 0 to count-1, such as -1, checks no row.
     */
    private int selectedIndex;

    public SingleChoiceAdapter(Context context, int layoutResourceId, List<String> items, int selectedIndex) {
        // The superclass gets no items, since count and item lookups are served from the items
        // field instead.
        super(context, layoutResourceId);
        this.context = context;
        this.layoutRes = layoutResourceId;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // Rebinds the visible rows so the check moves to the new index.
        notifyDataSetChanged();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields an empty adapter.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is logged and swallowed, and the possibly partly bound row
        // is still returned.
        try {
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutRes, parent, false);
            }

            final String item = getItem(position);
            final TextView text = convertView.findViewById(R.id.item_text);
            final ImageView check = convertView.findViewById(R.id.item_check);
            final View divider = convertView.findViewById(R.id.item_divider);

            text.setText(item);

            // hide divider for last item
            if (position == getCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            // set check visibility
            if (position == selectedIndex) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }
}
