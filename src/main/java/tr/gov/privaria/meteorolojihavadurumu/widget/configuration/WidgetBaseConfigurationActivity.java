/*
 * Runs the configuration screen for a home-screen widget, in two panels: choosing a location, then
 * choosing display settings. onCreate reads the widget id from the launching intent and builds the
 * saved-location list, with an optional GPS row at index 0. It also wires live city search and
 * loads the current opacity, colors, update period and size through protected hooks. Picking a
 * location saves it at once, clears stored forecasts through the reset hooks and switches to the
 * settings panel. The forward button saves the remaining settings, calls updateWidget, returns
 * RESULT_OK with the widget id and finishes. Each hook throws NullPointerException here, so
 * subclasses must override every one of them.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.configuration;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.api.ApiClient;
import app.config.AppPreferences;
import app.weather.adapter.SearchResultAdapter;
import app.weather.adapter.SingleChoiceAdapter;
import app.location.LocationHelper;
import app.util.ListViewUtils;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;
import tr.com.beldelin.meteoroloji.view.components.ClearableAutoCompleteTextView;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.ColorUtils;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetPreferences;

public class WidgetBaseConfigurationActivity extends Activity {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id. onCreate calls
     * finish() when it is still invalid.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Set from an intent extra. When true, onCreate shows the location already stored for this
     * widget.
     */
    protected boolean intentFlag = false;
    /**
     * These values are edited in memory on the screen and written only when the forward button is
     * pressed.
     */
    private int backgroundColor, textColor, period;
    /**
     * Background opacity as a percent, 0 to 100, kept separate from backgroundColor and merged
     * with it on save.
     */
    private int opacity;
    private float size;
    private FloatingActionButton forwardButton;
    protected LinearLayout locationLayout, savedLayout, selectedLayout, pickBackgroundColorLayout, pickTextColorLayout;
    protected ScrollView settingsLayout;
    protected TextView countyNameView, cityNameView, opacityTitle;
    protected ClearableAutoCompleteTextView citySearch;
    protected View backgroundColorView, textColorView;
    protected ListView savedList, searchList, settingsList;
    protected WeatherLocationList savedLocations, searchResults;
    protected SeekBar opacitySeekBar;
    /**
     * True while the settings panel is shown. onBackPressed uses it to go back a panel instead of
     * leaving.
     */
    protected boolean settingsVisible = false;
    /**
     * True when a GPS row was inserted at position 0 of savedLocations, which shifts how list
     * clicks are read.
     */
    private boolean gpsShown = false;

    @Override
    public void onBackPressed() {
        // From settings, back returns to the location panel and hides the forward button. From the
        // location panel, the default back finishes with the RESULT_CANCELED set in onCreate.
        if(settingsVisible) {
            locationLayout.setVisibility(View.VISIBLE);
            settingsLayout.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
            settingsVisible = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hook for storing the chosen location, where null stands for the GPS choice. The base body
     * throws NullPointerException.
     */
    protected void saveLocation(Context context, int appWidgetId, WeatherLocation widgetLocation){
        throw null;
    }

    /**
     * Hook for storing the final background color, opacity already applied. The base body throws
     * NullPointerException.
     */
    protected void saveBackgroundColor(Context context, int appWidgetId, int backgroundColor){
        throw null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.widget_configure);
        // The forward button stays hidden until a location is picked or the selected-location row
        // is tapped.
        forwardButton = (FloatingActionButton) findViewById(R.id.action_forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every save must come before updateWidget, because the subclasses redraw from
                // values read back out of WidgetPreferences. Opacity is applied to the background
                // color only at this point.
                savePeriod(getContext(), appWidgetId, period);
                saveSize(getContext(), appWidgetId, size);
                saveBackgroundColor(getContext(), appWidgetId, ColorUtils.withOpacityPercent(opacity, backgroundColor));
                saveTextColor(getContext(), appWidgetId, textColor);
                updateWidget();
                // The host expects the widget id in the OK result in order to keep the widget
                // placement.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(RESULT_OK, resultValue);
                WidgetBaseConfigurationActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            intentFlag = extras.getBoolean("tr.com.beldelin.meteoroloji.widget.configuration.WidgetBaseConfigurationActivity.IntentFlag", false);
        }

        // finish() only schedules the close, so the remaining setup below still runs with the
        // invalid id.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        savedLocations = (new AppPreferences(getApplicationContext())).getLocations();
        this.locationLayout = (LinearLayout) findViewById(R.id.widget_location_layout);
        this.settingsLayout = (ScrollView) findViewById(R.id.widget_settings_layout);
        this.savedLayout = (LinearLayout) findViewById(R.id.widget_configure_saved_layout);
        this.selectedLayout = (LinearLayout) findViewById(R.id.widget_configure_selected_layout);
        countyNameView = (TextView) findViewById(R.id.widget_configure_selected_county_name);
        cityNameView = (TextView) findViewById(R.id.widget_configure_selected_city_name);
        // Tapping the already-selected location skips re-saving and goes straight to the settings
        // panel.
        selectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardButton.setVisibility(View.VISIBLE);
                showSettings();
            }
        });
        savedList = (ListView) findViewById(R.id.widget_configure_saved_list);
        savedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the GPS row only when gpsShown. It saves null as the location and
                // shows a placeholder name. Because the GPS row sits inside savedLocations itself,
                // every other position indexes the list directly.
                if(gpsShown && position == 0) {
                    selectLocation(null);
                    WeatherLocation location = new WeatherLocation();
                    location.il = getResources().getString(R.string.gps_location_will_be_shown);
                    showLocation(location, false);
                } else {
                    selectLocation(savedLocations.get(position));
                    showLocation(savedLocations.get(position), false);
                }
            }
        });

        LocationHelper locationHelper = new LocationHelper(getContext());
        // The GPS row appears only while location services are on. It is inserted at index 0, or
        // starts a new list when no locations are saved.
        if(locationHelper.isLocationEnabled()) {
            WeatherLocation location = new WeatherLocation();
            gpsShown = true;
            location.il = getResources().getString(R.string.find_my_location);

            if (savedLocations == null) {
                savedLocations = new WeatherLocationList();
                savedLocations.add(location);
            } else {
                savedLocations.add(0, location);
            }
        }

        savedList.setAdapter(new SearchResultAdapter(this.getApplicationContext(), R.layout.right_menu_search_item, this.savedLocations));

        // The stored place is shown plainly. Without one, the last GPS location is shown with a
        // "(GPS)" suffix, and if there is none either, the selection row is hidden.
        if(intentFlag) {
            WeatherLocation location = loadLocation(getContext(), appWidgetId);
            if(location == null) {
                location = WidgetPreferences.getGpsLocation(getContext());
                if(location != null){
                    showLocation(location, true);
                } else {
                    showLocation(null, false);
                }
            } else {
                showLocation(location, false);
            }
        }

        this.citySearch = (ClearableAutoCompleteTextView) findViewById(R.id.widget_configure_city_search);
        this.searchList = (ListView) findViewById(R.id.widget_configure_search_list);
        citySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean focused) {
                if (!focused) {
                    citySearch.setHintTextColor(getResources().getColor(R.color.rightMenuPrimaryLight));

                    InputMethodManager imm = (InputMethodManager) getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } else {
                    citySearch.setHintTextColor(ContextCompat.getColor(getContext(), R.color.edittext_active_color));
                }
            }
        });
        citySearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each text change starts a new request, and a blank or whitespace-only query
                // shows the saved list again instead.
                final String searchKey = citySearch.getText().toString();
                if (!searchKey.trim().isEmpty()) {
                    final retrofit2.Call<ResourceList> call = ApiClient.getService(getApplicationContext()).searchLocations(searchKey, null, null);
                    call.enqueue(new Callback<ResourceList>() {
                        @Override
                        public void onResponse(retrofit2.Call<ResourceList> call, Response<ResourceList> response) {
                            // Responses for a query that is no longer in the field are ignored.
                            if (!searchKey.equals(citySearch.getText().toString())) {
                                return;
                            }
                            // A null body keeps the previous search adapter, but the search list
                            // is still shown in place of the saved list.
                            ResourceList list = response.body();

                            if (list != null) {
                                Iterator<Resource> iterator = list.iterator();
                                searchResults = new WeatherLocationList();
                                WeatherLocation location;
                                while (iterator.hasNext()) {
                                    location = WeatherLocation.createLocationFromResource(iterator.next());
                                    searchResults.add(location);
                                }
                                searchList.setAdapter(new SearchResultAdapter(getApplicationContext(), R.layout.right_menu_search_item, searchResults));
                            }

                            savedLayout.setVisibility(View.GONE);
                            searchList.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(retrofit2.Call<ResourceList> call, Throwable t) {

                        }
                    });
                } else {
                    savedLayout.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result is read from the adapter behind the clicked list. Clearing the field
                // afterwards brings the saved list back through the blank-query branch.
                SearchResultAdapter searchResultAdapter = (SearchResultAdapter) parent.getAdapter();
                WeatherLocation location = searchResultAdapter.getItem(position);
                selectLocation(location);
                showLocation(location, false);
                citySearch.setText(null);
            }
        });

        opacitySeekBar = (SeekBar) findViewById(R.id.widget_settings_opacity_seekbar);
        opacityTitle = (TextView) findViewById(R.id.widget_settings_opacity_title);
        // The unsigned shift keeps only the alpha byte, 0 to 255, so opacity is always 0 to 100.
        // For example, a stored 0x80000000 gives 128 and round(50.2) = 50.
        int alpha = loadBackgroundColor(getContext(), appWidgetId);
        alpha >>>= 24;
        opacity = Math.round(alpha / 255.0f * 100);
        if(opacity >= 0) {
            String titleStr = getResources().getString(R.string.background_opacity)+ ":  %" + opacity;
            opacityTitle.setText(titleStr);
            opacitySeekBar.setProgress(opacity);
        }

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only the in-memory percentage and the title change here. Nothing is stored until
                // the forward button is pressed.
                opacity = progress;
                String titleStr = getResources().getString(R.string.background_opacity)+ ":  %" + opacity;
                opacityTitle.setText(titleStr);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        pickBackgroundColorLayout = (LinearLayout) findViewById(R.id.pick_background_color);
        pickTextColorLayout = (LinearLayout) findViewById(R.id.pick_text_color);
        backgroundColorView = findViewById(R.id.background_color);
        textColorView = findViewById(R.id.text_color);
        // Stored colors are shown through ColorUtils.withFullOpacity, because transparency is
        // edited separately on the seek bar.
        backgroundColor = ColorUtils.withFullOpacity(loadBackgroundColor(getContext(), appWidgetId));
        backgroundColorView.setBackgroundColor(backgroundColor);
        textColor = ColorUtils.withFullOpacity(loadTextColor(getContext(), appWidgetId));
        textColorView.setBackgroundColor(textColor);
        // Each picker opens on the current in-memory color, and the boolean tells showColorPicker
        // which field to update.
        pickBackgroundColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(true, backgroundColor, getContext().getResources().getString(R.string.widget_color_background));
            }
        });
        pickTextColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(false, textColor, getContext().getResources().getString(R.string.widget_color_text));
            }
        });

        // labels and values are kept in parallel, so a row position indexes both lists. The values
        // are update periods in minutes, with 0 for the "never" label.
        List<String> labels = new ArrayList<>();
        final List<Integer> values = new ArrayList<>();
        int selectedIndex = -1;

        labels.add(getResources().getString(R.string.period_never));
        values.add(0);
        labels.add(getResources().getString(R.string.period_5_minutes));
        values.add(5);
        labels.add(getResources().getString(R.string.period_10_minutes));
        values.add(10);
        labels.add(getResources().getString(R.string.period_15_minutes));
        values.add(15);
        labels.add(getResources().getString(R.string.period_30_minutes));
        values.add(30);
        labels.add(getResources().getString(R.string.period_60_minutes));
        values.add(60);

        // If the stored period is not in values, selectedIndex stays -1 and no row is checked.
        period = loadPeriod(getContext(), appWidgetId);

        for(int i = 0; i < values.size(); i++) {
            if(values.get(i).intValue() == period) {
                selectedIndex = i;
                break;
            }
        }

        settingsList = (ListView) findViewById(R.id.widget_settings_list);
        settingsList.setAdapter(new SingleChoiceAdapter(this.getApplicationContext(), R.layout.text_item, labels, selectedIndex));
        // The list's height is set from its content, because it sits inside the settings
        // ScrollView.
        ListViewUtils.setListViewHeightToContent(settingsList);
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                period = values.get(position);
                SingleChoiceAdapter adapter = (SingleChoiceAdapter) parent.getAdapter();
                adapter.setSelectedIndex(position);
            }
        });

        // Builds size steps from 1.0 in increments of 0.1f. substring(0, 3) trims float noise from
        // each label, so for example "1.3000001" becomes "1.3x". 1.6 is appended as its own entry
        // after the loop.
        labels = new ArrayList<>();
        final List<Float> sizes = new ArrayList<>();
        selectedIndex = -1;
        float sizeValue = 1.0f;
        while(sizeValue < 1.6f) {
            labels.add((((Float)sizeValue).toString()).substring(0, 3) + "x");
            sizes.add(sizeValue);
            sizeValue += 0.1f;
        }

        labels.add("1.6x");
        sizes.add(1.6f);
        size = loadSize(getContext(), appWidgetId);

        // sizes.get(i) is unboxed and compared exactly with size, so a stored float that is not
        // bitwise equal to a generated step selects no row.
        for(int i = 0; i < sizes.size(); i++) {
            if(sizes.get(i) == size) {
                selectedIndex = i;
                break;
            }
        }

        settingsList = (ListView) findViewById(R.id.widget_size_list);
        settingsList.setAdapter(new SingleChoiceAdapter(this.getApplicationContext(), R.layout.text_item, labels, selectedIndex));
        ListViewUtils.setListViewHeightToContent(settingsList);
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                size = sizes.get(position);
                SingleChoiceAdapter adapter = (SingleChoiceAdapter) parent.getAdapter();
                adapter.setSelectedIndex(position);
            }
        });
    }

    /**
     * The alpha slider is off because opacity comes from the seek bar. On confirm, the picked
     * color replaces either the background or the text color, together with its preview swatch.
     */
    protected void showColorPicker(final boolean isBackground, int initialColor, String title) {
        final ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(getContext());
        builder.setTitle(title);
        builder.initialColor(initialColor);
        builder.showAlphaSlider(false);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
        builder.density(12);
// Set the action buttons
        builder.setPositiveButton(getContext().getResources().getString(R.string.widget_color_pick), new com.flask.colorpicker.builder.ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                if(isBackground) {
                    backgroundColor = selectedColor;
                    backgroundColorView.setBackgroundColor(selectedColor);
                } else {
                    textColor = selectedColor;
                    textColorView.setBackgroundColor(selectedColor);
                }
            }
        });

        // Cancel leaves both the in-memory colors and the swatches unchanged.
        builder.setNegativeButton(getContext().getResources().getString(R.string.widget_color_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.build().show();
    }

    /**
     * Hook returning the stored location, or null. The base body throws NullPointerException.
     */
    protected WeatherLocation loadLocation(Context context, int appWidgetId) {
        throw null;
    }

    /**
     * Hook returning the stored background color including its alpha byte. The base body throws
     * NullPointerException.
     */
    protected int loadBackgroundColor(Context context, int appWidgetId) {
        throw null;
    }

    /**
     * Hook that supplies the context used throughout the base. The base body throws
     * NullPointerException.
     */
    protected Context getContext() {
        throw null;
    }

    /**
     * The location is saved immediately, not on the forward button, and the three reset hooks then
     * clear data stored for this widget. The location panel is left even if the user later backs
     * out.
     */
    protected void selectLocation(WeatherLocation location) {
        Context context = getContext();
        saveLocation(context, appWidgetId, location);
        resetOpacity(context, appWidgetId);
        resetTextColor(context, appWidgetId);
        resetSize(context, appWidgetId);

        forwardButton.setVisibility(View.VISIBLE);
        showSettings();
    }

    protected void showSettings() {
        // The keyboard is hidden first because the search field is in the panel that is about to
        // be hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(locationLayout.getWindowToken(), 0);
        this.locationLayout.setVisibility(View.GONE);
        this.settingsLayout.setVisibility(View.VISIBLE);
        settingsVisible = true;
    }

    protected void showLocation(WeatherLocation location, boolean withGps) {
        // Builds the county part as "<ilce>, " only when ilce is non-empty, uses il as the city,
        // and appends " (GPS)" when withGps. A null location hides the whole selected row.
        if(location != null) {
            this.selectedLayout.setVisibility(View.VISIBLE);
            String countyName = "";

            if (location.ilce != null && !location.ilce.equals("")) {
                countyName = location.ilce + ", ";
            }

            countyNameView.setText(countyName);

            String cityName = "";

            if (location.il != null) {
                cityName = location.il;
            }

            if (withGps) {
                cityName += " (GPS)";
            }

            cityNameView.setText(cityName);
        } else {
            this.selectedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hook run after a location pick. Each subclass clears a stored forecast here. The base body
     * throws NullPointerException.
     */
    protected void resetOpacity(Context context, int appWidgetId) {
        throw null;
    }

    /**
     * Second post-selection hook. The base body throws NullPointerException.
     */
    protected void resetTextColor(Context context, int appWidgetId) {
        throw null;
    }

    /**
     * Third post-selection hook. The base body throws NullPointerException.
     */
    protected void resetSize(Context context, int appWidgetId) {
        throw null;
    }

    /**
     * Hook returning the stored text color. The base body throws NullPointerException.
     */
    protected int loadTextColor(Context context, int appWidgetId) {
        throw null;
    }

    /**
     * Hook that stores the chosen text color on confirmation. The base body throws
     * NullPointerException.
     */
    protected void saveTextColor(Context context, int appWidgetId, int textColor){
        throw null;
    }

    /**
     * Hook returning the update period in minutes. The base body throws NullPointerException.
     */
    protected int loadPeriod(Context context, int appWidgetId) {
        throw null;
    }

    /**
     * Hook that stores the chosen update period. The base body throws NullPointerException.
     */
    protected void savePeriod(Context context, int appWidgetId, int period){
        throw null;
    }

    /**
     * Hook returning the stored size multiplier. The base body throws NullPointerException.
     */
    protected float loadSize(Context context, int appWidgetId) {
        throw null;
    }

    /**
     * Hook that stores the chosen size multiplier. The base body throws NullPointerException.
     */
    protected void saveSize(Context context, int appWidgetId, float size){
        throw null;
    }

    /**
     * Called after all settings are saved so the subclass can redraw its widget. The base body
     * throws NullPointerException.
     */
    protected void updateWidget() {
        throw null;
    }
}
