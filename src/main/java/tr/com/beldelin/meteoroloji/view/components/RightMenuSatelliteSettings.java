/*
 * Fills the satellite drawer from stored preferences and saves the user's choices back: image type
 * (infrared, colored or visible), dynamic or static display, and overlay transparency.
 * setupWithDrawer first checks the radio buttons that match the stored values. It then attaches
 * one click listener per text row and a slider listener. Each change is written to AppPreferences
 * and announced with an app broadcast whose action names the kind of setting that changed,
 * carrying no extras.
 */
package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.config.AppPreferences;
import tr.com.beldelin.meteoroloji.platform.model.SatellitePreferences;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * <h1>Right Menu Satellite Settings</h1>
 * <p>
 * Custom drawer layout for satellite page.
 */

public class RightMenuSatelliteSettings extends DrawerNavigationView {

    /**
     * Built from the view's own context during field initialisation, after the base constructor
     * returns.
     */
    private AppPreferences preferences = new AppPreferences(getContext());

    public RightMenuSatelliteSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupWithDrawer(final DrawerLayout drawerLayout) {

        final RadioButton infraredButton = (RadioButton) findViewById(R.id.infrared);
        final RadioButton coloredButton = (RadioButton) findViewById(R.id.colored);
        final RadioButton visibleButton = (RadioButton) findViewById(R.id.visible);
        RelativeLayout infraredTextLayout = (RelativeLayout) findViewById(R.id.infrared_text);
        RelativeLayout coloredTextLayout = (RelativeLayout) findViewById(R.id.colored_text);
        RelativeLayout visibleTextLayout = (RelativeLayout) findViewById(R.id.visible_text);

        // The image type is stored as the enum's URL indicator and mapped back with fromUrl; when
        // that yields null, no image-type button is checked.
        final SatellitePreferences.ImageType type = SatellitePreferences.ImageType.fromUrl(preferences.getSatelliteType());
        if (type != null) {
            switch (type) {
                case INFRARED:
                    infraredButton.setChecked(true);
                    break;
                case COLORED:
                    coloredButton.setChecked(true);
                    break;
                case VISIBLE:
                    visibleButton.setChecked(true);
                    break;
            }
        }

        // Each image row checks its own button, stores that type's URL indicator and sends the
        // image-type broadcast. All three rows use the same action, so the intent itself does not
        // say which type was chosen.
        infraredTextLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                infraredButton.setChecked(true);
                preferences.setSatelliteType(SatellitePreferences.ImageType.INFRARED.getUrlIndicator());
                Intent intent = new Intent("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_IMAGE_TYPE");
                getContext().sendBroadcast(intent);
            }
        });
        coloredTextLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                coloredButton.setChecked(true);
                preferences.setSatelliteType(SatellitePreferences.ImageType.COLORED.getUrlIndicator());
                Intent intent = new Intent("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_IMAGE_TYPE");
                getContext().sendBroadcast(intent);
            }
        });
        visibleTextLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                visibleButton.setChecked(true);
                preferences.setSatelliteType(SatellitePreferences.ImageType.VISIBLE.getUrlIndicator());
                Intent intent = new Intent("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_IMAGE_TYPE");
                getContext().sendBroadcast(intent);
            }
        });

        final RadioButton dynamicButton = (RadioButton) findViewById(R.id.satellite_dynamic);
        final RadioButton staticButton = (RadioButton) findViewById(R.id.satellite_static);

        RelativeLayout dynamicLayout = (RelativeLayout) findViewById(R.id.satellite_dynamic_text);
        RelativeLayout staticLayout = (RelativeLayout) findViewById(R.id.satellite_static_text);

        // Display mode is stored separately from the image type, as the enum's string indicator.
        final SatellitePreferences.DisplayType displayType = SatellitePreferences.DisplayType.fromString(preferences.getSatelliteDisplay());
        if (displayType != null) {
            switch (displayType) {
                case DYNAMIC:
                    dynamicButton.setChecked(true);
                    break;
                case STATIC:
                    staticButton.setChecked(true);
                    break;
            }
        }
        // Display rows follow the same pattern with their own broadcast action, shared by both
        // modes.
        dynamicLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dynamicButton.setChecked(true);
                preferences.setSatelliteDisplay(SatellitePreferences.DisplayType.DYNAMIC.getStringIndicator());
                Intent intent = new Intent("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_DISPLAY_TYPE");
                getContext().sendBroadcast(intent);
            }
        });
        staticLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                staticButton.setChecked(true);
                preferences.setSatelliteDisplay(SatellitePreferences.DisplayType.STATIC.getStringIndicator());
                Intent intent = new Intent("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_DISPLAY_TYPE");
                getContext().sendBroadcast(intent);
            }
        });

        final SeekBar seekBar = (SeekBar) findViewById(R.id.satellite_settings_visibility_level);
        final TextView visibilityText = (TextView) findViewById(R.id.satellite_settings_visibility_level_text);

        // The stored fraction becomes a whole percentage, truncated by the cast: 0.5 gives
        // progress 50 and "50%".
        int prefTransparentValue = (int) (preferences.getSatelliteTransparency() * 100);
        String visibility = prefTransparentValue + "%";

        seekBar.setProgress(prefTransparentValue);
        visibilityText.setText(visibility);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label; the initial setProgress call does not.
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
                // Saving and broadcasting wait until the thumb is released; progress 65 is stored
                // as 0.65.
                preferences.setSatelliteTransparency(seekBar.getProgress() / 100f);
                Intent intent = new Intent("tr.com.beldelin.meteoroloji.INTENT_SATELLITE_VISIBILITY_LEVEL");
                getContext().sendBroadcast(intent);
            }
        });
    }
}
