/*
 * Keeps a 1x4 home-screen weather widget filled with the current conditions for a stored or
 * GPS-derived location, refreshing it on a timer, on a refresh tap and when a location fix
 * arrives. Broadcasts reach onReceive or onUpdate, which choose a widget id and location and call
 * updateWidget. updateWidget first pushes a loading state, then takes one of three async paths: a
 * known station id goes straight to loadForecast, coordinates are first resolved to a location by
 * the API, and no location falls back to the stored GPS location. Each path ends in
 * bindClickIntents, which rebinds the click targets, re-arms the one-shot refresh alarm and pushes
 * the RemoteViews. Retry counts for failed network calls live in one static map keyed by widget id
 * and shared by all these callbacks.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.location.LocationResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.LinkedHashMap;

import app.location.LocationHelper;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.MainActivity;
import tr.gov.privaria.meteorolojihavadurumu.MyFirebaseMessagingService;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetLayoutUpdater;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetPreferences;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetViewUpdater;
import tr.gov.privaria.meteorolojihavadurumu.widget.configuration.Widget1x4ConfigurationActivity;
import app.api.ApiClient;
import app.api.WeatherService;

/**
 * Implementation of App Widget functionality.
 */
public class Widget1x4Provider extends AppWidgetProvider {
    /**
     * Number of failed attempts of the current network request, per widget id; created on first
     * use and reset to 0 whenever a new location or forecast request starts.
     */
    private static LinkedHashMap<Integer, Integer> retryCounts;

    /**
     * Chooses which error icon showError displays; passing null instead means the data loaded and
     * the forecast content is shown.
     */
    public enum ConnectionError {
        CONNECTION_INTERNET_ERROR, CONNECTION_SERVER_ERROR
    }

