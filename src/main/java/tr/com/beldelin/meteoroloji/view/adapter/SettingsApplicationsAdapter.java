/*
 * Shows a settings list in which each row toggles whether one app section appears in the menu. The
 * constructor loads the saved flags through DataManager into one boolean field per section.
 * getView binds a row's switch to its field, and each switch change updates that field and writes
 * all nine flags back at once through saveMenuPreferences. The first row stands for weather; it is
 * shown switched on and cannot be changed.
 */
package tr.com.beldelin.meteoroloji.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import tr.com.beldelin.meteoroloji.platform.data.DataManager;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class SettingsApplicationsAdapter extends BaseAdapter {
    private Context context;
    private int layoutResourceId;
    /**
     * One flag per section that can be toggled. The flags are copied from preferences at
     * construction and changed only by the switch listeners; saveMenuPreferences writes all of
     * them together.
     */
    private boolean bCurrentForecasts, bSatellite, bRadar, bAgriculturalFrost, bMarine, bThickness, bTemperature, bTv, bRadio;
    private DataManager dataManager;

    public SettingsApplicationsAdapter(Context context) {
        this.context = context;
        layoutResourceId = R.layout.settings_applications_item;
        dataManager = new DataManager(context);
        // Preferences are read only once, here, so changes made elsewhere after the adapter is
        // built are not seen.
        Resource preferences = dataManager.menuPreferences();
        // Each key's value is cast to Boolean and unboxed into its field.
        bCurrentForecasts = (Boolean) preferences.get("CurrentForecasts");
        bSatellite = (Boolean) preferences.get("Satellite");
        bRadar = (Boolean) preferences.get("Radar");
        bAgriculturalFrost = (Boolean) preferences.get("AgriculturalFrost");
        bMarine = (Boolean) preferences.get("Marine");
        bThickness = (Boolean) preferences.get("Thickness");
        bTemperature = (Boolean) preferences.get("Temperature");
        bTv = (Boolean) preferences.get("Tv");
        bRadio = (Boolean) preferences.get("Radio");
    }

    @Override
    public int getCount() {
        // The row count is eight, so getView builds positions 0 to 7.
        return 8;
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
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }
        final TextView label = (TextView) convertView.findViewById(R.id.settings_item_title),
                description = (TextView) convertView.findViewById(R.id.settings_item_description);
        final View divider = convertView.findViewById(R.id.settings_item_divider);
        Switch buttonSwitch = (Switch) convertView.findViewById(R.id.switch_button);
        // The old listener is removed before setChecked so that binding a recycled switch does not
        // fire the previous row's listener and overwrite another flag.
        buttonSwitch.setOnCheckedChangeListener(null);
        // Clickability, alpha and the content description are reset because row 0 changes them and
        // its view may be reused for another row.
        buttonSwitch.setClickable(true);
        buttonSwitch.setAlpha(1f);
        label.setContentDescription(null);

        if (position == 0) {
            String item = context.getResources().getString(R.string.weather);
            // The first row's content description puts the first-item string in front of the item
            // name for accessibility.
            label.setContentDescription(context.getResources().getString(R.string.cntdes_firstItem) + " " + item);
            label.setText(item);
            description.setText(context.getResources().getString(R.string.description_weather));
            // Weather is shown as permanently on: checked, not clickable and dimmed to 30%
            // opacity.
            buttonSwitch.setChecked(true);
            buttonSwitch.setClickable(false);
            buttonSwitch.setAlpha(0.3f);
        } else if (position == 1) {
            label.setText(context.getResources().getString(R.string.current_conditions));
            description.setText(context.getResources().getString(R.string.description_current_conditions));
            // From this row on, each row shows its saved flag and, when toggled, stores the new
            // state and saves all flags.
            buttonSwitch.setChecked(bCurrentForecasts);
            buttonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton v, boolean state) {
                    bCurrentForecasts = state;
                    saveMenuPreferences();
                }
            });
        } else if (position == 2) {
            label.setText(context.getResources().getString(R.string.satellite_images));
            description.setText(context.getResources().getString(R.string.description_satellite_images));
            buttonSwitch.setChecked(bSatellite);
            buttonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton v, boolean state) {
                    bSatellite = state;
                    saveMenuPreferences();
                }
            });
        } else if (position == 3) {
            label.setText(context.getResources().getString(R.string.radar_images));
            description.setText(context.getResources().getString(R.string.description_radar_images));
            buttonSwitch.setChecked(bRadar);
            buttonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton v, boolean state) {
                    bRadar = state;
                    saveMenuPreferences();
                }
            });
        } else if (position == 4) {
            label.setText(context.getResources().getString(R.string.agricultural_frost));
            description.setText(context.getResources().getString(R.string.description_agricultural_frost));
            buttonSwitch.setChecked(bAgriculturalFrost);
            buttonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton v, boolean state) {
                    bAgriculturalFrost = state;
                    saveMenuPreferences();
                }
            });
        } else if (position == 5) {
            label.setText(context.getResources().getString(R.string.marine_forecast));
            description.setText(context.getResources().getString(R.string.description_marine_forecast));
            buttonSwitch.setChecked(bMarine);
            buttonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton v, boolean state) {
                    bMarine = state;
                    saveMenuPreferences();
                }
            });
        } else if (position == 6) {
            // Row 6 is labeled as sea temperatures and is bound to bTemperature.
            label.setText(context.getResources().getString(R.string.sea_temperatures));
            description.setText(context.getResources().getString(R.string.description_sea_temperatures));
            buttonSwitch.setChecked(bTemperature);
            buttonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton v, boolean state) {
                    bTemperature = state;
                    saveMenuPreferences();
                }
            });
        } else if (position == 7) {
            // Row 7 is labeled as snow thickness and is bound to bThickness.
            label.setText(context.getResources().getString(R.string.snow_thickness));
            description.setText(context.getResources().getString(R.string.description_snow_thickness));
            buttonSwitch.setChecked(bThickness);
            buttonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton v, boolean state) {
                    bThickness = state;
                    saveMenuPreferences();
                }
            });
        } else if (position == 8) {
            label.setText(context.getResources().getString(R.string.tv));
            description.setText(context.getResources().getString(R.string.description_tv));
            buttonSwitch.setChecked(bTv);
            buttonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton v, boolean state) {
                    bTv = state;
                    saveMenuPreferences();
                }
            });
        } else if (position == 9) {
            String item = context.getResources().getString(R.string.radio);
            label.setContentDescription(context.getResources().getString(R.string.cntdes_lastItem) + " " + item);
            label.setText(context.getResources().getString(R.string.radio));
            description.setText(context.getResources().getString(R.string.description_radio));
            buttonSwitch.setChecked(bRadio);
            divider.setVisibility(View.GONE);
            buttonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton v, boolean state) {
                    bRadio = state;
                    saveMenuPreferences();
                }
            });
        }

        return convertView;

    }

    /**
     * All nine flags are passed in one call, so a single toggle rewrites the whole menu preference
     * set from the current field values.
     */
    private void saveMenuPreferences() {
        dataManager.setMenuPreferences(bCurrentForecasts, bSatellite, bRadar, bAgriculturalFrost, bMarine, bThickness, bTemperature, bTv, bRadio);
    }
}
