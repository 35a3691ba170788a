/*
 * Drives a 2x4 home-screen widget that shows the current condition, a clock and a horizontal daily
 * forecast for either a configured location or one derived from a device location result.
 * Broadcasts enter through onReceive or onUpdate, which pick the widget id and its saved location
 * and pass them to updateWidget. updateWidget builds a RemoteViews in a loading state, binds click
 * intents, pushes it, and then fetches data asynchronously through loadForecasts, whose callbacks
 * fill the same RemoteViews and push it again. Refreshes repeat through a one-shot alarm that
 * scheduleRefreshAlarm re-arms whenever click intents are bound. Per-widget settings, cached
 * forecasts and the last GPS location are read from WidgetPreferences under one fixed preferences
 * name, while retry counts for failed network calls live in the static retryCounts map.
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

import app.api.ApiClient;
import app.api.WeatherService;
import app.location.LocationHelper;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.MainActivity;
import tr.gov.privaria.meteorolojihavadurumu.MyFirebaseMessagingService;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.widget.configuration.Widget2x4DailyConfigurationActivity;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetLayoutUpdater;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetPreferences;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetViewUpdater;

/**
 * To create an application widget, you need the following: An AppWidgetProviderInfo object, defined
 * as an XML resource An AppWidgetProvider class implementation <br>
 * <br>
 * An application widget is actually managed by another application, so in order to provide the
 * user interface, you will need to include resources within the package of the widget provider.
 */

public class Widget2x4DailyProvider extends AppWidgetProvider {
    /**
     * Failure counters keyed by widget id, created lazily and reset to 0 before each batch of
     * requests, and kept only as long as the process lives. The condition and daily callbacks of
     * one loadForecasts run share a single entry, so failures of either call count toward the same
     * limit of 6.
     */
    private static LinkedHashMap<Integer, Integer> retryCounts;

    /**
     * Only applies the text scale and color to the location, condition, clock and list sections
     * and to the dividers; text content and visibility are set elsewhere.
     */
    public static void renderWidget(RemoteViews widgetView, Context context, float scale, int color) {
        WidgetLayoutUpdater.applyLocationStyle(widgetView, context, scale, false, color);
        WidgetLayoutUpdater.applyConditionStyle(widgetView, context, scale, false, false, color);
        WidgetLayoutUpdater.applyClockStyle(widgetView, context, scale, false, color);
        WidgetLayoutUpdater.applyHorizontalListStyle(widgetView, context, scale, false, color);
        WidgetLayoutUpdater.applyDividerColor(widgetView, context, color, false);
    }

    /**
     * The connection status
     */
    public enum ConnectionError {
        /**
         * INTERNET hides both the current and the list sections at once, whereas SERVER affects
         * only the section named by the ForecastType argument.
         */
        CONNECTION_INTERNET_ERROR, CONNECTION_SERVER_ERROR
    }

    /**
     * The forecast types
     */
    public enum ForecastType {
        CURRENT_FORECAST, DAILY_FORECAST
    }