    /**
     * Applies the configured size multiplier and text color to the location, condition and clock
     * areas through the shared layout helpers, with flags fixed for this 1x4 layout.
     */
    public static void applyStyle(final RemoteViews rv, Context context, float multiplier, int color){
        WidgetLayoutUpdater.applyLocationStyle(rv, context, multiplier, true, color);
        WidgetLayoutUpdater.applyConditionStyle(rv, context, multiplier, false, true, color);
        WidgetLayoutUpdater.applyClockStyle(rv, context, multiplier, true, color);
    }
    /**
     * Every branch ends by showing the refresh button and hiding the progress bar, undoing the
     * loading state that updateWidget sets. On an error the content is made INVISIBLE rather than
     * GONE, so it keeps its space and the layout does not shift.
     */
    private static void showError(final RemoteViews rv, final ConnectionError connectionError) {
        if(connectionError == null) {
            rv.setViewVisibility(tr.gov.privaria.meteorolojihavadurumu.R.id.current_forecast_visibility, View.VISIBLE);
            rv.setViewVisibility(tr.gov.privaria.meteorolojihavadurumu.R.id.current_forecast_error, View.GONE);
        }else if(connectionError == ConnectionError.CONNECTION_INTERNET_ERROR) {
            rv.setViewVisibility(tr.gov.privaria.meteorolojihavadurumu.R.id.current_forecast_visibility, View.INVISIBLE);
            rv.setViewVisibility(tr.gov.privaria.meteorolojihavadurumu.R.id.current_forecast_error, View.VISIBLE);
            rv.setImageViewResource(tr.gov.privaria.meteorolojihavadurumu.R.id.current_forecast_error, tr.gov.privaria.meteorolojihavadurumu.R.drawable.ic_no_internet_connection);
        }else if(connectionError == ConnectionError.CONNECTION_SERVER_ERROR) {
            rv.setViewVisibility(tr.gov.privaria.meteorolojihavadurumu.R.id.current_forecast_visibility, View.INVISIBLE);
            rv.setViewVisibility(tr.gov.privaria.meteorolojihavadurumu.R.id.current_forecast_error, View.VISIBLE);
            rv.setImageViewResource(tr.gov.privaria.meteorolojihavadurumu.R.id.current_forecast_error, tr.gov.privaria.meteorolojihavadurumu.R.drawable.ic_error_icon);
        }
        // Runs for null and for both error kinds, so a finished load always makes the widget
        // refreshable again.
        rv.setViewVisibility(tr.gov.privaria.meteorolojihavadurumu.R.id.widget_refresh, View.VISIBLE);
        rv.setViewVisibility(tr.gov.privaria.meteorolojihavadurumu.R.id.widget_progressbar, View.INVISIBLE);

    }
    /**
     * Used for the alarm and for GPS updates, and rebuilt in onDeleted with the same arguments so
     * that it matches the existing PendingIntent and can cancel it.
     */
    public static PendingIntent buildPendingIntent(Context context, int widgetId, String action){
        Intent refreshIntent = new Intent(context, Widget1x4Provider.class);

        // The GPS intent carries no extra or data URI, so onReceive must read the widget id back
        // out of the action suffix.
        if(!action.equals("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider.RefreshGPS")){
            refreshIntent.setAction(action);
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            refreshIntent.setData(Uri.withAppendedPath(Uri.parse("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider" + "://widget_1x4/id/"), String.valueOf(widgetId)));
        }else{
            // The widget id is carried in the action itself
            refreshIntent.setAction("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider.RefreshGPS-"+ widgetId);
        }
        // Request code widgetId plus the per-widget data URI keep one widget's PendingIntent from
        // replacing another's. On Android 12 and later FLAG_MUTABLE is added to
        // FLAG_UPDATE_CURRENT.
        return PendingIntent.getBroadcast(context, widgetId, refreshIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * Also the point where the finished RemoteViews reach the screen, and where the next refresh
     * alarm is armed. Every load path ends here, so a refresh keeps scheduling the next one for as
     * long as the widget exists.
     */
    private static void bindClickIntents(Context context, AppWidgetManager appWidgetManager, final int widgetId, final RemoteViews rv) {

        // Opening the alarms screen needs no fill-in, so on Android 12 and later the intent is
        // made immutable. Earlier versions get no flag.
        int flagImmutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Clock
            PendingIntent clockIntent = PendingIntent.getActivity(context, 0,
                    new Intent(AlarmClock.ACTION_SHOW_ALARMS), flagImmutable);
            // The clock intent uses request code 0 and no data, so all widgets share one
            // PendingIntent for it.
            rv.setOnClickPendingIntent(tr.gov.privaria.meteorolojihavadurumu.R.id.intent_clock_application,
                    clockIntent);

        }

        // Refresh
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT;
        // Before Android 12, FLAG_CANCEL_CURRENT replaces any older PendingIntent that matches
        // this one. The request code is 0 for every widget, so the per-widget data URI below is
        // what keeps the widgets' refresh intents apart.
        Intent refreshIntent = new Intent(context, Widget1x4Provider.class);
        // onReceive proceeds for this action only if the widget id extra below is valid.
        refreshIntent.setAction("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider" + ".RefreshClickTag");
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        refreshIntent.setData(Uri.withAppendedPath(Uri.parse("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider" + "://widget_1x4/id/"), String.valueOf(widgetId)));
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, flag);
        rv.setOnClickPendingIntent(tr.gov.privaria.meteorolojihavadurumu.R.id.widget_refresh_frame_layout, refreshPendingIntent);

        // Settings
        Intent configurationIntent = new Intent(context, Widget1x4ConfigurationActivity.class);
        configurationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // A boolean extra, keyed by the configuration activity's flag name, tells the opened
        // configuration screen how it was launched.
        configurationIntent.putExtra("tr.com.beldelin.meteoroloji.widget.configuration.WidgetBaseConfigurationActivity.IntentFlag", true);
        // Without this per-widget URI, each widget's settings PendingIntent (request code 0) would
        // replace the previous widget's, and every settings button would open the same widget id.
        configurationIntent.setData(Uri.withAppendedPath(Uri.parse("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider" + "://widget_1x4/id/"), String.valueOf(widgetId)));
        PendingIntent configurationPendingIntent = PendingIntent.getActivity(context, 0, configurationIntent, flag);
        rv.setOnClickPendingIntent(tr.gov.privaria.meteorolojihavadurumu.R.id.widget_settings_frame_layout, configurationPendingIntent);

        // Re-arming here replaces any pending alarm for this widget, because buildPendingIntent
        // returns the same PendingIntent each time.
        scheduleRefresh(context, widgetId);
        appWidgetManager.updateAppWidget(widgetId, rv);
    }

