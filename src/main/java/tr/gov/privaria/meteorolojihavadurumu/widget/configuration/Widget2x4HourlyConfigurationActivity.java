/*
 * Stores and restores the settings of one 2x4 hourly widget through WidgetPreferences, and redraws
 * that widget through Widget2x4HourlyProvider. WidgetBaseConfigurationActivity runs the screen and
 * calls these overrides. It uses the load methods while building its controls, the three reset
 * methods right after a location is picked, and the save methods followed by updateWidget when the
 * forward button is pressed. Every load, save and clear here passes the same fixed key string with
 * the widget id, so each getter reads back exactly what its setter wrote.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.configuration;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.location.LocationHelper;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetPreferences;
import tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4HourlyProvider;

public class Widget2x4HourlyConfigurationActivity extends WidgetBaseConfigurationActivity {

    @Override
    protected Context getContext() {
        // The base class asks for a context through this method, so preferences, dialogs and the
        // location helper all run against this activity.
        return this;
    }

    @Override
    protected void updateWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // A non-null stored location means a listed or searched place was chosen. The GPS row
        // makes the base save null instead, which sends control to the else branch.
        if (WidgetPreferences.getLocation(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                this,
                appWidgetId) != null) {
            // The location is read again and handed to the provider, which redraws this widget id
            // with it.
            Widget2x4HourlyProvider.updateWidget(this, appWidgetManager, appWidgetId,
                    WidgetPreferences.getLocation(
                            "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                            this,
                            appWidgetId));
        } else {
            // With no fixed place, a PendingIntent carrying the RefreshGPS action for this widget
            // id is built, so that location fixes can be delivered back to the provider.
            PendingIntent pendingIntent = Widget2x4HourlyProvider.createPendingIntent(this, appWidgetId,
                    "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4HourlyProvider.RefreshGPS");
            LocationHelper locationHelper = new LocationHelper(this);
            // Location updates are requested only while location services are on. Otherwise this
            // method does nothing further.
            if(locationHelper.isLocationEnabled()) {
                locationHelper.requestPendingUpdates(this, pendingIntent);
            }
        }
    }

    @Override
    protected WeatherLocation loadLocation(Context context, int appWidgetId) {
        // Returns null when no place was stored for this widget id, and the base then falls back
        // to the GPS location or hides the selection.
        return WidgetPreferences.getLocation(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                context,
                appWidgetId);
    }

    @Override
    protected void saveLocation(Context context, int appWidgetId, WeatherLocation widgetLocation) {
        WidgetPreferences.setLocation(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                context,
                appWidgetId,
                widgetLocation);
    }

    @Override
    protected int loadBackgroundColor(Context context, int appWidgetId) {
        // Integer.MIN_VALUE is returned when nothing is stored. Its top byte is 128, so the base
        // opacity seek bar starts at round(128 / 255 * 100) = 50.
        return WidgetPreferences.getBackground(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                context,
                appWidgetId,
                Integer.MIN_VALUE);
    }

    @Override
    protected void saveBackgroundColor(Context context, int appWidgetId, int backgroundColor) {
        WidgetPreferences.setBackground(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                context,
                appWidgetId,
                backgroundColor);
    }

    @Override
    protected int loadTextColor(Context context, int appWidgetId) {
        // 16777215 is returned when no text color has been stored for this widget id.
        return WidgetPreferences.getText(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                context,
                appWidgetId,
                16777215);
    }

    @Override
    protected void saveTextColor(Context context, int appWidgetId, int textColor) {
        WidgetPreferences.setText(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                context,
                appWidgetId,
                textColor);
    }

    @Override
    protected int loadPeriod(Context context, int appWidgetId) {
        // The result is in minutes. The base marks the matching row among 0, 5, 10, 15, 30 and 60,
        // and marks no row for any other value.
        return WidgetPreferences.getUpdatePeriod(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                context,
                appWidgetId
        );
    }

    @Override
    protected void savePeriod(Context context, int appWidgetId, int period) {
        WidgetPreferences.setUpdatePeriod(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                context,
                appWidgetId,
                period
        );
    }

    @Override
    protected float loadSize(Context context, int appWidgetId) {
        // The base compares this float exactly against its 1.0x to 1.6x list, so a value that
        // differs by rounding leaves no size row selected.
        return WidgetPreferences.getSize(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                context,
                appWidgetId
        );
    }

    @Override
    protected void saveSize(Context context, int appWidgetId, float size) {
        WidgetPreferences.setSize(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                context,
                appWidgetId,
                size
        );
    }

    @Override
    protected void resetOpacity(Context context, int appWidgetId) {
        // Clears the stored current forecast for this widget. The base calls this right after
        // saving a newly picked location.
        WidgetPreferences.clearCurrentForecast(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                context,
                appWidgetId
        );
    }

    @Override
    protected void resetTextColor(Context context, int appWidgetId) {
        // Clears the stored daily forecast for this widget. It is the second of the three clears
        // the base runs after a location pick.
        WidgetPreferences.clearDailyForecast(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                context,
                appWidgetId
        );
    }

    @Override
    protected void resetSize(Context context, int appWidgetId) {
        // Clears the stored hourly forecast for this widget, completing the reset sequence the
        // base runs after a location pick.
        WidgetPreferences.clearHourlyForecast(
                "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity",
                context,
                appWidgetId
        );
    }
}