    /**
     * Switches sections between their data and error views. With no error, only the section of the
     * given type is shown. An internet error ignores the type (callers pass null) and swaps both
     * sections for the no-connection icon and the given text. A server error swaps only the typed
     * section, showing the error icon or, for the list, additionalDescription. Only the
     * RemoteViews is edited; nothing appears until the caller pushes it with updateAppWidget.
     */
    private static void showForecastStatus(RemoteViews widgetView, ConnectionError error, ForecastType type,
                                           String additionalDescription) {
        if (error == null) {
            if (type == ForecastType.CURRENT_FORECAST) {
                // Current Condition
                widgetView.setViewVisibility(R.id.current_forecast_visibility, View.VISIBLE);
                widgetView.setViewVisibility(R.id.current_forecast_error, View.GONE);
            } else {
                // Horizontal List
                widgetView.setViewVisibility(R.id.horizontal_list_visibility, View.VISIBLE);
                widgetView.setViewVisibility(R.id.horizontal_list_error, View.GONE);
            }

        } else if (error == ConnectionError.CONNECTION_INTERNET_ERROR) {
            // Current Condition
            widgetView.setViewVisibility(R.id.current_forecast_visibility, View.INVISIBLE);
            widgetView.setViewVisibility(R.id.horizontal_list_visibility, View.INVISIBLE);
            widgetView.setViewVisibility(R.id.current_forecast_error, View.VISIBLE);
            widgetView.setViewVisibility(R.id.horizontal_list_error, View.VISIBLE);
            widgetView.setImageViewResource(R.id.current_forecast_error, R.drawable.ic_no_internet_connection);
            widgetView.setTextViewText(R.id.horizontal_list_error, additionalDescription);

        } else if (error == ConnectionError.CONNECTION_SERVER_ERROR) {
            if (type == ForecastType.CURRENT_FORECAST) {
                // Current Condition
                widgetView.setViewVisibility(R.id.current_forecast_visibility, View.INVISIBLE);
                widgetView.setViewVisibility(R.id.current_forecast_error, View.VISIBLE);
                widgetView.setImageViewResource(R.id.current_forecast_error, R.drawable.ic_error_icon);

            } else {
                // Horizontal List
                widgetView.setViewVisibility(R.id.horizontal_list_visibility, View.INVISIBLE);
                widgetView.setViewVisibility(R.id.horizontal_list_error, View.VISIBLE);
                widgetView.setTextViewText(R.id.horizontal_list_error, additionalDescription);

            }

        }

        // Every outcome ends the loading state that updateWidget began by hiding the refresh
        // button and showing the progress bar.
        widgetView.setViewVisibility(R.id.widget_refresh, View.VISIBLE);
        widgetView.setViewVisibility(R.id.widget_progressbar, View.INVISIBLE);
    }

    /**
     * Creates and returns the action intent based on provided parameters. Required for performing
     * logic based on an app widget
     */
    public static PendingIntent buildActionIntent(Context context, int appWidgetId, String intentAction) {

        Intent intent = new Intent(context, Widget2x4DailyProvider.class);

        // RefreshGPS intents serve as location-update callbacks, so the widget id is carried as an
        // action suffix, e.g. ...RefreshGPS-17, instead of an extra or data URI; onReceive splits
        // the action on '-' to get 17 back.
        if (!intentAction.equals("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider.RefreshGPS")) {
            intent.setAction(intentAction);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The per-widget data URI makes intents for different widgets unequal under Intent
            // equality, which ignores extras. Their PendingIntents therefore do not overwrite one
            // another, and onDeleted can rebuild the same one to cancel it.
            intent.setData(Uri.withAppendedPath(Uri.parse(Widget2x4DailyProvider.class.getName() + "://widget_2x4_daily/id/"),
                    String.valueOf(appWidgetId)));
        } else {
            intent.setAction("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider.RefreshGPS" + "-" + appWidgetId);
        }

        // The request code is the widget id. From API level S a mutability flag is mandatory, and
        // mutable lets the sender fill in extras such as a location result when it fires.
        PendingIntent actionIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ?
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        return actionIntent;

    }

