/*
 * Builds side-menu rows from parallel lists of icons, texts and ids that share one index. The row
 * at alertPosition swaps to the active alert icon when DataManager reports a new notification, and
 * an alertPosition of -1 turns that off.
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

import tr.com.beldelin.meteoroloji.platform.data.DataManager;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class LeftMenuListAdapter extends BaseAdapter {

    private Context context;
    private List<String> texts;
    private List<Integer> imageResources;
    private List<Integer> ids;
    private int layoutResourceId;
    private int alertPosition;

    public LeftMenuListAdapter(Context context, List<Integer> imageResources, List<String> texts, List<Integer> ids, int alertPosition) {

        this.context = context;
        this.layoutResourceId = R.layout.left_menu_item;
        this.texts = texts;
        this.imageResources = imageResources;
        this.ids = ids;
        this.alertPosition = alertPosition;
    }

    @Override
    public int getCount() {
        // The row count comes from texts alone, so imageResources needs at least as many entries.
        return texts == null ? 0 : texts.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    /**
     * Gives the caller's id for a row, or -1 when ids is null or too short, for example position 5
     * with four ids.
     */
    public long getId(int i) {
        if (this.ids != null && this.ids.size() > i) {
            return this.ids.get(i);
        }

        return -1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, viewGroup, false);
        }

        ImageView imageView = row.findViewById(R.id.left_menu_item_image);
        TextView textView = row.findViewById(R.id.left_menu_item_text);

        // Set on every call before the alert check, so a recycled row never keeps the active alert
        // icon from another position.
        imageView.setBackgroundResource(imageResources.get(position));
        textView.setText(texts.get(position));

        // A DataManager is created on each call for the alert row only; other rows skip it.
        if (alertPosition != -1 && position == alertPosition && new DataManager(context).notificationNewReceived()) {
            imageView.setBackgroundResource(R.drawable.meteorological_alerts_active);
        }

        return row;
    }
}
