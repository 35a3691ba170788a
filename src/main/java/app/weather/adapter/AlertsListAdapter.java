/*
 * Binds a list of Alarm objects to rows that each show an icon and a title, reusing recycled row
 * views.
 */
package app.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.util.WeatherIcons;

import java.util.List;

import tr.com.beldelin.meteoroloji.platform.model.Alarm;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class AlertsListAdapter extends BaseAdapter {
    private Context context;
    private List<Alarm> alarms;
    private int layoutResId;

    public AlertsListAdapter(Context context, List<Alarm> alarms) {
        this.context = context;
        this.layoutResId = R.layout.alerts_item;
        this.alarms = alarms;
    }

    @Override
    public int getCount() {
        // The count follows the list passed in, which is held by reference and not copied, so
        // alarms must not be null.
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they carry no identity across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ImageView alertIcon;
        int iconResId;

        // A row is inflated only when no recycled view is given, and both views are set on every
        // call, so a recycled row does not keep stale content.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId,
                    parent, false);
        }

        // Set alert icon
        alertIcon = (ImageView) view.findViewById(R.id.alert_icon);
        // WeatherIcons chooses the icon resource from the alarm's hadiseCinsi value, and it is set
        // as a drawable without a theme.
        iconResId = WeatherIcons.getAlertIcon(alarms.get(position).hadiseCinsi);
        alertIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), iconResId, null));

        TextView textView = (TextView) view.findViewById(R.id.alert_item_text);
        textView.setText(alarms.get(position).baslik);

        return view;
    }
}
