/*
 * Supplies one settings row showing whether background location permission was granted, as a
 * switch that mirrors a flag fixed at construction. Clicking the switch opens the system app
 * details screen for this package instead of changing anything here. The switch's checked state is
 * forced back to the flag on every change, so the row is effectively read-only. There is no
 * setter, so showing a different state needs a new adapter built with a fresh flag.
 */
package app.weather.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import tr.gov.privaria.meteorolojihavadurumu.R;

/*
Settings - Notifications menu adapter
 */

public class NotificationSettingsAdapter2 extends BaseAdapter {
    private Context context;
    private int layoutRes;
    /**
     * Captured once in the constructor and never updated, so the switch reflects the state at
     * construction time.
     */
    private boolean permissionGranted;

    public NotificationSettingsAdapter2(Context context, boolean permissionGranted) {
        this.context = context;
        layoutRes = R.layout.settings_notifications_item;
        this.permissionGranted = permissionGranted;
    }

    /**
     * Builds a package URI for this app so the system opens its details page, where permissions
     * can be changed.
     */
    private void openAppSettings(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);

    }

    @Override
    public int getCount() {
        // A single row, so getView is only asked for position 0.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // There is no backing data item; the row is built entirely in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Reuses a recycled row when one is given; child views are looked up again on each bind.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutRes, parent, false);
        }

        TextView notificationTitle = convertView.findViewById(R.id.notifications_item_title);
        Switch notificationSwitch = convertView.findViewById(R.id.notifications_switch_button);
        View divider = convertView.findViewById(R.id.settings_item_divider);
        Spinner dropdown = convertView.findViewById(R.id.notifications_spinner);

        // Configures the permission row: hides the spinner, shows the divider and mirrors the flag
        // on the switch.
        if(position == 0) {
            notificationTitle.setText(context.getResources().getString(R.string.background_location_permission));
            dropdown.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            notificationSwitch.setChecked(permissionGranted);
            // A click is routed to the system settings screen rather than toggling any state here.
            notificationSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAppSettings();
                }
            });
            // Any toggle is reverted to permissionGranted, so the user can never flip the
            // switch here; the value only changes through the settings screen opened by the click
            // listener.
            notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean changedVal) {
                    compoundButton.setChecked(permissionGranted);
                }
            });

        }

        return convertView;
    }

}
