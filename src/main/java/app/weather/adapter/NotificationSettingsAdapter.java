/*
 * Builds a four-row notification settings list. The rows are a link to the system notification
 * settings, a location spinner, an update interval spinner and an ongoing switch. The constructor
 * loads the interval, the ongoing flag and the location labels from AppPreferences. Each user
 * change is written back and then passed to NotificationUtil to refresh the notification or
 * reschedule its alarm. The location spinner index is mapped to and from the stored location
 * value: index 0 is NO_LOCATION, an optional "find my location" entry at index 1 is
 * FIND_MY_LOCATION, and later indexes are saved-location indexes shifted by the entries before
 * them.
 */
package app.weather.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import app.config.AppPreferences;
import app.util.ValueUtils;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;
import tr.com.beldelin.meteoroloji.view.util.NotificationUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.application.MeteorologyApplication;

public class NotificationSettingsAdapter extends BaseAdapter {
    private Context context;
    private int layoutResId;
    private AppPreferences prefs;
    private boolean stickToArea;
    private int intervalIndex;
    private int selectedLocation;

    /**
     * Both label fields are static, so each new instance overwrites them and every instance shows
     * the labels of the one built last.
     */
    private static ArrayList<String> locationLabels; // Display in Notification Location Spinner
    private static String[] intervalLabels; // Display in Notification Interval Spinner
    /**
     * Index i matches intervalLabels[i] and the stored interval index, so a stored 3 means 30
     * minutes.
     */
    public static Integer[] intervalMinutes = { 5, 10, 15, 30, 60 }; // In minutes

    // Special location types use reserved negative numbers
    public static int FIND_MY_LOCATION = -1;
    public static int NO_LOCATION = -2;

    /**
     * When true, the "find my location" label is listed even if that is not the stored choice.
     */
    private boolean includeCurrentLocation;

    public NotificationSettingsAdapter(Context context, boolean includeCurrentLocation) {
        this.context = context;
        this.layoutResId = R.layout.settings_notifications_item;
        this.includeCurrentLocation = includeCurrentLocation;

        prefs = new AppPreferences(this.context);
        // The stored index is used directly as the spinner selection and as the index into
        // intervalMinutes, so it is expected to be 0 to 4.
        intervalIndex = prefs.getNotificationUpdateInterval();
        stickToArea = prefs.getNotificationOngoing();
        // Runs after includeCurrentLocation is set, since the label builder reads that flag.
        locationLabels = buildLocationLabels(this.context);

        intervalLabels = new String[5];
        intervalLabels[0] = context.getString(R.string.period_5_minutes);
        intervalLabels[1] = context.getString(R.string.period_10_minutes);
        intervalLabels[2] = context.getString(R.string.period_15_minutes);
        intervalLabels[3] = context.getString(R.string.period_30_minutes);
        intervalLabels[4] = context.getString(R.string.period_60_minutes);
    }

    private ArrayList<String> buildLocationLabels(Context context) {
        AppPreferences prefs = new AppPreferences(context);

        ArrayList<String> labels = new ArrayList<String>();

        // Index 0 is always the "no location" entry, which the spinner code maps to NO_LOCATION.
        labels.add(context.getString(R.string.push_notification_location_opt3)); // No location

        // The entry is also added when it is the stored choice, so that choice stays visible when
        // includeCurrentLocation is false.
        if (includeCurrentLocation || prefs.getNotificationLocation() == NotificationSettingsAdapter.FIND_MY_LOCATION) {
            labels.add(context.getString(R.string.find_my_location));
        }

        ArrayList<WeatherLocation> locations = prefs.getLocations();
        if (locations != null) {
            for (WeatherLocation location : locations) {
                String label = location.il;
                // A county that yields a value is put before the province as "county, province";
                // otherwise the province name is used alone.
                String county = ValueUtils.toStringOrNull(location.ilce);
                if (county != null) {
                    label = county + ", " + label;
                }
                labels.add(label);
            }
        }

        return labels;
    }

    @Override
    public int getCount() {
        // The four rows are fixed, and each position has its own branch in getView.
        return 4;
    }

