/*
 * Reads and writes the 1x4 widget's settings through WidgetPreferences, and implements the hooks
 * declared by WidgetBaseConfigurationActivity, whose inherited appWidgetId field updateWidget
 * uses. Each save, load and reset method forwards one setting for one widget id under this class's
 * fixed key string. updateWidget draws the widget through Widget1x4Provider when a location is
 * stored for the widget. Otherwise it registers the provider's RefreshGPS PendingIntent for
 * location updates, but only if location services are enabled.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.configuration;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.location.LocationHelper;

import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetPreferences;

/**
 * All WidgetPreferences calls here share one literal first argument, distinct from the 1x2 and 2x4
 * daily activities. A mismatch between a save and its load would make the load miss the saved
 * value.
 */
public class Widget1x4ConfigurationActivity extends WidgetBaseConfigurationActivity {
    @Override
    protected void saveSize(Context context, int appWidgetId, float size) {
        WidgetPreferences.setSize("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, this.appWidgetId, size);
    }

    @Override
    protected void saveTextColor(Context context, int appWidgetId, int textColor) {
        WidgetPreferences.setText("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, appWidgetId, textColor);
    }

    @Override
    protected void savePeriod(Context context, int appWidgetId, int selectedPeriod) {
        WidgetPreferences.setUpdatePeriod("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, appWidgetId, selectedPeriod);
    }

    /**
     * Chooses between drawing now and waiting for a location, based on whether a location is
     * already stored for appWidgetId.
     */
    @Override
    protected void updateWidget() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        // Non-null means the user picked or previously saved a location, so the provider can
        // render right away. The location is fetched again for the call itself.
        if (WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", this, appWidgetId) != null) {
            Widget1x4Provider.updateWidget(this, widgetManager, appWidgetId, WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", this, appWidgetId));
            return;
        }
        // The pending intent comes from Widget1x4Provider's buildPendingIntent with the RefreshGPS
        // action and this widget id. It is what LocationHelper is given to fire.
        PendingIntent pIntent = Widget1x4Provider.buildPendingIntent(this, appWidgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider.RefreshGPS");
        LocationHelper lHelper = new LocationHelper(this);
        // If location services are disabled, no request is made and the widget is not drawn by
        // this call.
        if (lHelper.isLocationEnabled()) {
            lHelper.requestPendingUpdates(this, pIntent);
        }
    }

    /**
     * The fixed last argument differs per setting: Integer.MIN_VALUE for background, 16777215 for
     * text color.
     */
    @Override
    protected int loadBackgroundColor(Context context, int appWidgetId) {
        return WidgetPreferences.getBackground("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, appWidgetId, Integer.MIN_VALUE);
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * A null return is the condition updateWidget tests to decide that no location is stored yet.
     */
    @Override
    protected WeatherLocation loadLocation(Context context, int id) {
        return WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, id);
    }

    @Override
    protected int loadTextColor(Context context, int appWidgetId) {
        return WidgetPreferences.getText("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, appWidgetId, 16777215);
    }

    @Override
    protected int loadPeriod(Context context, int id) {
        return WidgetPreferences.getUpdatePeriod("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, id);
    }

    @Override
    protected float loadSize(Context context, int id) {
        return WidgetPreferences.getSize("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, appWidgetId);
    }

    @Override
    protected void resetOpacity(Context context, int id) {
        WidgetPreferences.clearCurrentForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, id);
    }

    @Override
    protected void resetTextColor(Context context, int id) {
        WidgetPreferences.clearDailyForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, id);
    }

    @Override
    protected void resetSize(Context context, int id) {
        WidgetPreferences.clearHourlyForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, id);
    }

    @Override
    protected void saveBackgroundColor(Context context, int appWidgetId, int color) {
        WidgetPreferences.setBackground("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, appWidgetId, color);
    }

    /**
     * updateWidget later reads this stored location back to draw the widget without waiting for a
     * location update.
     */
    @Override
    protected void saveLocation(Context context, int appWidgetId, WeatherLocation weatherLocation) {
        WidgetPreferences.setLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, appWidgetId, weatherLocation);
    }
}