    /**
     * Binds the click intents to the RemoteViews components
     *
     * @param appWidgetManager
     *            - AppWidgetManager
     * @param appWidgetId
     *            - int
     * @param widgetView
     *            - RemoteViews
     */
    private static void bindClickIntents(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                         RemoteViews widgetView) {
        // Opens the clock application
        int pendingIntentFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE; //PendingIntent.FLAG_IMMUTABLE replaces 0 in API above 31
        }
        // ACTION_SHOW_ALARMS exists only from KitKat, so older devices get no click target on the
        // clock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat Clock Application Intent
            widgetView.setOnClickPendingIntent(R.id.intent_clock_application, PendingIntent
                    .getActivity(context, 0, new Intent(AlarmClock.ACTION_SHOW_ALARMS), pendingIntentFlags));
        }

        // Click intent for the refresh button
        int intentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        Intent refreshIntent = new Intent(context, Widget2x4DailyProvider.class);
        refreshIntent.setAction("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider.RefreshClickTag");
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Request code 0 is shared across widgets; the data URI carrying the widget id keeps each
        // widget's refresh PendingIntent separate, and FLAG_UPDATE_CURRENT refreshes its extras.
        refreshIntent.setData(Uri.withAppendedPath(
                Uri.parse("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider://widget_2x4_daily/id/"),
                String.valueOf(appWidgetId)));
        PendingIntent pendingRefreshIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, intentFlags);
        widgetView.setOnClickPendingIntent(R.id.widget_refresh_frame_layout, pendingRefreshIntent);

        // Click intent for the settings button
        Intent settingsIntent = new Intent(context, Widget2x4DailyConfigurationActivity.class);
        settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Boolean extra for the configuration screen; the data URI again keeps one widget's
        // settings PendingIntent apart from another's.
        settingsIntent.putExtra("tr.com.beldelin.meteoroloji.widget.configuration.WidgetBaseConfigurationActivity.IntentFlag", true);
        settingsIntent.setData(Uri.withAppendedPath(
                Uri.parse("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider://widget_2x4_daily/id/"),
                String.valueOf(appWidgetId)));

        PendingIntent pendingSettingsIntent = PendingIntent.getActivity(context, 0, settingsIntent, intentFlags);
        widgetView.setOnClickPendingIntent(R.id.widget_settings_frame_layout, pendingSettingsIntent);
        // Re-arms the one-shot refresh alarm on every bind, which happens on each render, so the
        // next refresh is timed from the most recent update.
        scheduleRefreshAlarm(context, appWidgetId);
        // Pushes the whole accumulated RemoteViews, so each later push carries every earlier
        // change as well as the newest one.
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }

    /**
     * Arms a single alarm that sends a RefreshAlarm broadcast after the saved period in minutes;
     * onReceive re-arms it, which makes the refresh repeat. A period of 0 schedules nothing, and a
     * negative value falls back to 30 minutes. For a period of 15 the trigger is now plus 15 × 60
     * 000 = 900 000 ms of elapsed realtime. Because the same PendingIntent is reused, a new call
     * replaces the pending alarm rather than adding a second one.
     */
    public static void scheduleRefreshAlarm(Context context, int appWidgetId) {
        int updatePeriodInterval = WidgetPreferences.getUpdatePeriod("tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4DailyConfigurationActivity", context, appWidgetId);
        if (updatePeriodInterval != 0) {
            if (updatePeriodInterval < 0) {
                updatePeriodInterval = 30;
            }
            PendingIntent pi = buildActionIntent(context, appWidgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider.RefreshAlarm");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // When exact alarms are not permitted from API level S on, an inexact alarm that
                // may run while idle is used and the exact paths below are skipped.
                if (!alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                            + (updatePeriodInterval * (60L * 1000L)), pi);
                    return;
                }
            }
            // From M the AllowWhileIdle variant lets the alarm fire in idle mode; KitKat and later
            // need setExact because plain set may be deferred there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                                                                                           + (updatePeriodInterval * (60L * 1000L)), pi);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                                                        + (updatePeriodInterval * (60L * 1000L)), pi);
                } else {
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                                                  + (updatePeriodInterval * (60L * 1000L)), pi);
                }
            }
        }
    }

    /**
     * Shows the location name, then starts the current-conditions and daily-forecast requests in
     * parallel. Each response stores the first list item as the new cache and renders it. A null
     * or empty body falls back to the cache read before the request, and with no cache the section
     * shows the server error. Both callbacks edit the same RemoteViews and each pushes it, so
     * whichever finishes last shows both results.
     */
    private static void loadForecasts(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                      RemoteViews widgetView, WeatherLocation weatherLocation) {
        WidgetViewUpdater.updateLocation(widgetView, weatherLocation);

        WeatherService service;
        Call<ResourceList> conditionCall, forecastCall;
        service = ApiClient.getService(context);

        if (retryCounts == null)
            retryCounts = new LinkedHashMap<>();
        // Resets this widget's failure budget; the onFailure callbacks below count against it.
        retryCounts.put(appWidgetId, 0);

        // The cache is read once, before the request, so the fallback is whatever was saved at
        // request time.
        Resource currentResource = (Resource) WidgetPreferences.getCurrentForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4DailyConfigurationActivity", context, appWidgetId);
        conditionCall = service.getCurrentConditions(weatherLocation.merkezId);
        conditionCall.enqueue(new Callback<ResourceList>() {

            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                Resource resource = currentResource;
                if (response.body() != null && response.body().size() != 0) {
                    resource = response.body().get(0);
                    WidgetPreferences.setCurrentForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4DailyConfigurationActivity", context, appWidgetId,
                            resource);
                }
                if (resource != null) {
                    WidgetViewUpdater.updateCurrent(widgetView, resource, context, weatherLocation, true, false);

                    showForecastStatus(widgetView, null, ForecastType.CURRENT_FORECAST, null);
                } else {
                    showForecastStatus(widgetView, ConnectionError.CONNECTION_SERVER_ERROR, ForecastType.CURRENT_FORECAST, null);
                }
                // Binding the click intents and updating the widget
                bindClickIntents(context, appWidgetManager, appWidgetId, widgetView);

            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {
                // Starting from 0, failures at counts 0 to 5 each bump the count and retry with a
                // clone, because a Retrofit Call can run only once. The failure seen at count 6
                // gives up and renders the cached resource or the server error. A missing entry is
                // treated as a first failure.
                Integer retryCount = retryCounts.get(appWidgetId);

                if (retryCount == null) {
                    retryCounts.put(appWidgetId, 1);
                    conditionCall.clone().enqueue(this);
                }
                else if (retryCount >= 6) {
                    if (currentResource != null) {
                        WidgetViewUpdater.updateCurrent(widgetView, currentResource, context, weatherLocation, true, false);
                        showForecastStatus(widgetView, null, ForecastType.CURRENT_FORECAST, null);
                    } else {
                        showForecastStatus(widgetView, ConnectionError.CONNECTION_SERVER_ERROR, ForecastType.CURRENT_FORECAST, null);
                    }
                    bindClickIntents(context, appWidgetManager, appWidgetId, widgetView);
                }
                else {
                    retryCounts.put(appWidgetId, retryCount + 1);
                    conditionCall.clone().enqueue(this);
                }
                t.printStackTrace();
            }
        });

        // For daily forecast
        String errorMessage = context.getResources().getString(R.string.daily_forecast_not_available);
        // Follows the same cache-then-network pattern as the current conditions, using the daily
        // cache and a localized message as the list's error text.
        Resource dailyResource = (Resource) WidgetPreferences.getDailyForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4DailyConfigurationActivity", context, appWidgetId);
        forecastCall = service.getDailyForecast(weatherLocation.merkezId);
        forecastCall.enqueue(new Callback<ResourceList>() {

            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                Resource resource = dailyResource;
                if (response.body() != null && response.body().size() != 0) {
                    resource = response.body().get(0);
                    WidgetPreferences.setDailyForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4DailyConfigurationActivity", context, appWidgetId,
                            resource);
                }
                if (resource != null) {
                    WidgetViewUpdater.updateDaily(widgetView, resource, context, false);

                    showForecastStatus(widgetView, null, ForecastType.DAILY_FORECAST, null);
                } else {
                    showForecastStatus(widgetView, ConnectionError.CONNECTION_SERVER_ERROR, ForecastType.DAILY_FORECAST, errorMessage);
                }
                bindClickIntents(context, appWidgetManager, appWidgetId, widgetView);

            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {
                // Same retry rule as the conditions callback, sharing its counter; once the limit
                // is reached, the cached daily resource or the not-available message is shown.
                Integer retryCount = retryCounts.get(appWidgetId);

                if (retryCount == null) {
                    retryCounts.put(appWidgetId, 1);
                    forecastCall.clone().enqueue(this);
                }
                else if (retryCount >= 6) {
                    if (dailyResource != null) {
                        WidgetViewUpdater.updateDaily(widgetView, dailyResource, context, false);
                        showForecastStatus(widgetView, null, ForecastType.DAILY_FORECAST, null);
                    } else {
                        showForecastStatus(widgetView, ConnectionError.CONNECTION_SERVER_ERROR, ForecastType.DAILY_FORECAST, errorMessage);
                    }
                    bindClickIntents(context, appWidgetManager, appWidgetId, widgetView);
                }
                else {
                    retryCounts.put(appWidgetId, retryCount + 1);
                    forecastCall.clone().enqueue(this);
                }
                t.printStackTrace();
            }
        });
    }

    /**
     * Renders one widget from scratch: builds a fresh RemoteViews in a loading state, applies the
     * saved text size, color and background, binds the click intents and pushes the result, then
     * fills in data asynchronously. The location decides the path. A location whose merkezId is
     * not -1 loads forecasts directly; a location with merkezId -1 is first resolved from its
     * coordinates; null falls back to the last saved GPS location or the no-connection state.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                    WeatherLocation weatherLocation) {
        // An id of -1 is treated as no widget, and nothing is rendered.
        if (appWidgetId == -1)
            return;

        // Message shown when there is no internet connection
        String additionalDescription = context.getResources().getString(R.string.check_internet_connection);

        // Construct the RemoteViews object
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_2x4);
        // Loading state: the refresh button is hidden and the progress bar shown until
        // showForecastStatus reverses them.
        widgetView.setViewVisibility(R.id.widget_refresh, View.INVISIBLE);
        widgetView.setViewVisibility(R.id.widget_progressbar, View.VISIBLE);
        // Update the text item on the widget
        int color = WidgetPreferences.getText("tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4DailyConfigurationActivity", context, appWidgetId,
                0xFF1E222E);
        // The size preference serves as the scale factor for every text style.
        renderWidget(widgetView, context, WidgetPreferences.getSize("tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4DailyConfigurationActivity", context, appWidgetId), color);
        // Update the background item on the widget
        widgetView.setInt(R.id.widget_layout, "setBackgroundColor", WidgetPreferences.getBackground("tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4DailyConfigurationActivity",
                context, appWidgetId, -2130706433));

        int activityFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("location", (weatherLocation != null) ? weatherLocation.merkezId : null);
        // The request code is the widget id, so each widget keeps its own app-launch
        // PendingIntent, since Intent equality ignores extras. FLAG_UPDATE_CURRENT replaces the
        // location extra with this render's value.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, activityFlags);
        widgetView.setOnClickPendingIntent(R.id.widget_intent_application, pendingIntent);

        // Binding the click intents and updating the widget
        bindClickIntents(context, appWidgetManager, appWidgetId, widgetView);
        // Click intents were already pushed above, so the loading state shows while requests run.
        // A location with a merkezId other than -1 can be queried directly.
        if (weatherLocation != null && weatherLocation.merkezId != -1) {
            loadForecasts(context, appWidgetManager, appWidgetId, widgetView,
                          weatherLocation);
            return;
        }

        // If the user has configured the gps locations
        if (weatherLocation != null)
        {
            // The location here has merkezId -1, so it is looked up from its enlem and boylam.
            WeatherService service;
            Call<Resource> coordinateCall;
            
            // Create Service instance
            service = ApiClient.getService(context);

            if (retryCounts == null)
                retryCounts = new LinkedHashMap<>();
            // Reset before the lookup; loadForecasts resets the counter again, so the forecast
            // calls get a fresh budget once the lookup succeeds.
            retryCounts.put(appWidgetId, 0);
            coordinateCall = service.getLocationByCoordinates(
                weatherLocation.enlem+"", weatherLocation.boylam+"");
            coordinateCall.enqueue(new Callback<Resource>() {
                @Override
                public void onResponse(Call<Resource> call, Response<Resource> response) {
                    // HTTP errors and empty bodies are routed into onFailure so they follow the
                    // same retry path.
                    if (!response.isSuccessful() || response.body() == null) {
                        onFailure(call, new Exception("HTTP " + response.code()));
                        return;
                    }
                    // The resolved location updates the message subscription and is saved as the
                    // shared GPS location, which is not keyed by widget id, before it drives the
                    // forecast requests.
                    WeatherLocation updatedLocation = WeatherLocation.createLocationFromResource(response.body());
                    MyFirebaseMessagingService.updateLocationSubscription(updatedLocation, context);
                    WidgetPreferences.setGpsLocation(updatedLocation, context);
                    loadForecasts(context, appWidgetManager, appWidgetId, widgetView,
                            updatedLocation);
                }

                @Override
                public void onFailure(Call<Resource> call, Throwable t) {
                    {
                        // Same limit as the forecast calls. Once it is reached, the last saved GPS
                        // location is used if there is one; otherwise both sections show the
                        // no-connection state.
                        Integer retryCount = retryCounts.get(appWidgetId);
                        if (retryCount == null) {
                            retryCounts.put(appWidgetId, 1);
                            coordinateCall.clone().enqueue(this);
                        }
                        else if (retryCount >= 6) {
                            WeatherLocation gpsLocation = WidgetPreferences.getGpsLocation(context);
                            if (gpsLocation != null) {
                                loadForecasts(context, appWidgetManager, appWidgetId, widgetView, gpsLocation);
                            }
                            else {
                                showForecastStatus(widgetView, ConnectionError.CONNECTION_INTERNET_ERROR, null, additionalDescription);
                                bindClickIntents(context, appWidgetManager, appWidgetId, widgetView);
                            }
                        }
                        else {
                            retryCounts.put(appWidgetId, retryCount + 1);
                            coordinateCall.clone().enqueue(this);
                        }
                        t.printStackTrace();
                    }
                }
            });
       }
       else {
           // Obtain the saved GPS location
           if (weatherLocation == null) {
               // With no location at all, the last GPS location saved by any widget is reused;
               // otherwise the no-connection state is shown and pushed.
               WeatherLocation gpsLocation = WidgetPreferences.getGpsLocation(context);
               if (gpsLocation != null) {
                   loadForecasts(context, appWidgetManager, appWidgetId, widgetView, gpsLocation);
               } else {
                   showForecastStatus(widgetView, ConnectionError.CONNECTION_INTERNET_ERROR, null, additionalDescription);
                   bindClickIntents(context, appWidgetManager, appWidgetId, widgetView);
               }
           }
       }
    }

    /**
     * This is called when the App Widget's size or layout options change.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        // Only forwards to the base class; resizing does not re-render the widget here.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

    }

    /**
     * This is called when an instance the App Widget is deleted from the App Widget host.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // For each removed widget, the refresh alarm, its saved preferences and any pending
        // location request are cleared. The PendingIntents are rebuilt with buildActionIntent so
        // they equal the ones registered earlier and can be matched for cancellation.
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            PendingIntent pi = buildActionIntent(context, appWidgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider.RefreshAlarm");
            pi.cancel();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);

            WidgetPreferences.removeWidget("tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4DailyConfigurationActivity", context, appWidgetId);

            pi = buildActionIntent(context, appWidgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider.RefreshGPS");
            LocationHelper locationHelper = new LocationHelper(context);
            // Stops location updates that onReceive may have requested for a widget without a
            // configured location.
            locationHelper.removePendingUpdates(pi);
            pi.cancel();
        }
    }

    /**
     * This is called when the last instance of your App Widget is deleted from the App Widget host.
     * This is where you should clean up any work done in onEnabled(Context), such as delete a temporary
     * database.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

    }

    /**
     * This is called when an instance of the App Widget is created for the first time. For example, if
     * the user adds two instances of your App Widget, this is only called the first time. If you need
     * to open a new database or perform other setup that only needs to occur once for all App Widget
     * instances, then this is a good place to do it.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

    }

    /**
     * This is called for every broadcast and before each of the above callback methods. You normally
     * don't need to implement this method because the default AppWidgetProvider implementation filters
     * all App Widget broadcasts and calls the above methods as appropriate.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and the rest. The code below acts only on this provider's refresh actions and returns
        // for anything else.
        super.onReceive(context, intent);
        // RefreshGPS intents carry no id extra, so for them this yields INVALID_APPWIDGET_ID, and
        // the id is replaced just below.
        Integer appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        WeatherLocation weatherLocation = WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4DailyConfigurationActivity", context, appWidgetId);
        String prefsName = "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4DailyConfigurationActivity";

        if (intent.getAction().startsWith("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider.RefreshGPS"))
        {
            // Takes the part after '-', e.g. 17 from ...RefreshGPS-17; the action prefix contains
            // no '-', so index 1 holds the id.
            appWidgetId = Integer.parseInt(intent.getAction().split("-")[1]);
            weatherLocation = WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4DailyConfigurationActivity", context, appWidgetId);
        }

        // A location result is used only while the widget still has no configured location. If one
        // has since been configured, the chain below ends in the final return.
        if (weatherLocation == null && intent.getAction().startsWith("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider.RefreshGPS")) {
            Log.d("WidgetUpdateGPS", "Widget Id: " + appWidgetId + " PrefsName: " + prefsName);
            PendingIntent pi = buildActionIntent(context, appWidgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider.RefreshGPS");
            LocationHelper locationHelper = new LocationHelper(context);
            // Updates are removed as soon as one arrives, so each request yields a single
            // location.
            locationHelper.removePendingUpdates(pi);
            LocationResult result = LocationResult.extractResult(intent);
            // A broadcast without a usable location ends here and leaves the widget as it was.
            if (result != null && result.getLastLocation() != null) {
                weatherLocation = new WeatherLocation();
                weatherLocation.enlem = result.getLastLocation().getLatitude();
                weatherLocation.boylam = result.getLastLocation().getLongitude();
            }
            else {
                return;
            }
        }
        else if ("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider.RefreshClickTag".equals(intent.getAction())
                || "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider.RefreshAlarm".equals(intent.getAction())) {
            // A refresh click or alarm re-arms the alarm first, so refreshing keeps repeating even
            // when no render follows.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
            {
                Log.d("WidgetUpdate", "Widget Id: " + appWidgetId + " PrefsName: " + prefsName);

                scheduleRefreshAlarm(context, appWidgetId);
                // With no configured location, a location update is requested and rendering waits
                // for its RefreshGPS broadcast. When location services are off, nothing more
                // happens until the next alarm or click.
                if (weatherLocation == null) {
                    PendingIntent pi = buildActionIntent(context, appWidgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4DailyProvider.RefreshGPS");
                    LocationHelper locationHelper = new LocationHelper(context);
                    if (locationHelper.isLocationEnabled()) {
                        locationHelper.requestPendingUpdates(context, pi);
                    }
                    return;
                }
            }
            else {
                return;
            }
        }
        else {
            return;
        }

        // Reached either with a configured location from a click or alarm, or with coordinates
        // taken from a location result.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateWidget(context, appWidgetManager, appWidgetId, weatherLocation);
    }

    /**
     * This method is called to update the App Widget at intervals defined by the updatePeriodMillis
     * attribute in the AppWidgetProviderInfo (this is discussed in more detail in AppWidgetProviderInfo
     * below). This method is also called when the user adds the App Widget, so it should perform the
     * essential setup, such as define event handlers for Views and start a temporary Service, if
     * necessary. However, if you have declared a configuration Activity, this method is not called when
     * the user adds the App Widget, but is called for the subsequent updates. It is the responsibility
     * of the configuration Activity to perform the first update when configuration is done. (See
     * Creating an App Widget Configuration Activity, later).
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id the host asks to refresh gets its alarm armed and a full render with its saved
        // location.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {

            scheduleRefreshAlarm(context, appWidgetId);

            WeatherLocation weatherLocation = WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4DailyConfigurationActivity", context, appWidgetId);
            // Reassigned on each pass; this does not change which widgets are updated.
            appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidget(context, appWidgetManager, appWidgetId, weatherLocation);
        }
    }
}