    /**
     * The stored period is in minutes: 0 means no automatic refresh and any negative value means
     * 30 minutes. For example, a period of 15 fires RefreshAlarm 15 * 60 * 1000 = 900000 ms after
     * now. The alarm fires once; it is re-armed when the broadcast arrives and again after each
     * load.
     */
    public static void scheduleRefresh(Context context, int widgetId) {
        int refreshPeriod = WidgetPreferences.getUpdatePeriod("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, widgetId);

        if(refreshPeriod != 0) {
            int delay;
            // Negative periods fall back to a fixed 30-minute default.
            if(refreshPeriod < 0){
                delay = 30;
            }else{
                delay = refreshPeriod;
            }

            PendingIntent refreshPendingIntent = buildPendingIntent(context, widgetId , "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider" + ".RefreshAlarm");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // On Android 12 and later, exact alarms need permission. Without it, the inexact
            // setAndAllowWhileIdle is used so the alarm still fires, possibly late.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (!alarmManager.canScheduleExactAlarms())) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (delay * 60 * 1000L), refreshPendingIntent);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The millisecond arithmetic is done in long, via 1000L, so large minute
                    // values do not overflow int.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (delay * 60 * 1000L), refreshPendingIntent);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (delay * 60 * 1000L), refreshPendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (delay * 60 * 1000L), refreshPendingIntent);
                    }
                }
            }
        }
    }
    /**
     * Shows the location name at once, then fetches current conditions for location.merkezId and
     * falls back to the last saved forecast for this widget when no fresh one arrives.
     */
    private static void loadForecast(final Context context, final AppWidgetManager appWidgetManager, final int widgetId, final RemoteViews rv, final WeatherLocation location) {

        WidgetViewUpdater.updateLocation(rv, location);

        // Load forecast
        WeatherService service = ApiClient.getService(context);

        if (Widget1x4Provider.retryCounts == null) {
            Widget1x4Provider.retryCounts = new LinkedHashMap<Integer, Integer>();
        }

        // Resetting to 0 means failures are counted from this request's start, even if an earlier
        // location lookup for the same widget already used up retries.
        Widget1x4Provider.retryCounts.put(widgetId, 0);

        // Read before the call so that both callbacks can fall back to the same cached forecast.
        final Resource cached = (Resource) WidgetPreferences.getCurrentForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, widgetId);

        // Kept final so that onFailure can clone it: a Retrofit Call can be executed only once, so
        // each retry needs a fresh copy.
        final Call<ResourceList> callRetrieveCurrent = service.getCurrentConditions(location.merkezId);
        callRetrieveCurrent.enqueue(new Callback<ResourceList>() {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                Resource currentForecast = cached;

                // A non-2xx response or an empty list leaves the cached forecast in place; only a
                // non-empty body overwrites the cache, with its first element.
                if (response.body() != null && response.body().size() != 0) {
                    currentForecast = response.body().get(0);
                    WidgetPreferences.setCurrentForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, widgetId, currentForecast);
                }

                if (currentForecast != null) {
                    WidgetViewUpdater.updateCurrent(rv, currentForecast, context, location, true, true);
                    showError(rv, null);
                } else {
                    showError(rv, ConnectionError.CONNECTION_SERVER_ERROR);
                }
                // Pushes the filled-in views and re-arms the refresh alarm.
                bindClickIntents(context,appWidgetManager,widgetId,rv);
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {

                // The count starts at 0, so failures at counts 0 to 5 re-enqueue the call, giving
                // 7 attempts in all. The seventh failure sees 6 and gives up.
                Integer retries = Widget1x4Provider.retryCounts.get(widgetId);

                if(retries == null){
                    Widget1x4Provider.retryCounts.put(widgetId, 1);
                    // The null branch covers a missing entry, in which case this failure counts as
                    // the first.
                    callRetrieveCurrent.clone().enqueue(this);
                }else{
                    // After giving up, the widget still shows the cached forecast if there is one.
                    // The server-error icon appears only when nothing was ever cached.
                    if(retries >= 6){
                        if (cached != null) {
                            WidgetViewUpdater.updateCurrent(rv, cached, context, location, true, true);
                            showError(rv, null);
                        } else {
                            showError(rv, ConnectionError.CONNECTION_SERVER_ERROR);
                        }
                        // Ends the failure path the same way as a success, so the widget leaves
                        // the loading state and keeps its refresh alarm.
                        bindClickIntents(context,appWidgetManager,widgetId,rv);
                    }else{
                        Widget1x4Provider.retryCounts.put(widgetId, ++retries);
                        callRetrieveCurrent.clone().enqueue(this);
                    }
                }

                t.printStackTrace();
            }
        });
    }

    /**
     * Ids of -1 are ignored. A new RemoteViews is built on each call, so every setting is applied
     * from scratch rather than layered onto an earlier state.
     */
    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int widgetId, final WeatherLocation location) {

        if(widgetId != -1) {
            final RemoteViews rv = new RemoteViews(context.getPackageName(), tr.gov.privaria.meteorolojihavadurumu.R.layout.widget_1x4);

            // Loading state: refresh hidden, spinner shown until showError restores them at the
            // end of the load.
            rv.setViewVisibility(tr.gov.privaria.meteorolojihavadurumu.R.id.widget_refresh, View.INVISIBLE);
            rv.setViewVisibility(tr.gov.privaria.meteorolojihavadurumu.R.id.widget_progressbar, View.VISIBLE);

            // The defaults apply when the widget has no stored style; 0xFFFFFFFF is opaque white
            // text.
            int textColor = WidgetPreferences.getText("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity",context,widgetId, 0xFFFFFFFF);
            applyStyle(rv, context, WidgetPreferences.getSize("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity",context,widgetId), textColor);
            rv.setInt(tr.gov.privaria.meteorolojihavadurumu.R.id.widget_layout, "setBackgroundColor", WidgetPreferences.getBackground("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity",context,widgetId, Integer.MIN_VALUE));

            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

            Intent intent = new Intent(context, MainActivity.class);

            // MainActivity receives the station id as the location extra, or null when no location
            // is known. Request code widgetId keeps each widget's launch intent separate.
            intent.putExtra("location", location != null ? location.merkezId : null);
            PendingIntent startAppPendingIntent = PendingIntent.getActivity(context, widgetId, intent, flag);
            rv.setOnClickPendingIntent(tr.gov.privaria.meteorolojihavadurumu.R.id.widget_intent_application, startAppPendingIntent);

            //Button refresh handler Tag
            bindClickIntents(context, appWidgetManager, widgetId, rv);

            // A merkezId of -1 means the location is only known by its coordinates
            if ((location != null) && (location.merkezId != -1)) {
                // Known station: only the forecast request is needed.
                loadForecast(context, appWidgetManager, widgetId, rv, location);

            }else if(location != null){
                if (Widget1x4Provider.retryCounts == null) {
                    Widget1x4Provider.retryCounts = new LinkedHashMap<Integer, Integer>();
                }

                // Fresh retry budget for the coordinate lookup. loadForecast resets it again once
                // the location is resolved.
                Widget1x4Provider.retryCounts.put(widgetId, 0);

                // Coordinates are sent as strings built by concatenation with an empty string.
                final Call<Resource> resourceCallRetrieveLocation = ApiClient.getService(context).getLocationByCoordinates(location.enlem + "", location.boylam + "");

                resourceCallRetrieveLocation.enqueue(new Callback<Resource>() {
                    @Override
                    public void onResponse(Call<Resource> call, Response<Resource> response) {
                        if (response.body() == null) {
                            // No usable location came back: fall back to the last stored GPS location.
                            loadStoredGpsLocation(context, appWidgetManager, widgetId, rv);
                            return;
                        }
                        // The resolved location also becomes the stored GPS location and updates
                        // the notification subscription, so later fallbacks and pushes use it.
                        final WeatherLocation resolvedLocation = WeatherLocation.createLocationFromResource(response.body());
                        MyFirebaseMessagingService.updateLocationSubscription(resolvedLocation,context);
                        WidgetPreferences.setGpsLocation(resolvedLocation,context);
                        loadForecast(context, appWidgetManager, widgetId, rv, resolvedLocation);
                    }

                    @Override
                    public void onFailure(Call<Resource> call, Throwable t) {

                        Integer retries = Widget1x4Provider.retryCounts.get(widgetId);

                        if(retries == null){
                            Widget1x4Provider.retryCounts.put(widgetId, 1);
                            resourceCallRetrieveLocation.clone().enqueue(this);
                        }else{
                            // Same 7-attempt limit as the forecast call; after it, the stored GPS
                            // location is used instead.
                            if(retries >= 6){
                                loadStoredGpsLocation(context, appWidgetManager, widgetId, rv);
                            }else{
                                Widget1x4Provider.retryCounts.put(widgetId, ++retries);
                                resourceCallRetrieveLocation.clone().enqueue(this);
                            }
                        }

                        t.printStackTrace();
                    }
                });
            }
            // No location at all, for example when updateWidget is called straight from onUpdate
            // without a stored one.
            if(location == null) {
                loadStoredGpsLocation(context, appWidgetManager, widgetId, rv);
            }
        }
    }

    /**
     * Loads the forecast for the last stored GPS location, or shows the server error when none is
     * stored.
     */
    private static void loadStoredGpsLocation(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews rv) {
        // Reads the single app-wide GPS location, not one kept per widget.
        final WeatherLocation gpsLocation = WidgetPreferences.getGpsLocation(context);
        if (gpsLocation != null) {
            loadForecast(context, appWidgetManager, widgetId, rv, gpsLocation);
        } else {
            // Without a stored location there is nothing to fetch, so the error is shown and the
            // views are pushed right away.
            showError(rv, ConnectionError.CONNECTION_SERVER_ERROR);
            bindClickIntents(context, appWidgetManager, widgetId, rv);
        }
    }

    /**
     * Resizing does not redraw: the layout keeps its current content until the next refresh.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            PendingIntent refreshAlarmPendingIntent = buildPendingIntent(context, appWidgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider" + ".RefreshAlarm");
            // Both the PendingIntent and the AlarmManager entry are cancelled, so neither a later
            // alarm nor a reused PendingIntent can refresh a deleted widget.
            refreshAlarmPendingIntent.cancel();

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(refreshAlarmPendingIntent);

            PendingIntent refreshGPSPendingIntent = buildPendingIntent(context,appWidgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider" + ".RefreshGPS");
            LocationHelper helper = new LocationHelper(context);
            // Location updates are removed before the PendingIntent is cancelled, while it still
            // matches the registered request.
            helper.removePendingUpdates(refreshGPSPendingIntent);
            refreshGPSPendingIntent.cancel();

            WidgetPreferences.removeWidget("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // RefreshClickTag and RefreshAlarm intents carry the id as an extra. GPS intents do not,
        // and get their id below.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        WeatherLocation location = WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context,appWidgetId);

        if(intent.getAction().startsWith("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider" + ".RefreshGPS")){
            // The GPS action has the form prefix plus "-" plus id, as built by buildPendingIntent.
            // For example, "...RefreshGPS-42" yields widget 42.
            appWidgetId = Integer.parseInt(intent.getAction().split("-")[1]);
            location = WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context,appWidgetId);
        }

        // A fix is used only when the widget has no stored location. If it has one, the GPS
        // broadcast simply refreshes with that location.
        if(location == null && intent.getAction().startsWith("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider" + ".RefreshGPS")){
            //Initialize gps widget
            Log.d("WidgetUpdateGPS", "Widget Id: " + appWidgetId + " PrefsName: " + "tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity");
            PendingIntent refreshGPSPendingIntent = buildPendingIntent(context,appWidgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider" + ".RefreshGPS");
            LocationHelper helper = new LocationHelper(context);
            // Location updates are requested as a one-shot: they are removed as soon as a result
            // arrives.
            helper.removePendingUpdates(refreshGPSPendingIntent);

            // A broadcast without a result or without a last location ends here, and the widget
            // keeps its current content.
            LocationResult result = LocationResult.extractResult(intent);
            if(result != null) {
                if (result.getLastLocation() != null) {
                    // This location has only coordinates, so updateWidget sends it through the
                    // coordinate lookup path.
                    location = new WeatherLocation();
                    location.enlem = result.getLastLocation().getLatitude();
                    location.boylam = result.getLastLocation().getLongitude();
                } else {
                    return;
                }
            }else{
                return;
            }
        }else{
            // INVALID_APPWIDGET_ID means it's an application launch by icon. Don't try to update widget then do nothing.
            if ((!("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider" + ".RefreshClickTag").equals(intent.getAction())
                    && !("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider" + ".RefreshAlarm").equals(intent.getAction()))
                    || appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Ends on system broadcasts already handled by super, on unknown actions and on
                // intents without a widget id.
                return;
            }
            Log.d("WidgetUpdate", "Widget Id: " + appWidgetId + " PrefsName: " + "tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity");
            // Re-arms the one-shot alarm before loading, so the next refresh is scheduled even if
            // the load never finishes.
            scheduleRefresh(context, appWidgetId);
            if(location == null){
                // No stored location: request a GPS fix that comes back as a RefreshGPS broadcast
                PendingIntent refreshGPSPendingIntent = buildPendingIntent(context,appWidgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x4Provider" + ".RefreshGPS");
                LocationHelper helper = new LocationHelper(context);
                // With location services off, no request is made and the widget stays unchanged
                // until the next refresh.
                if (helper.isLocationEnabled()) {
                    helper.requestPendingUpdates(context, refreshGPSPendingIntent);
                }
                return;
            }
        }
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Reached only with a non-null location, from storage or from a fresh GPS fix.
        updateWidget(context, appWidgetManager, appWidgetId, location);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {

            // Arms the first alarm here; each later refresh re-arms it.
            scheduleRefresh(context, appWidgetId);

            WeatherLocation location = WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x4ConfigurationActivity", context, appWidgetId);
            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // A widget without a stored location goes down updateWidget's stored-GPS fallback, not
            // the GPS request that onReceive makes.
            updateWidget(context, manager, appWidgetId, location);
        }
    }



}