    @Override
    public Object getItem(int position) {  //implements the abstract method getItem() of BaseAdapter
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View rowView = view;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layoutResId, viewGroup, false);
        }

        FrameLayout layout = (FrameLayout) rowView.findViewById(R.id.notifications_layout);
        TextView title = (TextView) rowView.findViewById(R.id.notifications_item_title);
        Switch enableButton = (Switch) rowView.findViewById(R.id.notifications_switch_button);
        Spinner selectSpinner = (Spinner) rowView.findViewById(R.id.notifications_spinner);
        View settings_item_divider = rowView.findViewById(R.id.settings_item_divider);

        if (position == 0) {
            title.setText(context.getResources().getString(R.string.push_notifications));
            selectSpinner.setVisibility(View.GONE);
            enableButton.setVisibility(View.GONE);
            settings_item_divider.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();

                    // Above Android 7.1, the standard package extra is used. From 5.0 through 7.1,
                    // the same action takes the "app_package" and "app_uid" extras instead. Older
                    // versions open the app details page instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        // Android 8.0 Oreo and above
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // From Android Lollipop to Android Nougat
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra("app_package", context.getPackageName());
                        intent.putExtra("app_uid", context.getApplicationInfo().uid);
                    } else {
                        // API level lower than 21
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                    }
                    context.startActivity(intent);
                }
            });
        }
        else if (position == 1) {
            title.setText(context.getResources().getString(R.string.push_notification_location));
            enableButton.setVisibility(View.GONE);
            settings_item_divider.setVisibility(View.GONE);
            selectSpinner.setVisibility(View.VISIBLE);
            // Final so the selection listener below can capture it.
            final boolean extraOption;

            ArrayAdapter<String> locationLabelsAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, locationLabels);
            locationLabelsAdapter.setDropDownViewResource(R.layout.spinner_drop_down);

            selectSpinner.setAdapter(locationLabelsAdapter);

            // Labels hold one fixed entry plus the saved locations, and one more when current
            // location is listed; a difference of 2 means that entry is present.
            // prefs.getLocations() must be the same size as when the labels were built; null counts
            // as empty.
            WeatherLocationList savedLocations = prefs.getLocations();
            // For example, with 3 saved locations and 5 labels the difference is 2, so the extra
            // entry is present; with 4 labels it is not.
            extraOption = (locationLabels.size() - (savedLocations == null ? 0 : savedLocations.size()) == 2);
            // Stored value to spinner index: with the extra entry, saved index 0 becomes 2;
            // without it, 0 becomes 1.
            int spinnerItemId = prefs.getNotificationLocation();
            if (spinnerItemId == NotificationSettingsAdapter.NO_LOCATION) {
                spinnerItemId = 0;
            } else if (spinnerItemId == NotificationSettingsAdapter.FIND_MY_LOCATION) {
                spinnerItemId = 1;
            } else if (extraOption) {
                spinnerItemId += 2;
            } else {
                spinnerItemId += 1;
            }

            // It should stay below locationLabels.size()
            selectSpinner.setSelection(spinnerItemId >= locationLabels.size() ? locationLabels.size()-1 : spinnerItemId);
            selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // This reverses the mapping above. Position 0 gives NO_LOCATION. With the
                    // extra entry, position 1 gives -1 (FIND_MY_LOCATION) and position 3 gives
                    // saved index 1. Without it, position 1 gives saved index 0, so
                    // FIND_MY_LOCATION cannot be chosen.
                    selectedLocation = NotificationSettingsAdapter.NO_LOCATION;
                    if (position > 0) {
                        selectedLocation = extraOption ? position - 2 : position - 1;
                    }
                    prefs.setNotificationLocation(selectedLocation);

                    // Only for the current-location choice, fresh weather is requested for the
                    // location the application holds before the refresh below.
                    if (selectedLocation == NotificationSettingsAdapter.FIND_MY_LOCATION) {
                        MeteorologyApplication application = (MeteorologyApplication) context.getApplicationContext();
                        NotificationUtil.requestWeatherForLocation(context, application.getCurrentLocation());
                    }

                    // Every selection refreshes the notification, including a change to
                    // NO_LOCATION.
                    NotificationUtil.refreshNotification(context);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        else if (position == 2) {
            title.setText(context.getResources().getString(R.string.push_notification_interval));
            enableButton.setVisibility(View.GONE);
            settings_item_divider.setVisibility(View.GONE);
            selectSpinner.setVisibility(View.VISIBLE);

            ArrayAdapter<String> intervalLabelsAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, intervalLabels);
            intervalLabelsAdapter.setDropDownViewResource(R.layout.spinner_drop_down);

            selectSpinner.setAdapter(intervalLabelsAdapter);
            // The stored index selects the label directly, since both arrays share one order.
            selectSpinner.setSelection(intervalIndex);
            selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // The position indexes intervalMinutes, so position 2 schedules the alarm
                    // every 15 minutes.
                    intervalIndex = position;
                    prefs.setNotificationUpdateInterval(intervalIndex);
                    NotificationUtil.scheduleNotificationAlarm(context, intervalMinutes[intervalIndex]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        else if (position == 3) {
            title.setText(context.getResources().getString(R.string.push_notification_stick_to_area));
            selectSpinner.setVisibility(View.GONE);
            settings_item_divider.setVisibility(View.VISIBLE);

            // The switch shows the value loaded in the constructor, or the last one toggled.
            enableButton.setChecked(stickToArea);
            enableButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    stickToArea = isChecked;
                    // The flag is saved first, so the refresh reads the new ongoing setting.
                    prefs.setNotificationOngoing(stickToArea);
                    NotificationUtil.refreshNotification(context);
                }
            });
        }

        return rowView;
    }
}
