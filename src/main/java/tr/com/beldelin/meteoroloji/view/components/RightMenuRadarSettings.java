/*
 * Fills the radar drawer from stored preferences and writes the user's choices back: a dynamic or
 * static display mode, an overlay transparency slider and one of eighteen radar locations.
 * setupWithDrawer checks the radio buttons that match the stored values and attaches listeners.
 * Each change is saved through AppPreferences and announced with an app broadcast carrying no
 * extras. checkSelectedLocation re-applies the stored location and relies on setupWithDrawer
 * having already filled locationButtons.
 */
package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.config.AppPreferences;
import tr.com.beldelin.meteoroloji.platform.model.RadarLocation;
import tr.com.beldelin.meteoroloji.platform.model.RadarPreferences;
import tr.gov.privaria.meteorolojihavadurumu.R;

import worker8.com.github.radiogroupplus.RadioGroupPlus;

/**
 * <h1>Right Menu Radar Settings</h1>
 * <p>
 * Custom drawer layout for radar page.
 */
public class RightMenuRadarSettings extends DrawerNavigationView {

    /**
     * Location codes as stored by setRadarRange. Index i pairs with the row view at
     * locationIds[i], so both arrays must keep the same length and order, and every code needs an
     * entry in the stored coordinates map.
     */
    private final String[] locationCodes = {"9000", "0300", "0600", "0700", "1000", "1600", "2500", "2700",
            "3100", "3400", "3500", "7000", "4800", "5500", "5800", "6300", "6100", "6700"};

    private final int[] locationIds = {R.id.radar_location_0, R.id.radar_location_1, R.id.radar_location_2,
            R.id.radar_location_3, R.id.radar_location_4, R.id.radar_location_5, R.id.radar_location_6,
            R.id.radar_location_7, R.id.radar_location_8, R.id.radar_location_9, R.id.radar_location_10,
            R.id.radar_location_11, R.id.radar_location_12, R.id.radar_location_13, R.id.radar_location_14,
            R.id.radar_location_15, R.id.radar_location_16, R.id.radar_location_17};

    /**
     * RadioButtons of the location rows, added in locationCodes order by setupWithDrawer.
     */
    private ArrayList<RadioButton> locationButtons = new ArrayList<>();
    /**
     * Field initialisers run after the base constructor returns; locations reads from preferences,
     * so the two fields must stay in this order.
     */
    private AppPreferences preferences = new AppPreferences(getContext().getApplicationContext());
    private LinkedHashMap<String, RadarLocation> locations = preferences.getRadarCoordinates();

    /**
     * Basic constructor.
     * Calls super constructor with the given attrs and context.
     *
     * @param context context of the view
     * @param attrs   available attributes for view
     */
    public RightMenuRadarSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupWithDrawer(final DrawerLayout drawerLayout) {

        // Stored location code, compared against locationCodes to pre-check a row.
        final String selectedCode = preferences.getRadarRange();

        final RadioButton dynamicButton = (RadioButton) findViewById(R.id.radar_dynamic);
        final RadioButton staticButton = (RadioButton) findViewById(R.id.radar_static);

        RelativeLayout dynamicLayout = (RelativeLayout) findViewById(R.id.radar_dynamic_text);
        RelativeLayout staticLayout = (RelativeLayout) findViewById(R.id.radar_static_text);

        // When fromString yields null, neither display button is checked.
        final RadarPreferences.DisplayType type = RadarPreferences.DisplayType.fromString(preferences.getRadarDisplay());
        if (type != null) {
            switch (type) {
                case DYNAMIC:
                    dynamicButton.setChecked(true);
                    break;
                case STATIC:
                    staticButton.setChecked(true);
                    break;
            }
        }
        // Tapping the text row checks its button, stores the mode's string indicator and sends the
        // display-type broadcast.
        dynamicLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dynamicButton.setChecked(true);
                preferences.setRadarDisplay(RadarPreferences.DisplayType.DYNAMIC.getStringIndicator());
                Intent intent = new Intent("tr.com.beldelin.meteoroloji.INTENT_RADAR_DISPLAY_TYPE");
                getContext().sendBroadcast(intent);
            }
        });
        staticLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                staticButton.setChecked(true);
                preferences.setRadarDisplay(RadarPreferences.DisplayType.STATIC.getStringIndicator());
                Intent intent = new Intent("tr.com.beldelin.meteoroloji.INTENT_RADAR_DISPLAY_TYPE");
                getContext().sendBroadcast(intent);
            }
        });

        final SeekBar seekBar = (SeekBar) findViewById(R.id.radar_visibility_bar);
        final TextView visibilityText = (TextView) findViewById(R.id.radar_visibility_text);

        // Transparency is stored as a fraction and shown as a whole percentage: 0.75 becomes
        // progress 75 and "75%". The cast drops any remainder, so 0.755 also becomes 75.
        int prefTransparentValue = (int) (preferences.getRadarTransparency() * 100);
        String visibility = prefTransparentValue + "%";
        seekBar.setProgress(prefTransparentValue);
        visibilityText.setText(visibility);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The setProgress call above does not reach this branch; the label follows the
                // thumb only while the user drags.
                if (fromUser) {
                    String visibility = progress + "%";
                    visibilityText.setText(visibility);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is saved and broadcast only when the thumb is released, converted back
                // to a fraction: progress 40 stores 0.4.
                preferences.setRadarTransparency(seekBar.getProgress() / 100f);
                Intent intent = new Intent("tr.com.beldelin.meteoroloji.INTENT_RADAR_VISIBILITY_LEVEL");
                getContext().sendBroadcast(intent);
            }
        });

        // Each row is found inside the list by its own ID, since all rows reuse the same child IDs
        // for their name and button.
        LinearLayout locationList = (RadioGroupPlus) findViewById(R.id.radar_location_list);
        for (int i = 0; i < locationCodes.length; i++) {
            RelativeLayout layout = (RelativeLayout) locationList.findViewById(locationIds[i]);
            TitilliumTextView title = (TitilliumTextView) layout.findViewById(R.id.radar_location_name);
            title.setText(locations.get(locationCodes[i]).name);
            RadioButton button = (RadioButton) layout.findViewById(R.id.radar_location_button);
            // The 18 buttons share one layout ID; replacing it with the index gives each a
            // distinct ID, 0 to 17.
            button.setId(i);
            if (locationCodes[i].equals(selectedCode)) {
                button.setChecked(true);
            }
            locationButtons.add(button);
            layout.setOnClickListener(new LocationClickListener(i));
        }
    }

    /**
     * Must run after setupWithDrawer, otherwise locationButtons is empty; if the stored code
     * matches no entry, no button changes.
     */
    public void checkSelectedLocation() {
        String position = preferences.getRadarRange();
        for (int i = 0; i < locationCodes.length; i++) {
            if (position.equals(locationCodes[i])) {
                locationButtons.get(i).setChecked(true);
            }
        }
    }

    /**
     * Click handler for one location row; index selects both the button in locationButtons and the
     * code saved for it.
     */
    private class LocationClickListener implements OnClickListener {

        private int index;

        public LocationClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            locationButtons.get(index).setChecked(true);
            preferences.setRadarRange(locationCodes[index]);
            Intent intent = new Intent("tr.com.beldelin.meteoroloji.INTENT_RADAR_LOCATION");
            getContext().sendBroadcast(intent);
        }
    }
}
