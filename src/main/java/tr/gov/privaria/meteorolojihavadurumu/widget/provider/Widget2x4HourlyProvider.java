/*
 * Drives a home-screen widget that shows current conditions and an hourly forecast for a saved or
 * GPS-derived location. Broadcasts arrive at onReceive or onUpdate, which arm the next one-shot
 * refresh alarm and call updateWidget. updateWidget styles a fresh RemoteViews, resolves a station
 * id from coordinates when needed, and hands off to loadForecasts, which enqueues the current and
 * hourly requests together. Each callback that ends a request renders data or an error state, then
 * bindClickActions attaches the click intents, re-arms the alarm and pushes the views. Retry state
 * lives in the static retryCounts map keyed by widget id, and the last good responses are cached
 * per widget as fallbacks.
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

import java.util.ArrayList;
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
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetPreferences;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetLayoutUpdater;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetViewUpdater;
import tr.gov.privaria.meteorolojihavadurumu.widget.configuration.Widget2x4HourlyConfigurationActivity;

public class Widget2x4HourlyProvider extends AppWidgetProvider {
    /**
     * Chooses the error layout in showErrorState: an internet error blanks both sections at once,
     * while a server error blanks only the section named by the ForecastKind.
     */
    public enum ErrorKind {
        CONNECTION_INTERNET_ERROR, CONNECTION_SERVER_ERROR
    }
    /**
     * Names which of the two widget sections, the current-conditions block or the horizontal
     * hourly list, showErrorState should change.
     */
    public enum ForecastKind {
        CURRENT_FORECAST, HOURLY_FORECAST
    }

    /**
     * Namespace passed with the widget id to every per-widget WidgetPreferences read and write in
     * this class.
     */
    private static final String PrefName = "tr.com.beldelin.meteoroloji.widget.configuration.Widget2x4HourlyConfigurationActivity";
    /**
     * Prefix of the location-update action; createPendingIntent appends -<widgetId> to it, and
     * onReceive matches it with startsWith and parses the id back out.
     */
    private static final String RefreshGPSString = "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4HourlyProvider.RefreshGPS";
    /**
     * Action of the refresh button; onReceive handles it exactly like the alarm action below.
     */
    private static final String RefreshClickTag = "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4HourlyProvider.RefreshClickTag";
    private static final String RefreshAlarmString = "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4HourlyProvider.RefreshAlarm";
    /**
     * Extra key set to true on the configuration activity intent launched from the settings
     * button.
     */
    private static final String WIDGET_INTENT_FLAG = "tr.com.beldelin.meteoroloji.widget.configuration.WidgetBaseConfigurationActivity.IntentFlag";

    /**
     * Per-widget retry counters for the network calls. The map is created lazily and is static
     * because each broadcast may get a new provider instance; the location lookup and both
     * forecast calls of one widget read and write the same entry.
     */
    private static LinkedHashMap<Integer,Integer> retryCounts;

    /**
     * Applies the size multiplier and text color to the location, condition, clock, hourly list
     * and divider views; it only sets styling on the RemoteViews and pushes nothing to the widget.
     */
    public static void updateForecastViews(RemoteViews remoteViews, Context context, float multiplier, int textColor) {
        WidgetLayoutUpdater.applyLocationStyle(remoteViews, context, multiplier, false, textColor);
        WidgetLayoutUpdater.applyConditionStyle(remoteViews, context, multiplier, false, false, textColor);
        WidgetLayoutUpdater.applyClockStyle(remoteViews, context, multiplier, false, textColor);
        WidgetLayoutUpdater.applyHorizontalListStyle(remoteViews, context, multiplier, false, textColor);
        WidgetLayoutUpdater.applyDividerColor(remoteViews, context, textColor, false);
    }

    /**
     * A null errorKind shows the named section and hides its error view. An internet error hides
     * both sections whatever forecastKind is, and a server error with a null forecastKind falls to
     * the hourly branch. Every path ends by showing the refresh button and hiding the progress
     * bar, so the first callback to finish stops the spinner even while the other request is still
     * running.
     */
    private static void showErrorState(RemoteViews remoteViews, ErrorKind errorKind, ForecastKind forecastKind, String message) {
        if(errorKind == null) {
            if (forecastKind == ForecastKind.CURRENT_FORECAST) {
                remoteViews.setViewVisibility(R.id.current_forecast_visibility, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.current_forecast_error, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.horizontal_list_visibility, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.horizontal_list_error, View.GONE);
            }
        } else {
            if (errorKind == ErrorKind.CONNECTION_INTERNET_ERROR) {
                remoteViews.setViewVisibility(R.id.current_forecast_visibility, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.horizontal_list_visibility, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.current_forecast_error, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.horizontal_list_error, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.current_forecast_error, R.drawable.ic_no_internet_connection);
                remoteViews.setTextViewText(R.id.horizontal_list_error, message);
            } else if (errorKind == ErrorKind.CONNECTION_SERVER_ERROR) {
                if (forecastKind == ForecastKind.CURRENT_FORECAST) {
                    remoteViews.setViewVisibility(R.id.current_forecast_visibility, View.INVISIBLE);
                    remoteViews.setViewVisibility(R.id.current_forecast_error, View.VISIBLE);
                    remoteViews.setImageViewResource(R.id.current_forecast_error, R.drawable.ic_error_icon);
                } else {
                    remoteViews.setViewVisibility(R.id.horizontal_list_visibility, View.INVISIBLE);
                    remoteViews.setViewVisibility(R.id.horizontal_list_error, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.horizontal_list_error, message);
                }
            }
        }

        remoteViews.setViewVisibility(R.id.widget_refresh, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_progressbar, View.INVISIBLE);
    }

    /**
     * Builds the broadcast used by the alarm and by location updates. The per-widget request code
     * and data URI make each widget's PendingIntent distinct, so FLAG_UPDATE_CURRENT replaces only
     * that widget's intent, and rebuilding it later yields a match for cancel.
     */
    public static PendingIntent createPendingIntent(Context context, int widgetId, String intentAction) {
        Intent intent = new Intent(context, Widget2x4HourlyProvider.class);

        if(!intentAction.equals(RefreshGPSString)) {
            intent.setAction(intentAction);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            // Intent matching ignores extras, so the widget id also goes into the data URI; for id
            // 42 the URI ends in /id/42.
            intent.setData(Uri.withAppendedPath(Uri.parse("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4HourlyProvider://widget_2x4_hourly/id/" ), String.valueOf(widgetId)));

        } else {
            // Location updates carry the widget id in the action itself
            intent.setAction(RefreshGPSString + "-" + widgetId);
        }

        // From Android 12 a mutability flag is mandatory; this one is mutable, which lets the
        // sender of a location update add its result to the intent.
        return PendingIntent.getBroadcast(context, widgetId, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Attaches the alarm-clock, refresh and settings click handlers, re-arms the refresh alarm and
     * then pushes the whole RemoteViews to the widget. Every call therefore also publishes
     * whatever state the views are in at that moment.
     */
    private static void bindClickActions(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews) {
        int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)? PendingIntent.FLAG_IMMUTABLE: 0;

        // ACTION_SHOW_ALARMS opens the device's alarm list; it is only wired on KitKat and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            remoteViews.setOnClickPendingIntent(R.id.intent_clock_application, PendingIntent.getActivity(context, 0, new Intent(AlarmClock.ACTION_SHOW_ALARMS), flag));

        int intentFlag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

        Intent intent = new Intent(context, Widget2x4HourlyProvider.class);
        intent.setAction(RefreshClickTag);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The refresh broadcast uses request code 0 for every widget; the per-widget data URI is
        // what keeps their PendingIntents apart.
        intent.setData(Uri.withAppendedPath(Uri.parse("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4HourlyProvider://widget_2x4_hourly/id/" ), String.valueOf(appWidgetId)));

        remoteViews.setOnClickPendingIntent(R.id.widget_refresh_frame_layout, PendingIntent.getBroadcast(context, 0, intent, intentFlag));

        final Intent configIntent = new Intent(context, Widget2x4HourlyConfigurationActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra(WIDGET_INTENT_FLAG, true);

        // The same data URI keeps each widget's settings PendingIntent separate, so the button
        // opens the configuration with that widget's own id rather than another widget's extras.
        configIntent.setData(Uri.withAppendedPath(Uri.parse("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget2x4HourlyProvider://widget_2x4_hourly/id/" ), String.valueOf(appWidgetId)));

        remoteViews.setOnClickPendingIntent(R.id.widget_settings_frame_layout, PendingIntent.getActivity(context, 0, configIntent, intentFlag));

        // Re-arming here means every render pushes the next alarm out by a full period from now.
        scheduleAlarm(context, appWidgetId);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Arms a single one-shot alarm rather than a repeating one, so the chain only continues
     * because the refresh handling and bindClickActions call this again. Arming with an equal
     * PendingIntent replaces the alarm already pending.
     */
    public static void scheduleAlarm(Context context, int widgetId) {
        int updatePeriod = WidgetPreferences.getUpdatePeriod(PrefName, context, widgetId);

        // A period of 0 sets no new alarm, which turns periodic refresh off for this widget.
        if (updatePeriod == 0) {
            return;
        }

        // A negative period falls back to 30 minutes
        if (updatePeriod < 0) {
            updatePeriod = 30;
        }

        // The delay is the period in minutes times 60000 ms, so a 15-minute period fires 900000 ms
        // after now. ELAPSED_REALTIME is not a wakeup type, so a sleeping device gets the alarm
        // when it next wakes.
        final PendingIntent pendingIntent = createPendingIntent(context, widgetId, RefreshAlarmString);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without the exact-alarm permission an exact set throws on Android 12 and later, so
            // the inexact idle-allowed call is used instead.
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + updatePeriod * 60000L,
                        pendingIntent);
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + updatePeriod * 60000L,
                        pendingIntent);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6 the idle-allowed variant lets the alarm fire during Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + updatePeriod * 60000L,
                    pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + updatePeriod * 60000L,
                    pendingIntent);
        } else {
            // Before KitKat a plain set was already exact.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + updatePeriod * 60000L,
                    pendingIntent);
        }
    }

    /**
     * Shows the location name, then enqueues the current-conditions and hourly requests together.
     * Each callback renders its own section and calls bindClickActions, so the widget is pushed
     * once per finished request.
     */
    private static void loadForecasts(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, WeatherLocation location) {
        WidgetViewUpdater.updateLocation(remoteViews, location);

        WeatherService service = ApiClient.getService(context);

        if(retryCounts == null)
            retryCounts = new LinkedHashMap<>();

        // Resets this widget's counter before either request. With one call failing every time, it
        // retries at counts 0 through 5 and gives up when it reads 6, which is six retries after
        // the first attempt.
        retryCounts.put(appWidgetId, 0);

        // The cache is read before the call so that a failed or empty response can still show the
        // last saved conditions.
        Object currentConditionsCache = WidgetPreferences.getCurrentForecast(PrefName, context, appWidgetId);
        Call<ResourceList> currentCall = service.getCurrentConditions(location.merkezId);
        currentCall.enqueue(new Callback<ResourceList>() {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                Object condition = currentConditionsCache;

                // Retrofit leaves body null for a non-2xx reply, so server errors skip the retry
                // path and fall straight to the cache.
                if(response.body() != null && response.body().size() != 0) {
                    condition = response.body().get(0);

                    // Only a non-empty response overwrites the cache.
                    WidgetPreferences.setCurrentForecast(PrefName, context, appWidgetId, condition);
                }

                if (condition != null) {
                    WidgetViewUpdater.updateCurrent(remoteViews, (Resource)condition, context, location, true, false);
                    showErrorState(remoteViews, null, ForecastKind.CURRENT_FORECAST, null);
                } else {
                    showErrorState(remoteViews, ErrorKind.CONNECTION_SERVER_ERROR, ForecastKind.CURRENT_FORECAST, null);
                }

                bindClickActions(context, appWidgetManager, appWidgetId, remoteViews);
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {
                // Retry up to six times, then fall back to the cached data
                Integer retryCount = retryCounts.get(appWidgetId);

                // A missing entry counts as the first failure and starts the count at 1.
                if(retryCount == null) {
                    retryCounts.put(appWidgetId, 1);

                    // A Retrofit Call runs only once, so a clone is enqueued with this same
                    // callback to repeat it.
                    currentCall.clone().enqueue(this);
                } else if(retryCount >= 6) {
                    // Out of retries: show the cached conditions if there are any, else the server
                    // error icon.
                    if (currentConditionsCache != null) {
                        WidgetViewUpdater.updateCurrent(remoteViews, (Resource)currentConditionsCache, context, location, true, false);
                        showErrorState(remoteViews, null, ForecastKind.CURRENT_FORECAST, null);
                    } else {
                        showErrorState(remoteViews, ErrorKind.CONNECTION_SERVER_ERROR, ForecastKind.CURRENT_FORECAST, null);
                    }

                    bindClickActions(context, appWidgetManager, appWidgetId, remoteViews);
                } else {
                    retryCounts.put(appWidgetId, retryCount + 1);

                    currentCall.clone().enqueue(this);
                }

                t.printStackTrace();
            }
        });

        final String hourlyNotAvailableText = context.getResources().getString(R.string.hourly_forecast_not_available);

        // The hourly cache holds the list taken from the first element's tahmin entry and is cast
        // back to ArrayList<Resource> when it is rendered.
        Object hourlyForecastCache = WidgetPreferences.getHourlyForecast(PrefName, context, appWidgetId);
        Call<ResourceList> hourlyCall = service.getHourlyForecast(location.merkezId, null);
        hourlyCall.enqueue(new Callback<ResourceList>() {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                Object hourly = hourlyForecastCache;

                if(response.body() != null && response.body().size() != 0) {
                    // Only the first element's tahmin entry is kept; the cast in updateHourly
                    // expects it to be a list of Resource.
                    hourly = response.body().get(0).get("tahmin");

                    WidgetPreferences.setHourlyForecast(PrefName, context, appWidgetId, hourly);
                }

                if (hourly != null) {
                    WidgetViewUpdater.updateHourly(remoteViews, (ArrayList<Resource>)hourly, location, context);
                    showErrorState(remoteViews, null, ForecastKind.HOURLY_FORECAST, null);
                } else {
                    // The error text takes the place of the hourly list and says the hourly
                    // forecast is not available.
                    showErrorState(remoteViews, ErrorKind.CONNECTION_SERVER_ERROR, ForecastKind.HOURLY_FORECAST, hourlyNotAvailableText);
                }

                bindClickActions(context, appWidgetManager, appWidgetId, remoteViews);
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {
                // Shares the retryCounts entry with the current-conditions callback, so failures
                // of both calls advance one counter for this widget.
                Integer retryCount = retryCounts.get(appWidgetId);

                if(retryCount == null) {
                    retryCounts.put(appWidgetId, 1);

                    hourlyCall.clone().enqueue(this);
                } else if(retryCount >= 6) {
                    if (hourlyForecastCache != null) {
                        WidgetViewUpdater.updateHourly(remoteViews, (ArrayList<Resource>)hourlyForecastCache, location, context);
                        showErrorState(remoteViews, null, ForecastKind.HOURLY_FORECAST, null);
                    } else {
                        showErrorState(remoteViews, ErrorKind.CONNECTION_SERVER_ERROR, ForecastKind.HOURLY_FORECAST, hourlyNotAvailableText);
                    }

                    bindClickActions(context, appWidgetManager, appWidgetId, remoteViews);
                } else {
                    retryCounts.put(appWidgetId, retryCount + 1);

                    hourlyCall.clone().enqueue(this);
                }

                t.printStackTrace();
            }
        });
    }

    /**
     * Renders a loading state, pushes it through bindClickActions, then fills it in by one of
     * three paths. A location with a station id loads forecasts at once, a location without one is
     * first resolved from its coordinates, and a null location uses the stored GPS location or
     * shows the no-internet error.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WeatherLocation location) {
        // An id of -1 returns before anything is drawn or scheduled.
        if(appWidgetId == -1)
            return;

        final String noInternetString = context.getResources().getString(R.string.check_internet_connection);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_2x4);

        remoteViews.setViewVisibility(R.id.widget_refresh, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.widget_progressbar, View.VISIBLE);

        // The text color falls back to the default given here when none is saved for this widget.
        int textColor = WidgetPreferences.getText(PrefName, context,appWidgetId, 0xFF1E222E);
        float size = WidgetPreferences.getSize(PrefName, context, appWidgetId);

        updateForecastViews(remoteViews, context, size, textColor);

        // The background color likewise falls back to its own default and is applied to the root
        // layout.
        int backgroundColor = WidgetPreferences.getBackground(PrefName, context, appWidgetId, 0x80FFFFFF);

        remoteViews.setInt(R.id.widget_layout, "setBackgroundColor", backgroundColor);

        Intent intent = new Intent(context, MainActivity.class);
        int intentFlag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

        // The app is opened with this widget's merkezId, or with a null extra when there is no
        // location.
        intent.putExtra("location", (location!=null)? location.merkezId : null);

        // Using the widget id as request code keeps each widget's launch intent distinct, since
        // these intents differ only in their extras.
        remoteViews.setOnClickPendingIntent(R.id.widget_intent_application, PendingIntent.getActivity(context, appWidgetId, intent, intentFlag));

        // Pushes the spinner state so the user sees loading while the requests run.
        bindClickActions(context, appWidgetManager, appWidgetId, remoteViews);

        if(location != null && location.merkezId != -1) {
            loadForecasts(context, appWidgetManager, appWidgetId, remoteViews, location);
        } else {
            // A location without a station id is resolved from its coordinates first
            if(location != null) {
                if(retryCounts == null)
                    retryCounts = new LinkedHashMap<>();

                retryCounts.put(appWidgetId, 0);

                WeatherService service = ApiClient.getService(context);

                // The coordinates are sent as strings built by concatenation.
                Call<Resource> locationCall = service.getLocationByCoordinates("" + location.enlem, "" + location.boylam);
                locationCall.enqueue(new Callback<Resource>() {
                    @Override
                    public void onResponse(Call<Resource> call, Response<Resource> response) {
                        // Non-2xx or empty replies are routed into onFailure so that they share
                        // the same retry count.
                        if (!response.isSuccessful() || response.body() == null) {
                            onFailure(call, new Exception("HTTP " + response.code()));
                            return;
                        }
                        WeatherLocation newLocation = WeatherLocation.createLocationFromResource(response.body());

                        MyFirebaseMessagingService.updateLocationSubscription(newLocation, context);

                        // The resolved location is saved so later refreshes with no location, or
                        // with exhausted retries, can fall back to it.
                        WidgetPreferences.setGpsLocation(newLocation, context);

                        loadForecasts(context, appWidgetManager, appWidgetId, remoteViews, newLocation);
                    }

                    @Override
                    public void onFailure(Call<Resource> call, Throwable t) {
                        Integer retryCount = retryCounts.get(appWidgetId);

                        if(retryCount == null) {
                            retryCounts.put(appWidgetId, 1);

                            locationCall.clone().enqueue(this);
                        } else if(retryCount >= 6) {
                            // After the retries run out, the last stored GPS location is used if
                            // there is one.
                            WeatherLocation loc = WidgetPreferences.getGpsLocation(context);

                            if(loc != null) {
                                loadForecasts(context, appWidgetManager, appWidgetId, remoteViews, loc);
                            } else {
                                showErrorState(remoteViews, ErrorKind.CONNECTION_INTERNET_ERROR, null, noInternetString);

                                bindClickActions(context, appWidgetManager, appWidgetId, remoteViews);
                            }
                        } else {
                            retryCounts.put(appWidgetId, retryCount + 1);

                            locationCall.clone().enqueue(this);
                        }

                        t.printStackTrace();
                    }
                });
            }

            // With no location at all, the stored GPS location is used, or the no-internet error
            // is shown in both sections.
            if(location == null) {
                WeatherLocation loc = WidgetPreferences.getGpsLocation(context);

                if(loc != null) {
                    loadForecasts(context, appWidgetManager, appWidgetId, remoteViews, loc);
                } else {
                    showErrorState(remoteViews, ErrorKind.CONNECTION_INTERNET_ERROR, null, noInternetString);

                    bindClickActions(context, appWidgetManager, appWidgetId, remoteViews);
                }
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * For each removed widget, cancels its alarm, deletes its saved settings and stops any pending
     * location updates. The PendingIntents are rebuilt with createPendingIntent so that they match
     * the ones used when scheduling.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        for(int appWidgetId : appWidgetIds) {
            final PendingIntent pendingIntent = createPendingIntent(context, appWidgetId, RefreshAlarmString);

            // Cancelling the PendingIntent itself also stops any later fire from reaching the
            // receiver.
            pendingIntent.cancel();

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

            WidgetPreferences.removeWidget(PrefName, context, appWidgetId);

            PendingIntent gpsPendingIntent = createPendingIntent(context, appWidgetId, RefreshGPSString);

            LocationHelper locationHelper = new LocationHelper(context);

            locationHelper.removePendingUpdates(gpsPendingIntent);

            gpsPendingIntent.cancel();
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

    /**
     * super.onReceive dispatches the standard widget broadcasts to onUpdate and onDeleted first;
     * the code below then handles this class's own actions.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Refresh and alarm broadcasts carry the id as an extra; location broadcasts do not, so
        // for them the id is overwritten below.
        Integer appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        WeatherLocation location = WidgetPreferences.getLocation(PrefName, context, appWidgetId);

        if(intent.getAction().startsWith(RefreshGPSString)) {
            // For id 42 the action ends in -42, and splitting on - yields 42.
            appWidgetId = Integer.parseInt(intent.getAction().split("-")[1]);

            location = WidgetPreferences.getLocation(PrefName, context, appWidgetId);
        }

        // Refresh and alarm actions take the first branch. A location broadcast reaches the else
        // branch only when the widget has no saved location; with a saved one it matches neither
        // refresh action and is ignored.
        if(location != null || !intent.getAction().startsWith(RefreshGPSString)) {
            if (RefreshClickTag.equals(intent.getAction()) || RefreshAlarmString.equals(intent.getAction())) {
                if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    Log.d("WidgetUpdate", "Widget Id: " + appWidgetId + " PrefsName: " + PrefName);

                    // Re-arms the alarm before the update, so the chain continues even if the
                    // update fails.
                    scheduleAlarm(context, appWidgetId);

                    if(location != null) {
                        updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId, location);
                    } else {
                        // No saved location: ask for a location update delivered back to this receiver
                        PendingIntent gpsPendingIntent = createPendingIntent(context, appWidgetId, RefreshGPSString);

                        LocationHelper locationHelper = new LocationHelper(context);

                        // If location services are off, nothing is requested and the widget stays
                        // as it is.
                        if(locationHelper.isLocationEnabled())
                            locationHelper.requestPendingUpdates(context, gpsPendingIntent);
                    }
                }
            }
        } else {
            Log.d("WidgetUpdateGPS", "Widget Id: " + appWidgetId + " PrefsName: " + PrefName);

            PendingIntent gpsPendingIntent = createPendingIntent(context, appWidgetId, RefreshGPSString);

            LocationHelper locationHelper = new LocationHelper(context);

            // The request is removed once a result arrives, so each request yields one update.
            locationHelper.removePendingUpdates(gpsPendingIntent);

            LocationResult locationResult = LocationResult.extractResult(intent);

            // Builds a location holding only the coordinates and passes it to updateWidget.
            if (locationResult != null && locationResult.getLastLocation() != null) {
                WeatherLocation gpsLocation = new WeatherLocation();

                gpsLocation.enlem = locationResult.getLastLocation().getLatitude();
                gpsLocation.boylam = locationResult.getLastLocation().getLongitude();

                updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId, gpsLocation);
            }
        }
    }

    /**
     * For each id, arms the alarm and redraws with the saved location. That location may be null,
     * which leads to the GPS fallback in updateWidget.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for(int appWidgetId : appWidgetIds) {
            scheduleAlarm(context, appWidgetId);

            WeatherLocation location = WidgetPreferences.getLocation(PrefName, context, appWidgetId);

            updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId, location);
        }
    }
}
