/*
 * Drives a home-screen weather widget by reacting to update, refresh-tap, alarm and location
 * broadcasts and redrawing one widget id at a time. refreshWidget is the entry point for every
 * redraw. It builds a fresh RemoteViews in a loading state, styles it from stored preferences and
 * binds the tap actions. It then loads forecasts for a known station, resolves raw coordinates to
 * a station first, or falls back to a stored GPS location. loadForecasts fires three independent
 * requests (current, daily, hourly); each callback stores fresh data, falls back to the cached
 * copy when needed, and pushes the shared RemoteViews through bindActions, which also re-arms the
 * one-shot refresh alarm.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

import app.location.LocationHelper;
import app.api.ApiClient;
import app.api.WeatherService;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.MainActivity;
import tr.gov.privaria.meteorolojihavadurumu.MyFirebaseMessagingService;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetLayoutUpdater;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetPreferences;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetViewUpdater;
import tr.gov.privaria.meteorolojihavadurumu.widget.configuration.Widget3x4ConfigurationActivity;

public class Widget3x4Provider extends AppWidgetProvider
{
    /**
     * Retry counters keyed by widget id, created lazily on first use. Each refresh writes 0 for
     * its widget before its calls go out, so a new refresh restarts the count even while an older
     * one is still retrying. loadForecasts writes 0 again after a coordinate lookup succeeds, so
     * the forecast calls start with a fresh budget of their own.
     */
    private static LinkedHashMap<Integer, Integer> retryCounts;

    /**
     * Chooses the scope of an error display: CONNECTION_INTERNET_ERROR replaces all three sections
     * at once, while CONNECTION_SERVER_ERROR affects only the section passed alongside it.
     */
    public enum ConnectionError
    {
        CONNECTION_INTERNET_ERROR,
        CONNECTION_SERVER_ERROR
    }

    /**
     * Selects which view group setSectionState toggles: the hourly value maps to the
     * horizontal_list views and the daily value to the horizontal_list2 views.
     */
    public enum ForecastSection
    {
        CURRENT_FORECAST,
        HOURLY_FORECAST,
        DAILY_FORECAST
    }

    /**
     * Applies the stored text-size multiplier and font color to the styled parts of the 3x4
     * layout; the two horizontal-list calls differ only in their boolean flag. It sets style only,
     * no data, so refreshWidget runs it on each fresh RemoteViews before any forecast arrives.
     */
    public static void updateSections(RemoteViews remoteViews, Context context, float multiplier, int fontColor)
    {
        WidgetLayoutUpdater.applyLocationStyle(remoteViews, context, multiplier, false, fontColor);
        WidgetLayoutUpdater.applyConditionStyle(remoteViews, context, multiplier, false, false, fontColor);
        WidgetLayoutUpdater.applyClockStyle(remoteViews, context, multiplier, false, fontColor);
        WidgetLayoutUpdater.applyHorizontalListStyle(remoteViews, context, multiplier, false, fontColor);
        WidgetLayoutUpdater.applyHorizontalListStyle(remoteViews, context, multiplier, true, fontColor);
        WidgetLayoutUpdater.applyDividerColor(remoteViews, context, fontColor, true);
    }

    /**
     * A null error shows the named section's content and hides its error view. An internet error
     * switches all three sections regardless of section: contents become INVISIBLE, which keeps
     * their layout space, and every error view appears, the current one with the no-internet icon
     * and both lists with message. A server error does the same for the named section only, with
     * the generic error icon for current conditions.
     */
    private static void setSectionState(RemoteViews remoteViews, ConnectionError error, ForecastSection section, String message)
    {
        if (error == null)
        {
            if (section == ForecastSection.CURRENT_FORECAST)
            {
                remoteViews.setViewVisibility(R.id.current_forecast_visibility, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.current_forecast_error, View.GONE);
            }
            else if (section == ForecastSection.HOURLY_FORECAST)
            {
                remoteViews.setViewVisibility(R.id.horizontal_list_visibility, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.horizontal_list_error, View.GONE);
            }
            else
            {
                remoteViews.setViewVisibility(R.id.horizontal_list2_visibility, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.horizontal_list2_error, View.GONE);
            }
        }
        else if (error == ConnectionError.CONNECTION_INTERNET_ERROR)
        {
            remoteViews.setViewVisibility(R.id.current_forecast_visibility, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.horizontal_list_visibility, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.horizontal_list2_visibility, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.current_forecast_error, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.horizontal_list_error, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.horizontal_list2_error, View.VISIBLE);
            remoteViews.setImageViewResource(R.id.current_forecast_error, R.drawable.ic_no_internet_connection);
            remoteViews.setTextViewText(R.id.horizontal_list_error, message);
            remoteViews.setTextViewText(R.id.horizontal_list2_error, message);
        }
        else if (error == ConnectionError.CONNECTION_SERVER_ERROR)
        {
            if (section == ForecastSection.CURRENT_FORECAST)
            {
                remoteViews.setViewVisibility(R.id.current_forecast_visibility, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.current_forecast_error, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.current_forecast_error, R.drawable.ic_error_icon);
            }
            else if (section == ForecastSection.HOURLY_FORECAST)
            {
                remoteViews.setViewVisibility(R.id.horizontal_list_visibility, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.horizontal_list_error, View.VISIBLE);
                remoteViews.setTextViewText(R.id.horizontal_list_error, message);
            }
            else
            {
                remoteViews.setViewVisibility(R.id.horizontal_list2_visibility, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.horizontal_list2_error, View.VISIBLE);
                remoteViews.setTextViewText(R.id.horizontal_list2_error, message);
            }
        }

        // Runs on every path, including per-section success, so whichever callback arrives first
        // already swaps the progress bar back to the refresh button even while other sections are
        // still loading.
        remoteViews.setViewVisibility(R.id.widget_refresh, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_progressbar, View.INVISIBLE);
    }

    /**
     * Builds the broadcast back to this provider that is used for the alarm and GPS refreshes.
     * Equal inputs rebuild an equal PendingIntent, which is what lets onDeleted and onReceive
     * recreate it later to cancel an alarm or remove location updates. For other actions the
     * widget id travels both as an extra and in a data URI; for example, id 42 gives a URI ending
     * in /id/42. Together with request code widgetId, this keeps one widget's intent from matching
     * another's.
     */
    public static PendingIntent createActionIntent(Context context, int widgetId, String action)
    {
        Intent intent = new Intent(context, Widget3x4Provider.class);
        if (!action.equals("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshGPS"))
        {
            intent.setAction(action);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            intent.setData(Uri.withAppendedPath(Uri.parse(Widget3x4Provider.class.getName() + "://widget_3x4/id/"), String.valueOf(widgetId)));

        }
        else
            // The GPS refresh action carries the widget id as a suffix
            intent.setAction("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshGPS" + "-" + widgetId);
        // From API level S, every PendingIntent must declare mutability. The GPS one is mutable so
        // the location service can add its result extras when it fires, which onReceive reads back
        // with LocationResult.extractResult. Below S, only FLAG_UPDATE_CURRENT is set.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | (action.equals("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshGPS") ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getBroadcast(context, widgetId, intent, flags);
    }

    /**
     * Wires the tap targets that do not depend on loaded data, then re-arms the alarm and pushes
     * remoteViews to the widget. Every forecast callback ends here, so the widget is redrawn once
     * per arriving section with whatever the shared RemoteViews holds so far.
     */
    private static void bindActions(Context context, AppWidgetManager appWidgetManager, int widgetId, final RemoteViews remoteViews)
    {
        // Flag for the clock-app intent: immutable from API level S, no flags below it.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;

        // ACTION_SHOW_ALARMS exists only from API 19, so older devices get no clock tap action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Intent clockIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            remoteViews.setOnClickPendingIntent(R.id.intent_clock_application, PendingIntent.getActivity(context, 0, clockIntent, flags));
        }
        int updateFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        Intent intentSync = new Intent(context, Widget3x4Provider.class);
        intentSync.setAction("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshClickTag");
        intentSync.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intentSync.setData(Uri.withAppendedPath(Uri.parse(Widget3x4Provider.class.getName() + "://widget_3x4/id/"), String.valueOf(widgetId)));
        // Request code 0 is the same for every widget, so only the per-widget data URI keeps these
        // PendingIntents apart. Without it, FLAG_UPDATE_CURRENT would let one widget's intent
        // replace another's extras, and a tap would refresh the wrong widget.
        PendingIntent pendingIntentSync = PendingIntent.getBroadcast(context, 0, intentSync, updateFlag);
        remoteViews.setOnClickPendingIntent(R.id.widget_refresh_frame_layout, pendingIntentSync);
        Intent configurationIntent = new Intent(context, Widget3x4ConfigurationActivity.class);
        configurationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        configurationIntent.putExtra("tr.com.beldelin.meteoroloji.widget.configuration.WidgetBaseConfigurationActivity.IntentFlag", true);
        configurationIntent.setData(Uri.withAppendedPath(Uri.parse(Widget3x4Provider.class.getName() + "://widget_3x4/id/"), String.valueOf(widgetId)));
        // The settings intent relies on the same data URI, so each widget opens a configuration
        // screen carrying its own id.
        PendingIntent pendingIntentConfiguration = PendingIntent.getActivity(context, 0, configurationIntent, updateFlag);
        remoteViews.setOnClickPendingIntent(R.id.widget_settings_frame_layout, pendingIntentConfiguration);

        // Because an alarm set with an equal PendingIntent replaces the earlier one, each push
        // moves the next refresh to a full period after it.
        scheduleAlarm(context, widgetId);
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    /**
     * Arms a one-shot alarm that sends RefreshAlarm for this widget after the stored period, in
     * minutes. The alarm does not repeat; bindActions and the refresh branch of onReceive call
     * this again, which keeps the chain going. A period of 0 turns automatic refresh off, and any
     * negative value means the 30-minute default.
     */
    public static void scheduleAlarm(Context context, int widgetId)
    {
        int updatePeriod = WidgetPreferences.getUpdatePeriod("tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity", context, widgetId);

        if (updatePeriod == 0)
            return;
        else if (updatePeriod < 0)
            updatePeriod = 30;
        PendingIntent pendingIntent = createActionIntent(context, widgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshAlarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // ELAPSED_REALTIME counts from boot and does not wake the device, so a due alarm is
        // delivered when the device next wakes. 60000L keeps the product in long arithmetic: a
        // 15-minute period gives 900000 ms, and 35792 minutes or more would overflow an int. From
        // API level S, the inexact setAndAllowWhileIdle is used when exact alarms are not
        // permitted; older levels use the most exact call they offer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (!alarmManager.canScheduleExactAlarms())
                alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000L * updatePeriod, pendingIntent);
            else
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000L * updatePeriod, pendingIntent);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000L * updatePeriod, pendingIntent);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000L * updatePeriod, pendingIntent);
            }
            else
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000L * updatePeriod, pendingIntent);
        }
    }

    /**
     * Shows the location name, then issues the current, daily and hourly requests together. They
     * complete in any order, and each writes only its own section of the shared remoteViews before
     * pushing it. Each section's cached copy is read up front and held final so its callbacks can
     * fall back to it after a useless response or after the retry budget runs out.
     */
    private static void loadForecasts(Context context, final AppWidgetManager appWidgetManager, final int widgetId, final RemoteViews remoteViews, final WeatherLocation location)
    {
        WidgetViewUpdater.updateLocation(remoteViews, location);

        WeatherService service = ApiClient.getService(context);

        if (retryCounts == null)
            retryCounts = new LinkedHashMap<>();
        // Restarts this widget's retry budget for the three calls that follow.
        retryCounts.put(widgetId, 0);


        final Resource cachedCurrentForecast = (Resource) WidgetPreferences.getCurrentForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity", context, widgetId);

        // All three requests use the same location.merkezId as the station parameter.
        final Call<ResourceList> currentForecastCall = service.getCurrentConditions(location.merkezId);
        currentForecastCall.enqueue(new Callback<ResourceList>()
        {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response)
            {
                Resource currentForecast = cachedCurrentForecast;

                // Only the first element of a non-empty response.body() is used and written to
                // preferences. Otherwise the cached value is shown, and with no cache the section
                // shows its error.
                if (response.body() != null && response.body().size() != 0)
                {
                    currentForecast = response.body().get(0);
                    WidgetPreferences.setCurrentForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity", context, widgetId, currentForecast);
                }
                // Retrofit gives a null body for non-2xx responses, so an HTTP error ends up here
                // and shows the cache rather than being retried. onFailure is reached only when no
                // usable response arrives.
                if (currentForecast != null)
                {
                    WidgetViewUpdater.updateCurrent(remoteViews, currentForecast, context, location, true, false);
                    setSectionState(remoteViews, null, ForecastSection.CURRENT_FORECAST, null);
                }
                else
                    setSectionState(remoteViews, ConnectionError.CONNECTION_SERVER_ERROR, ForecastSection.CURRENT_FORECAST, null);

                bindActions(context, appWidgetManager, widgetId, remoteViews);
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t)
            {
                // The count is keyed only by widget id, so the current, daily and hourly calls of
                // one refresh all share this single entry. Starting from 0 with only this handler
                // running, the call goes out 10 times in all: counts 0 through 8 each add one and
                // enqueue a clone with this same callback, and at 9 the cache is used instead.
                Integer retryCount = retryCounts.get(widgetId);

                if (retryCount == null)
                {
                    retryCounts.put(widgetId, 1);
                    // A Retrofit Call can be executed only once, so each retry enqueues a clone,
                    // which is a new call for the same request handled by this same callback.
                    currentForecastCall.clone().enqueue(this);
                }
                else if (retryCount >= 9)
                {
                    if (cachedCurrentForecast != null)
                    {
                        WidgetViewUpdater.updateCurrent(remoteViews, cachedCurrentForecast, context, location, true, false);
                        setSectionState(remoteViews, null, ForecastSection.CURRENT_FORECAST, null);
                    }
                    else
                        setSectionState(remoteViews, ConnectionError.CONNECTION_SERVER_ERROR, ForecastSection.CURRENT_FORECAST, null);
                    bindActions(context, appWidgetManager, widgetId, remoteViews);
                }
                else
                {
                    retryCounts.put(widgetId, retryCount + 1);
                    // Retries are enqueued at once, with no delay between attempts.
                    currentForecastCall.clone().enqueue(this);
                }
                // Every failed attempt is logged, including the last one, which falls back to the
                // cache.
                t.printStackTrace();
            }
        });

        Resources resources = context.getResources();
        // Text for the daily list's error view; the current section passes null instead because
        // its error view shows only an image.
        final String forecastNotAvailable = resources.getString(R.string.daily_forecast_not_available);

        final Resource cachedDailyForecast = (Resource) WidgetPreferences.getDailyForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity", context, widgetId);

        final Call<ResourceList> dailyForecastCall = service.getDailyForecast(location.merkezId);
        dailyForecastCall.enqueue(new Callback<ResourceList>()
        {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response)
            {
                Resource dailyForecast = cachedDailyForecast;

                // Same rule as the current section: element 0 of a non-empty body replaces and
                // stores the daily cache.
                if (response.body() != null && response.body().size() != 0)
                {
                    dailyForecast = response.body().get(0);
                    WidgetPreferences.setDailyForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity", context, widgetId, dailyForecast);
                }
                if (dailyForecast != null)
                {
                    WidgetViewUpdater.updateDaily(remoteViews, dailyForecast, context, true);
                    setSectionState(remoteViews, null, ForecastSection.DAILY_FORECAST, null);
                }
                else
                    setSectionState(remoteViews, ConnectionError.CONNECTION_SERVER_ERROR, ForecastSection.DAILY_FORECAST, forecastNotAvailable);

                bindActions(context, appWidgetManager, widgetId, remoteViews);
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t)
            {
                // Once any of the three calls has pushed the shared count to 9, a further failure
                // of any of them skips retrying and goes straight to its cache or its error.
                Integer retryCount = retryCounts.get(widgetId);

                if (retryCount == null)
                {
                    retryCounts.put(widgetId, 1);
                    dailyForecastCall.clone().enqueue(this);
                }
                else if (retryCount >= 9)
                {
                    if (cachedDailyForecast != null)
                    {
                        WidgetViewUpdater.updateDaily(remoteViews, cachedDailyForecast, context, true);
                        setSectionState(remoteViews, null, ForecastSection.DAILY_FORECAST, null);
                    }
                    else
                        setSectionState(remoteViews, ConnectionError.CONNECTION_SERVER_ERROR, ForecastSection.DAILY_FORECAST, forecastNotAvailable);
                    bindActions(context, appWidgetManager, widgetId, remoteViews);
                }
                else
                {
                    retryCounts.put(widgetId, retryCount + 1);
                    dailyForecastCall.clone().enqueue(this);
                }
                t.printStackTrace();
            }
        });

        // Text for the hourly list's error view.
        final String hourlyForecastNotAvailable = resources.getString(R.string.hourly_forecast_not_available);

        // Holds the "tahmin" list of the hourly forecast
        final Object cachedHourlyForecast = WidgetPreferences.getHourlyForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity", context, widgetId);

        final Call<ResourceList> hourlyForecastCall = service.getHourlyForecast(location.merkezId, null);
        hourlyForecastCall.enqueue(new Callback<ResourceList>()
        {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response)
            {
                Object hourlyForecast = cachedHourlyForecast;

                if (response.body() != null && response.body().size() != 0)
                {
                    // Unlike the other sections, the stored value is a nested entry of element 0
                    // rather than element 0 itself. If that lookup yields null, the null is also
                    // stored, and the section shows its error even when an older cache existed.
                    hourlyForecast = response.body().get(0).get("tahmin");
                    WidgetPreferences.setHourlyForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity", context, widgetId, hourlyForecast);
                }
                if (hourlyForecast != null)
                {
                    // updateHourly takes the stored entry as an ArrayList, so whatever
                    // setHourlyForecast saves must read back as a list.
                    WidgetViewUpdater.updateHourly(remoteViews, (ArrayList) hourlyForecast, location, context);
                    setSectionState(remoteViews, null, ForecastSection.HOURLY_FORECAST, null);
                }
                else
                    setSectionState(remoteViews, ConnectionError.CONNECTION_SERVER_ERROR, ForecastSection.HOURLY_FORECAST, hourlyForecastNotAvailable);

                bindActions(context, appWidgetManager, widgetId, remoteViews);
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t)
            {
                Integer retryCount = retryCounts.get(widgetId);

                if (retryCount == null)
                {
                    retryCounts.put(widgetId, 1);
                    hourlyForecastCall.clone().enqueue(this);
                }
                else if (retryCount >= 9)
                {
                    if (cachedHourlyForecast != null)
                    {
                        WidgetViewUpdater.updateHourly(remoteViews, (ArrayList) cachedHourlyForecast, location, context);
                        setSectionState(remoteViews, null, ForecastSection.HOURLY_FORECAST, null);
                    }
                    else
                        setSectionState(remoteViews, ConnectionError.CONNECTION_SERVER_ERROR, ForecastSection.HOURLY_FORECAST, hourlyForecastNotAvailable);
                    bindActions(context, appWidgetManager, widgetId, remoteViews);
                }
                else
                {
                    retryCounts.put(widgetId, retryCount + 1);
                    hourlyForecastCall.clone().enqueue(this);
                }
                t.printStackTrace();
            }
        });
    }

    /**
     * Redraws one widget from scratch. It sets a loading state, applies the stored style and
     * background, binds the app-launch tap and pushes that state at once. It then picks a source
     * from location: a known station goes straight to loadForecasts, a station id of -1 is first
     * resolved from its coordinates, and null uses the last stored GPS location.
     */
    public static void refreshWidget(final Context context, final AppWidgetManager appWidgetManager, final int widgetId, final WeatherLocation location)
    {
        if (widgetId == -1)
            return;

        Resources resources = context.getResources();
        final String cannotConnectServerMessage = resources.getString(R.string.check_internet_connection);

        // Built fresh on every refresh, so nothing from earlier views carries over; everything the
        // widget shows must be set on this object before each push.
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_3x4);
        remoteViews.setViewVisibility(R.id.widget_refresh, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.widget_progressbar, View.VISIBLE);

        // Stored font color and text-size multiplier; 0xFF1E222E is the color used when none is
        // stored.
        int fontColor = WidgetPreferences.getText("tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity", context, widgetId, 0xFF1E222E);
        float textSize = WidgetPreferences.getSize("tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity", context, widgetId);
        updateSections(remoteViews, context, textSize, fontColor);

        // Background color for the root layout; the literal is used when no background is stored.
        int background = WidgetPreferences.getBackground("tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity", context, widgetId, -2130706433);
        remoteViews.setInt(R.id.widget_layout, "setBackgroundColor", background);

        Intent launchIntent = new Intent(context, MainActivity.class);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        // The app launch carries the station id, or null when the widget has no location. Intents
        // that differ only in extras compare equal, so request code widgetId keeps one launch
        // PendingIntent per widget; otherwise FLAG_UPDATE_CURRENT would overwrite the extra across
        // widgets.
        Integer locationId = location != null ? location.merkezId : null;
        launchIntent.putExtra("location", locationId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, launchIntent, flags);
        remoteViews.setOnClickPendingIntent(R.id.widget_intent_application, pendingIntent);
        // Pushes the loading state before any network call, so the progress bar shows while
        // requests are pending.
        bindActions(context, appWidgetManager, widgetId, remoteViews);

        // Only a real station id goes straight to the forecast calls; -1 sends the location
        // through the coordinate lookup below.
        if (location != null && location.merkezId != -1)
        {
            loadForecasts(context, appWidgetManager, widgetId, remoteViews, location);
            return;
        }

        // Location known only by coordinates: resolve it to a station first
        if (location != null)
        {
            // The coordinate lookup gets its own retry budget under the same widget key.
            if (retryCounts == null)
                retryCounts = new LinkedHashMap<>();
            retryCounts.put(widgetId, 0);

            // Coordinates are sent in their string form.
            final Call<Resource> locationByCoordinatesCall = ApiClient.getService(context).getLocationByCoordinates(location.enlem + "", location.boylam + "");
            locationByCoordinatesCall.enqueue(new Callback<Resource>()
            {
                @Override
                public void onResponse(Call<Resource> call, Response<Resource> response)
                {
                    // Non-2xx or empty responses are routed into onFailure. Unlike the forecast
                    // calls, an HTTP error here is retried and uses the same budget as transport
                    // failures.
                    if (!response.isSuccessful() || response.body() == null)
                    {
                        onFailure(call, new Exception("HTTP " + response.code()));
                        return;
                    }
                    WeatherLocation resolvedLocation = WeatherLocation.createLocationFromResource(response.body());
                    // The resolved station updates the messaging subscription and becomes the
                    // stored GPS location. setGpsLocation takes no widget id, and that single
                    // value is the fallback read later when a lookup gives up or a widget has no
                    // location.
                    MyFirebaseMessagingService.updateLocationSubscription(resolvedLocation, context);
                    WidgetPreferences.setGpsLocation(resolvedLocation, context);
                    loadForecasts(context, appWidgetManager, widgetId, remoteViews, resolvedLocation);
                }

                @Override
                public void onFailure(Call<Resource> call, Throwable t)
                {
                    Integer retryCount = retryCounts.get(widgetId);

                    if (retryCount == null)
                    {
                        retryCounts.put(widgetId, 1);
                        locationByCoordinatesCall.clone().enqueue(this);
                    }
                    else if (retryCount >= 9)
                    {
                        // After the retry limit, the last stored GPS location is used; if there is
                        // none, all sections show the connectivity error.
                        WeatherLocation gpsLocation = WidgetPreferences.getGpsLocation(context);
                        if (gpsLocation != null)
                            loadForecasts(context, appWidgetManager, widgetId, remoteViews, gpsLocation);
                        else
                        {
                            // Null section, because the internet-error state switches all three
                            // sections at once.
                            setSectionState(remoteViews, ConnectionError.CONNECTION_INTERNET_ERROR, null, cannotConnectServerMessage);
                            bindActions(context, appWidgetManager, widgetId, remoteViews);
                        }
                    }
                    else
                    {
                        retryCounts.put(widgetId, retryCount + 1);
                        locationByCoordinatesCall.clone().enqueue(this);
                    }
                    t.printStackTrace();
                }
            });
        }

        // With no location at all, no lookup is attempted; a stored GPS location is used directly
        // if one exists.
        if (location == null)
        {
            WeatherLocation gpsLocation = WidgetPreferences.getGpsLocation(context);
            if (gpsLocation != null)
                loadForecasts(context, appWidgetManager, widgetId, remoteViews, gpsLocation);
            else
            {
                setSectionState(remoteViews, ConnectionError.CONNECTION_INTERNET_ERROR, null, cannotConnectServerMessage);
                bindActions(context, appWidgetManager, widgetId, remoteViews);
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Cancels each removed widget's alarm and location updates and drops its preferences. Both
     * PendingIntents are rebuilt with createActionIntent from the same action and id, so they
     * match the ones registered earlier. The alarm intent is both cancelled itself and passed to
     * AlarmManager.cancel.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
        for (int widgetId : appWidgetIds)
        {
            PendingIntent pendingIntent = createActionIntent(context, widgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshAlarm");
            pendingIntent.cancel();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            WidgetPreferences.removeWidget("tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity", context, widgetId);

            PendingIntent gpsPendingIntent = createActionIntent(context, widgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshGPS");
            LocationHelper locationHelper = new LocationHelper(context);
            // Updates are removed while gpsPendingIntent is still live, and it is cancelled only
            // afterwards.
            locationHelper.removePendingUpdates(gpsPendingIntent);
            gpsPendingIntent.cancel();
        }
    }

    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);
        // A GPS broadcast has no such extra, so the id stays at INVALID_APPWIDGET_ID until the
        // suffix is parsed below.
        Integer widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        WeatherLocation location = WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity", context, widgetId);

        if (intent.getAction().startsWith("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshGPS"))
        {
            // For an action ending in "RefreshGPS-42", splitting on "-" yields the base action and
            // "42", so the widget id is 42.
            widgetId = Integer.parseInt(intent.getAction().split("-")[1]);
            location = WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity", context, widgetId);
        }

        // A location result is used only for a widget with no stored location. The request is
        // removed first, so each request delivers a single fix, and the coordinates alone form the
        // WeatherLocation passed to refreshWidget. A broadcast without a usable fix is dropped,
        // and a GPS broadcast for a widget that has a stored location matches no branch and
        // returns.
        if (location == null && intent.getAction().startsWith("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshGPS"))
        {
            Log.d("WidgetUpdateGPS", "Widget Id: " + widgetId + " PrefsName: tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity");
            PendingIntent pendingIntent = createActionIntent(context, widgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshGPS");
            LocationHelper locationHelper = new LocationHelper(context);
            locationHelper.removePendingUpdates(pendingIntent);

            LocationResult result = LocationResult.extractResult(intent);
            if (result != null && result.getLastLocation() != null)
            {
                location = new WeatherLocation();
                location.enlem = result.getLastLocation().getLatitude();
                location.boylam = result.getLastLocation().getLongitude();
            }
            else
                return;
        }
        else if ("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshClickTag".equals(intent.getAction()) ||
                "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshAlarm".equals(intent.getAction()))
        {
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
            {
                Log.d("WidgetUpdate", "Widget Id: " + widgetId + " PrefsName: tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity");
                // Re-arms the one-shot alarm before any network work, so the chain continues
                // however this refresh ends.
                scheduleAlarm(context, widgetId);

                // A widget without a stored location follows the device: a location request is
                // registered with the RefreshGPS PendingIntent, and the redraw waits for that
                // broadcast. With location services off, this returns without redrawing.
                if (location == null)
                {
                    PendingIntent pendingIntent = createActionIntent(context, widgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget3x4Provider.RefreshGPS");
                    LocationHelper locationHelper = new LocationHelper(context);
                    if (locationHelper.isLocationEnabled())
                        locationHelper.requestPendingUpdates(context, pendingIntent);
                    return;
                }
            }
            else
                return;
        }
        else
            return;

        // Reached only with a usable widget id and a non-null location, from a stored setting or a
        // fresh fix.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        refreshWidget(context, appWidgetManager, widgetId, location);
    }

    /**
     * For each id the system asks to update, the alarm is armed and the widget is redrawn from its
     * stored location. A widget without one uses the stored GPS location in refreshWidget, and no
     * new fix is requested here.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int widgetId : appWidgetIds)
        {
            scheduleAlarm(context, widgetId);

            WeatherLocation location = WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget3x4ConfigurationActivity", context, widgetId);
            refreshWidget(context, AppWidgetManager.getInstance(context), widgetId, location);
        }
    }
}
