/*
 * Fills a list with the alert details for one place, one row per MeteoDetail: header, alert text
 * or a fallback string, start and end times or "--", and a row of icons. Rows are recycled through
 * convertView, so every field is set again on each call.
 */
package tr.com.beldelin.meteoroloji.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tr.com.beldelin.meteoroloji.platform.model.MeteoDetail;
import tr.com.beldelin.meteoroloji.util.DateTimeUtil;
import tr.com.beldelin.meteoroloji.view.util.AlertMapUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class AlertsMapDetailsAdapter extends BaseAdapter {

    private Context context;
    private List<MeteoDetail> details;

    public AlertsMapDetailsAdapter(Context context, List<MeteoDetail> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MeteoDetail detail = details.get(position);
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.alerts_map_detail_list_item, viewGroup, false);
        }

        TextView header = view.findViewById(R.id.alert_map_details_title);
        header.setText(detail.header);

        TextView description = view.findViewById(R.id.alert_map_details_description);
        // A null text shows the no_alert_for_district string instead.
        if (detail.text != null) {
            description.setText(detail.text);
        } else {
            description.setText(R.string.no_alert_for_district);
        }

        TextView startingTime = view.findViewById(R.id.alert_map_details_starting_time);
        if (detail.startDate != null) {
            // Both times go through the same DateTimeUtil formatter, and a null date shows "--".
            startingTime.setText(DateTimeUtil.getLastUpdateTime(context, detail.startDate));
        } else {
            startingTime.setText("--");
        }

        TextView endingTime = view.findViewById(R.id.alert_map_details_ending_time);
        if (detail.endDate != null) {
            endingTime.setText(DateTimeUtil.getLastUpdateTime(context, detail.endDate));
        } else {
            endingTime.setText("--");
        }

        LinearLayout iconParent = view.findViewById(R.id.alert_details_icon_parent);
        // Clearing first stops a recycled row from keeping the icons of the row it showed before.
        iconParent.removeAllViews();
        // weather must be non-null; it adds one icon per entry, all at the detail's degree.
        for (String icon : detail.weather) {
            iconParent.addView(AlertMapUtil.generateIcon(context, icon, detail.degree));
        }
        return view;
    }
}
