/*
 * Binds alert details to RecyclerView rows. Each row shows an alert number, a header, a
 * description, start and end times and one condition icon per weather type. onBindViewHolder hands
 * the row view to fillDetailView, which fills every field on each call. It substitutes dashes or a
 * no-alert message when a value is null.
 */
package app.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DateTimeUtils;

import java.util.List;

import tr.com.beldelin.meteoroloji.platform.model.MeteoDetail;
import tr.com.beldelin.meteoroloji.view.util.AlertMapHelper;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class MeteoDetailAdapter extends RecyclerView.Adapter<MeteoDetailAdapter.DetailViewHolder> {

    /**
     * Holds only the row view, and fillDetailView looks up the child views on each bind.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        public View rowView;
        public DetailViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
        }
    }

    private final Context context;
    private final List<MeteoDetail> details;

    public MeteoDetailAdapter(Context context, List<MeteoDetail> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        fillDetailView(position, holder.rowView);

    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.alerts_map_detail_list_item, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    /**
     * This method is public and returns the view it was given, so any caller can use it to fill a
     * row, not only onBindViewHolder.
     */
    public View fillDetailView(int position, View convertView) {
        MeteoDetail detail = details.get(position);
        TextView alertNoTextView = (TextView) convertView.findViewById(R.id.alarm_no);
        Integer alertNo = detail.alertNo;
        if (alertNo != null) {
            String alertNoText = String.valueOf(detail.alertNo);
            alertNoTextView.setText(alertNoText);
        } else {
            alertNoTextView.setText("--");
        }

        TextView headerView = (TextView) convertView.findViewById(R.id.alert_map_details_title);
        headerView.setText(detail.header);

        TextView textView = (TextView) convertView.findViewById(R.id.alert_map_details_description);
        String alarmText = detail.text;
        if (alarmText != null) {
            textView.setText(alarmText);
        } else {
            // A null text falls back to the no_alert_for_district string resource.
            textView.setText(R.string.no_alert_for_district);
        }

        TextView startingTimeView = (TextView) convertView.findViewById(R.id.alert_map_details_starting_time);
        TextView startingDateView = (TextView) convertView.findViewById(R.id.alarm_date);
        String startingTime = detail.startDate;
        // One start value feeds two views: the alarm_date view gets DateTimeUtils.formatIsoDate
        // and the starting time view gets formatDateTimeDotted. When the value is absent they show
        // - and -- respectively.
        if (startingTime != null) {
            startingDateView.setText(DateTimeUtils.formatIsoDate(context, startingTime));
            startingTimeView.setText(DateTimeUtils.formatDateTimeDotted(context, detail.startDate));
        } else {
            startingDateView.setText("-");
            startingTimeView.setText("--");
        }


        TextView endingTimeView =  (TextView) convertView.findViewById(R.id.alert_map_details_ending_time);
        String endingTime = detail.endDate;
        if (endingTime != null) {
            // The end uses only the dotted date-time format and shows -- when absent.
            String alertMapsEnd = DateTimeUtils.formatDateTimeDotted(context, detail.endDate);
            endingTimeView.setText(alertMapsEnd);
        } else {
            endingTimeView.setText("--");
        }

        LinearLayout iconParent = (LinearLayout) convertView.findViewById(R.id.alert_details_icon_parent);
        // Clearing first is needed because holders are recycled and would otherwise stack icons
        // from earlier alerts.
        iconParent.removeAllViews(); // Remove any previous children
        for (String weatherType : detail.weather) {
            // Every icon in a row uses the same detail.degree, so the icons differ only by weather
            // type.
            iconParent.addView(AlertMapHelper.createConditionIcon(context, weatherType, detail.degree));
        }

        return convertView;
    }


}
