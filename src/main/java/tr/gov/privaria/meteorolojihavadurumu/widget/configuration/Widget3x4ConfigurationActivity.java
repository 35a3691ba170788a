/*
 * Keeps the per-widget settings of a 3x4 widget in WidgetPreferences and refreshes that widget
 * through Widget3x4Provider. WidgetBaseConfigurationActivity owns the screen and the call order.
 * It reads values through the load overrides as it builds, clears three forecasts after each
 * location choice, and on confirmation saves period, size and colors before calling updateWidget.
 * All methods share one key string plus the widget id, so a setting written here is the one loaded
 * back.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.configuration;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.location.LocationHelper;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetPreferences;
import tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider;

public class Widget3x4ConfigurationActivity extends WidgetBaseConfigurationActivity {

    @Override
    protected Context getContext() {
        // Gives the base class this activity as the context for preferences, dialogs and location
        // checks.
        return this;
    }

    @Override
    protected void updateWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // A stored place means a city was chosen. Null means the GPS entry was picked, because the
        // base saves null for that row.
        if (WidgetPreferences.getLocation(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                this,
                appWidgetId) != null) {
            // Fetches the stored location a second time and asks the provider to refresh this
            // widget id with it.
            Widget3x4Provider.refreshWidget(this, appWidgetManager, appWidgetId,
                    WidgetPreferences.getLocation(
                            "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                            this,
                            appWidgetId));
        } else {
            // No stored place: an action intent tagged RefreshGPS for this widget id is made so
            // location results can be routed back to the provider.
            PendingIntent pendingIntent = Widget3x4Provider.createActionIntent(this, appWidgetId,
                    "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshGPS");
            LocationHelper locationHelper = new LocationHelper(this);
            // The update request is skipped entirely while location services are disabled.
            if(locationHelper.isLocationEnabled()) {
                locationHelper.requestPendingUpdates(this, pendingIntent);
            }
        }
    }

    @Override
    protected WeatherLocation loadLocation(Context context, int appWidgetId) {
        // Null here means no place is stored, and the base then tries the GPS location before
        // hiding the selection row.
        return WidgetPreferences.getLocation(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                context,
                appWidgetId);
    }

    @Override
    protected void saveLocation(Context context, int appWidgetId, WeatherLocation widgetLocation) {
        WidgetPreferences.setLocation(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                context,
                appWidgetId,
                widgetLocation);
    }

    @Override
    protected int loadBackgroundColor(Context context, int appWidgetId) {
        // With nothing stored, Integer.MIN_VALUE comes back. Its top byte, 128, becomes a starting
        // opacity of 50 in the base.
        return WidgetPreferences.getBackground(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                context,
                appWidgetId,
                Integer.MIN_VALUE);
    }

    @Override
    protected void saveBackgroundColor(Context context, int appWidgetId, int backgroundColor) {
        WidgetPreferences.setBackground(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                context,
                appWidgetId,
                backgroundColor);
    }

    @Override
    protected int loadTextColor(Context context, int appWidgetId) {
        // 16777215 is the fallback returned when no text color is stored for this widget.
        return WidgetPreferences.getText(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                context,
                appWidgetId,
                16777215);
    }

    @Override
    protected void saveTextColor(Context context, int appWidgetId, int textColor) {
        WidgetPreferences.setText(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                context,
                appWidgetId,
                textColor);
    }

    @Override
    protected int loadPeriod(Context context, int appWidgetId) {
        // Minutes between updates. The base selects a row only if the value is one of 0, 5, 10,
        // 15, 30 or 60.
        return WidgetPreferences.getUpdatePeriod(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                context,
                appWidgetId
        );
    }

    @Override
    protected void savePeriod(Context context, int appWidgetId, int period) {
        WidgetPreferences.setUpdatePeriod(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                context,
                appWidgetId,
                period
        );
    }

    @Override
    protected float loadSize(Context context, int appWidgetId) {
        // This is compared with == against the base's size list, so only an exactly equal float
        // gets a row selected.
        return WidgetPreferences.getSize(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                context,
                appWidgetId
        );
    }

    @Override
    protected void saveSize(Context context, int appWidgetId, float size) {
        WidgetPreferences.setSize(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                context,
                appWidgetId,
                size
        );
    }

    @Override
    protected void resetOpacity(Context context, int appWidgetId) {
        // Clears this widget's stored current forecast. The base calls this immediately after a
        // new location is saved.
        WidgetPreferences.clearCurrentForecast(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                context,
                appWidgetId
        );
    }

    @Override
    protected void resetTextColor(Context context, int appWidgetId) {
        // Clears this widget's stored daily forecast as the second step of the base's
        // post-selection reset.
        WidgetPreferences.clearDailyForecast(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                context,
                appWidgetId
        );
    }

    @Override
    protected void resetSize(Context context, int appWidgetId) {
        // Clears this widget's stored hourly forecast as the final step of the base's
        // post-selection reset.
        WidgetPreferences.clearHourlyForecast(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity",
                context,
                appWidgetId
        );
    }
}
