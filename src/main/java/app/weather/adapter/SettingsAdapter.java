/*
 * Shows an eight-row list of on and off switches for app menu sections. The constructor copies the
 * saved state map into one boolean field per section. Each switch change updates its field, and
 * saveSettings then writes all seven fields back together. Row 0 is always on, cannot be clicked
 * and is dimmed, while rows 0 and 7 get spoken descriptions that mark them as first and last.
 */
package app.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.LinkedHashMap;

import app.config.AppPreferences;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class SettingsAdapter extends BaseAdapter {
    private Context context;
    private int layoutResId;
    private AppPreferences prefs;
    private boolean currentForecastsEnabled;
    private boolean satelliteEnabled;
    private boolean radarEnabled;
    private boolean thicknessEnabled;
    private boolean lightningEnabled;
    private boolean temperatureEnabled;
    private boolean radioEnabled;

    public SettingsAdapter(Context context) {
        this.context = context;
        this.layoutResId = R.layout.settings_applications_item;
        prefs = new AppPreferences(context);
        // The map is raw, and each value is unboxed by a cast, so every key except "Lightning"
        // must be present; casting a null to boolean throws.
        LinkedHashMap menuStates = prefs.getMenuPreferences();
        currentForecastsEnabled = (boolean) menuStates.get("CurrentForecasts");
        satelliteEnabled = (boolean) menuStates.get("Satellite");
        radarEnabled = (boolean) menuStates.get("Radar");
        thicknessEnabled = (boolean) menuStates.get("Thickness");
        // A missing "Lightning" key defaults to true. The put changes only this map, and nothing
        // here stores it until saveSettings runs.
        if (menuStates.get("Lightning") == null) {
            menuStates.put("Lightning", true);
        }
        lightningEnabled = (boolean) menuStates.get("Lightning");
        temperatureEnabled = (boolean) menuStates.get("Temperature");
        radioEnabled = (boolean) menuStates.get("Radio");
    }

    private void saveSettings() {
        // All seven fields are written on every call, so one toggle also stores the current values
        // of the other six.
        prefs.setMenuPreferences(currentForecastsEnabled, satelliteEnabled, radarEnabled,
                thicknessEnabled, lightningEnabled, temperatureEnabled, radioEnabled);
    }

    @Override
    public int getCount() {
        // Row 0 is the fixed weather row and rows 1 to 7 are toggles. Note that row 4 is sea
        // temperature and row 5 is snow thickness, unlike the field order.
        return 8;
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

        TextView title = (TextView) rowView.findViewById(R.id.settings_item_title);
        TextView description = (TextView) rowView.findViewById(R.id.settings_item_description);
        View divider = rowView.findViewById(R.id.settings_item_divider);
        Switch enableButton = (Switch) rowView.findViewById(R.id.switch_button);
        // A recycled row is reset first. Its old listener is removed before setChecked, so it
        // cannot write another row's field. The clickable state, alpha, divider and description
        // are also restored, since rows 0 and 7 change them.
        enableButton.setOnCheckedChangeListener(null);
        enableButton.setClickable(true);
        enableButton.setAlpha(1f);
        divider.setVisibility(View.VISIBLE);
        title.setContentDescription(null);

        if (position == 0) {
            String text = context.getResources().getString(R.string.weather);
            title.setContentDescription(context.getResources().getString(R.string.cntdes_firstItem) + " " + text);
            title.setText(context.getResources().getString(R.string.weather));
            description.setText(context.getResources().getString(R.string.description_weather));

            // No listener is attached to this row, so its switch never saves anything.
            enableButton.setChecked(true);
            enableButton.setClickable(false);
            enableButton.setAlpha(0.3f);
        }
        else if (position == 1) {
            title.setText(context.getResources().getString(R.string.current_conditions));
            description.setText(context.getResources().getString(R.string.description_current_conditions));
            enableButton.setChecked(currentForecastsEnabled);
            enableButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    currentForecastsEnabled = isChecked;
                    // Saved at once on every toggle, not batched.
                    saveSettings();
                }
            });
        }
        else if (position == 2) {
            title.setText(context.getResources().getString(R.string.satellite_images));
            description.setText(context.getResources().getString(R.string.description_satellite_images));
            enableButton.setChecked(satelliteEnabled);
            enableButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    satelliteEnabled = isChecked;
                    saveSettings();
                }
            });
        }
        else if (position == 3) {
            title.setText(context.getResources().getString(R.string.radar_images));
            description.setText(context.getResources().getString(R.string.description_radar_images));
            enableButton.setChecked(radarEnabled);
            enableButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    radarEnabled = isChecked;
                    saveSettings();
                }
            });
        }
        else if (position == 4) {
            title.setText(context.getResources().getString(R.string.sea_temperatures));
            description.setText(context.getResources().getString(R.string.description_sea_temperatures));
            enableButton.setChecked(temperatureEnabled);
            enableButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    temperatureEnabled = isChecked;
                    saveSettings();
                }
            });
        }
        else if (position == 5) {
            title.setText(context.getResources().getString(R.string.snow_thickness));
            description.setText(context.getResources().getString(R.string.description_snow_thickness));
            enableButton.setChecked(thicknessEnabled);
            enableButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    thicknessEnabled = isChecked;
                    saveSettings();
                }
            });
        }
        else if (position == 6) {
            title.setText(context.getResources().getString(R.string.lightning_tracker));
            description.setText(context.getResources().getString(R.string.description_lightning_tracker));
            enableButton.setChecked(lightningEnabled);
            enableButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    lightningEnabled = isChecked;
                    saveSettings();
                }
            });
        }
        else if (position == 7) {
            String text = context.getResources().getString(R.string.radio);
            // The spoken text marks the last item, matching row 0's first-item label.
            title.setContentDescription(context.getResources().getString(R.string.cntdes_lastItem) + " " + text);
            title.setText(context.getResources().getString(R.string.radio));
            description.setText(context.getResources().getString(R.string.description_radio));
            enableButton.setChecked(radioEnabled);
            // Only the last row hides its divider.
            divider.setVisibility(View.GONE);
            enableButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Updates radioEnabled, which saveSettings passes as its last argument.
                    radioEnabled = isChecked;
                    saveSettings();
                }
            });
        }

        return rowView;
    }
}
