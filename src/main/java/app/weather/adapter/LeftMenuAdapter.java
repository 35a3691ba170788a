/*
 * Builds the rows of a side menu from parallel lists of icons, labels and optional ids. It draws a
 * divider between two chosen rows and can mark one active row with a highlight icon.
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

import tr.gov.privaria.meteorolojihavadurumu.R;

public class LeftMenuAdapter extends BaseAdapter {

    private Context context;
    private List<String> labels;
    private List<Integer> icons;
    private List<Integer> ids;
    private int activeIndex;
    private boolean highlightActive;
    private int dividerIndex;

    private int layoutResId;

    public LeftMenuAdapter(Context context, List<Integer> icons, List<String> labels,
                           List<Integer> ids, int activeIndex, int divider, boolean highlightActiveItem) {
        this.context = context;
        this.layoutResId = R.layout.left_menu_item;
        this.labels = labels;
        this.icons = icons;
        this.ids = ids;
        this.activeIndex = activeIndex;
        this.dividerIndex = divider;
        this.highlightActive = highlightActiveItem;
    }

    public long getIdAt(int i) {
        // With ids null or shorter than i+1 the result is -1, so three ids give -1 for index 3.
        if (ids != null && ids.size() > i) {
            return ids.get(i);
        }
        return -1;
    }

    @Override
    public int getCount() {
        // Labels set the row count, so icons must have at least as many entries as labels.
        return labels == null ? 0 : labels.size();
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
        ImageView itemImageView;
        TextView textView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId,
                    parent, false);
        }
        // Extract item columns
        itemImageView = (ImageView) view
                .findViewById(R.id.left_menu_item_image);
        textView = (TextView) view
                .findViewById(R.id.left_menu_item_text);

        // Bind item contents to UI views
        itemImageView.setBackgroundResource(icons.get(position));

        textView.setText(labels.get(position));

        View dividerBottom = view.findViewById(R.id.divider_bottom);
        // With dividerIndex 3, row 3 shows its bottom divider and row 4 its top divider, so the
        // split appears on both sides of the gap. Every other row hides both dividers.
        if (position == dividerIndex) {
            dividerBottom.setVisibility(View.VISIBLE);
        } else {
            dividerBottom.setVisibility(View.GONE);
        }

        View dividerTop = view.findViewById(R.id.divider_top);
        if (position == dividerIndex + 1) {
            dividerTop.setVisibility(View.VISIBLE);
        } else {
            dividerTop.setVisibility(View.GONE);
        }

        // Warnings
        if (activeIndex != -1 && position == activeIndex && highlightActive) {
            // This runs only when activeIndex is not -1, matches this row, and highlightActive is
            // set. Because the normal icon is set just before on every bind, a recycled row that
            // was highlighted gets its normal icon back.
            itemImageView
                    .setBackgroundResource(R.drawable.meteorological_alerts_active);
        }

        return view;
    }
}
