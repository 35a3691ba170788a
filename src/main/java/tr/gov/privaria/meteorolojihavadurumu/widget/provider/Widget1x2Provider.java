/*
 * Drives a home-screen weather widget: it builds the widget's RemoteViews, fills them from a
 * current-conditions request, and keeps them fresh through one-shot alarms and location updates.
 * onUpdate and the custom broadcasts handled in onReceive both lead to updateWidget. updateWidget
 * shows a progress spinner, pushes the views once, then picks a location path that ends in
 * fetchAndRender. The Retrofit callbacks there redraw the same RemoteViews object and push it
 * again through bindAndUpdate, which also re-arms the refresh alarm, so each render schedules the
 * next one. Per-widget retry counters live in one static map used by both the location lookup and
 * the forecast request, while settings, cached forecasts and the last GPS-derived location are
 * kept in WidgetPreferences.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.location.LocationResult;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiClient;
import app.api.WeatherService;
import app.location.LocationHelper;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.MainActivity;
import tr.gov.privaria.meteorolojihavadurumu.MyFirebaseMessagingService;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetLayoutUpdater;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetPreferences;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetViewUpdater;
import tr.gov.privaria.meteorolojihavadurumu.widget.configuration.Widget1x2ConfigurationActivity;

public class Widget1x2Provider extends AppWidgetProvider {

    /**
     * Failed-attempt count per widget id, created lazily. fetchAndRender and the coordinate lookup
     * in updateWidget each reset an entry to 0 before enqueueing, so a widget's lookup and
     * forecast use the same slot in turn. Being static, it lasts only as long as the process.
     */
    private static LinkedHashMap<Integer, Integer> retryCounts;
    /**
     * Selects the icon showErrorState puts in error_layout: INTERNET_ERROR when a response arrived
     * with no usable forecast and nothing cached, SERVER_ERROR when retries ran out without a
     * cache or no location could be found.
     */
    public enum ConnectionError {
        CONNECTION_INTERNET_ERROR,CONNECTION_SERVER_ERROR
    }

    /**
     * Styles the location and condition texts with the saved size and color; updateWidget calls it
     * before any data arrives, so the loading state already has the user's look.
     */
    public static void applyStyle(RemoteViews views, Context context, float size, int textColor) {
        WidgetLayoutUpdater.applyLocationStyle(views, context, size, true, textColor);
        WidgetLayoutUpdater.applyConditionStyle(views, context, size, true, false, textColor);
    }

    /**
     * Switches between content and error image; a null ce shows the app-launch area and hides
     * error_layout. In every case it ends the loading state that updateWidget started, showing the
     * refresh button again and hiding the progress bar, and each finished request path below calls
     * it before pushing the views.
     */
    private static void showErrorState(RemoteViews views, ConnectionError ce) {
        if(ce==null) {
            views.setViewVisibility(R.id.widget_intent_application,View.VISIBLE);
            views.setViewVisibility(R.id.error_layout,View.GONE);
        }else {
            if(ce == ConnectionError.CONNECTION_INTERNET_ERROR) {
                views.setViewVisibility(R.id.widget_intent_application,View.INVISIBLE);
                views.setViewVisibility(R.id.error_layout,View.VISIBLE);
                views.setImageViewResource(R.id.error_layout, R.drawable.ic_no_internet_connection);
            }else if(ce == ConnectionError.CONNECTION_SERVER_ERROR) {
                views.setViewVisibility(R.id.widget_intent_application,View.INVISIBLE);
                views.setViewVisibility(R.id.error_layout,View.VISIBLE);
                views.setImageViewResource(R.id.error_layout, R.drawable.ic_error_icon);
            }
        }
        views.setViewVisibility(R.id.widget_refresh,View.VISIBLE);
        views.setViewVisibility(R.id.widget_progressbar,View.INVISIBLE);
    }
    /**
     * Builds the broadcast used for alarm refreshes and location updates, with the widget id as
     * request code. Calling it again with the same arguments yields an intent equal to the one
     * already registered, so the PendingIntent matches it; onDeleted relies on this to cancel
     * alarms and location requests it never stored.
     */
    public static PendingIntent createActionIntent(Context context,int widgetID,String action) {
        Intent intent = new Intent(context, Widget1x2Provider.class);
        // For ordinary actions the per-widget data URI keeps intents for different widgets
        // distinct; for example widget 7 gets .../widget_1x2/id/7.
        if(!action.equals("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider.RefreshGPS")) {
            intent.setAction(action);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
            intent.setData(Uri.withAppendedPath(Uri.parse("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider://widget_1x2/id/"), String.valueOf(widgetID)));
        }else {
            // the widget id is carried in the action itself for location updates
            intent.setAction("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider.RefreshGPS-" + widgetID);
        }

        // On Android 12 and above the PendingIntent is mutable, which lets location services add
        // the LocationResult that onReceive later extracts; FLAG_UPDATE_CURRENT replaces the
        // extras of a matching existing PendingIntent.
        return PendingIntent.getBroadcast(context, widgetID, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT:PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Wires the refresh and settings buttons, re-arms the refresh alarm and pushes the views to
     * the launcher. It runs once when loading starts and again when each request path finishes, so
     * the alarm is set at both points, each time replacing the earlier one because the
     * PendingIntent matches.
     */
    private static void bindAndUpdate(final Context context, final AppWidgetManager appWidgetManager, final int widgetID, final RemoteViews views) {
        int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT:PendingIntent.FLAG_UPDATE_CURRENT;
        final Intent refreshIntent = new Intent(context, Widget1x2Provider.class);
        refreshIntent.setAction("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider.RefreshClickTag");
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        refreshIntent.setData(Uri.withAppendedPath(Uri.parse("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider://widget_1x2/id/"), String.valueOf(widgetID)));
        // Both buttons use request code 0 for every widget; the data URI holding the widget id is
        // what keeps one widget's PendingIntent from overwriting another's.
        views.setOnClickPendingIntent(R.id.widget_refresh_frame_layout, PendingIntent.getBroadcast(context, 0, refreshIntent, flag));

        final Intent settingsIntent = new Intent(context, Widget1x2ConfigurationActivity.class);
        settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        settingsIntent.putExtra("tr.com.beldelin.meteoroloji.widget.configuration.WidgetBaseConfigurationActivity.IntentFlag", true);
        settingsIntent.setData(Uri.withAppendedPath(Uri.parse("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider://widget_1x2/id/"), String.valueOf(widgetID)));
        views.setOnClickPendingIntent(R.id.widget_settings_frame_layout, PendingIntent.getActivity(context, 0, settingsIntent, flag));

        scheduleRefresh(context,widgetID);

        appWidgetManager.updateAppWidget(widgetID, views);
    }

    /**
     * Arms a single one-shot alarm that broadcasts RefreshAlarm after the saved period in minutes;
     * nothing repeats it, so onReceive calls this again on each RefreshAlarm. A saved period of 0
     * arms nothing and automatic refresh stops. Example: a period of 60 gives 60*60*1000 =
     * 3,600,000 ms from now on the non-wakeup elapsed-realtime clock.
     */
    public static void scheduleRefresh(Context context,int widgetID) {
        int refreshPeriod = WidgetPreferences.getUpdatePeriod("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x2ConfigurationActivity",context,widgetID);
        if(refreshPeriod!=0){
            // a negative period means the default of 30 minutes
            if(refreshPeriod<0){
                refreshPeriod=30;
            }
            final PendingIntent pending= Widget1x2Provider.createActionIntent(context, widgetID, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider.RefreshAlarm");
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 exact alarms need the exact-alarm permission, so without it the
                // inexact idle-allowed call is used instead.
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime() + refreshPeriod*60*1000L,pending);
                } else {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime() + refreshPeriod*60*1000L,pending);
                }
            }else {
                // Older releases use the most precise call their API level offers: idle-allowed
                // exact on 6.0 and later, setExact on 4.4 and later, plain set before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime() + refreshPeriod*60*1000L,pending);
                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime() + refreshPeriod*60*1000L,pending);
                }else {
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime() + refreshPeriod*60*1000L,pending);
                }
            }
        }
    }
    /**
     * Requests current conditions for the location's merkezId and renders the first resource of
     * the result. The widget's cached forecast is read once before the request, so every retry and
     * the final fallback use that same snapshot. A non-empty response overwrites the cache, and
     * the location text is set before the call so it shows even if the request ends in an error.
     */
    private static void fetchAndRender(final Context context,final AppWidgetManager appWidgetManager,final int widgetID,final RemoteViews views, final WeatherLocation location) {
        WidgetViewUpdater.updateLocation(views,location);

        WeatherService service = ApiClient.getService(context);

        if(retryCounts == null){
            retryCounts = new LinkedHashMap<>();
        }
        // Resetting to 0 here gives each refresh a fresh retry budget, also after a coordinate
        // lookup that had used up its retries.
        retryCounts.put(widgetID,0);
        final Object cached = WidgetPreferences.getCurrentForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x2ConfigurationActivity",context,widgetID);
        final Call<ResourceList> call = service.getCurrentConditions(location.merkezId);
        call.enqueue(new Callback<ResourceList>() {
            @Override
            public void onResponse(Call<ResourceList> responseCall, Response<ResourceList> response) {
                Object result;
                // Response status is not checked: an error response has a null body and takes the
                // cached path just like an empty list.
                if (response.body() == null || response.body().size()==0) {
                    result = cached;
                } else {
                    result = response.body().get(0);
                    WidgetPreferences.setCurrentForecast("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x2ConfigurationActivity",context,widgetID,(Resource)result);
                }

                // The no-internet icon appears only when there is neither fresh data nor a cache.
                if (result != null) {
                    WidgetViewUpdater.updateCurrent(views,(Resource) result,context, location,false,false);
                    showErrorState(views,null);
                }else {
                    showErrorState(views,ConnectionError.CONNECTION_INTERNET_ERROR);
                }

                bindAndUpdate(context, appWidgetManager, widgetID, views);
            }

            @Override
            public void onFailure(Call<ResourceList> failedCall, Throwable t) {
                // retry up to three times before falling back to the cached forecast
                Integer val = retryCounts.get(widgetID);
                // Trace: the count starts at 0, so failures that see 0, 1 and 2 store 1, 2 and 3
                // and retry with a clone, since a Retrofit Call cannot be enqueued twice; the
                // fourth failure sees 3 and renders. That makes four requests in total.
                if(val==null){
                    retryCounts.put(widgetID,1);
                    call.clone().enqueue(this);
                }else if(val>=3){
                    // The cached forecast is drawn with no error icon, so it looks like a normal
                    // update; only with no cache does the server-error icon appear.
                    if (cached != null) {
                        WidgetViewUpdater.updateCurrent(views,(Resource) cached,context, location,false,false);
                        showErrorState(views,null);
                    } else {
                        showErrorState(views,ConnectionError.CONNECTION_SERVER_ERROR);
                    }
                    bindAndUpdate(context, appWidgetManager, widgetID, views);
                }else {
                    retryCounts.put(widgetID,val+1);
                    call.clone().enqueue(this);
                }
                t.printStackTrace();
            }
        });
    }
    /**
     * Entry point for rendering one widget: shows a spinner, applies saved text size, text color
     * and background, wires the app-launch tap and pushes that loading state at once, then starts
     * the asynchronous path that later redraws the same RemoteViews. A location with a known
     * merkezId is fetched directly, one with merkezId -1 has its coordinates resolved first, and a
     * null location falls back to the last saved GPS location.
     */
    public static void updateWidget(final Context context , final AppWidgetManager appWidgetManager, final int widgetID, final WeatherLocation location) {
        if(widgetID == -1){
            return;
        }

        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_1x2);
        views.setViewVisibility(R.id.widget_refresh,View.INVISIBLE);
        views.setViewVisibility(R.id.widget_progressbar,View.VISIBLE);

        // When nothing is saved for this widget, the given defaults are used for the text color
        // and, below, for the background.
        int fontColor = WidgetPreferences.getText("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x2ConfigurationActivity",context,widgetID,0xFF1E222E);
        applyStyle(views,context,WidgetPreferences.getSize("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x2ConfigurationActivity",context,widgetID),fontColor);
        views.setInt(R.id.widget_layout,"setBackgroundColor",WidgetPreferences.getBackground("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x2ConfigurationActivity", context, widgetID, -2130706433));

        final Intent intent = new Intent(context, MainActivity.class);
        int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT:PendingIntent.FLAG_UPDATE_CURRENT;

        // The app opens with the widget's merkezId, or a null extra when no location is known; the
        // widget id as request code keeps each widget's launch intent separate.
        intent.putExtra("location", location != null ? location.merkezId : null);

        views.setOnClickPendingIntent(R.id.widget_intent_application, PendingIntent.getActivity(context, widgetID, intent, flag));

        // Pushing here makes the spinner visible right away; the callbacks push again once data or
        // an error is ready.
        bindAndUpdate(context, appWidgetManager, widgetID, views);

        if (location != null && location.merkezId!=-1) {
            fetchAndRender(context, appWidgetManager, widgetID, views, location);
        } else if(location!=null){
            // only coordinates are known, resolve them to a location first
            if(retryCounts==null) {
                retryCounts = new LinkedHashMap<>();
            }
            retryCounts.put(widgetID,0);
            // Coordinates are sent to the service as strings built by concatenation.
            final Call<Resource> call = ApiClient.getService(context).getLocationByCoordinates(""+location.enlem,""+location.boylam);
            call.enqueue(new Callback<Resource>(){
                @Override
                public void onResponse(Call<Resource> responseCall, Response<Resource> response) {
                    // Unsuccessful responses go through onFailure so they count against the same
                    // retry budget as network errors.
                    if (!response.isSuccessful() || response.body() == null) {
                        onFailure(responseCall, new Exception("HTTP " + response.code()));
                        return;
                    }
                    // The resolved location is saved as the shared GPS location, which later
                    // serves as the fallback when coordinates cannot be resolved or no location is
                    // given.
                    WeatherLocation resultLocation = WeatherLocation.createLocationFromResource(response.body());
                    MyFirebaseMessagingService.updateLocationSubscription(resultLocation,context);
                    WidgetPreferences.setGpsLocation(resultLocation,context);
                    fetchAndRender(context, appWidgetManager, widgetID, views, resultLocation);
                }

                @Override
                public void onFailure(Call<Resource> failedCall, Throwable t) {
                    Integer val = retryCounts.get(widgetID);
                    if(val==null){
                        retryCounts.put(widgetID,1);
                        call.clone().enqueue(this);
                    }else if(val>=3){
                        // Once lookup retries are spent, the last GPS location stored by any
                        // earlier successful lookup is used; it is shared by all widgets and may
                        // be older than the current fix.
                        final WeatherLocation alternative = WidgetPreferences.getGpsLocation(context);
                        if(alternative!=null) {
                            fetchAndRender(context, appWidgetManager, widgetID, views, alternative);
                        }else {
                            showErrorState(views,ConnectionError.CONNECTION_SERVER_ERROR);
                            bindAndUpdate(context, appWidgetManager, widgetID, views);
                        }
                    }else {
                        retryCounts.put(widgetID,val+1);
                        call.clone().enqueue(this);
                    }
                    t.printStackTrace();
                }
            });
        }

        // A null location also covers widgets with no saved location, such as those refreshed
        // through onUpdate.
        if(location == null) {
            final WeatherLocation alternative = WidgetPreferences.getGpsLocation(context);
            if(alternative!=null) {
                fetchAndRender(context, appWidgetManager, widgetID, views, alternative);
            }else {
                showErrorState(views,ConnectionError.CONNECTION_SERVER_ERROR);
                bindAndUpdate(context, appWidgetManager, widgetID, views);
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Cleans up each removed widget: cancels its refresh alarm, deletes its stored preferences and
     * stops location updates tied to it. The PendingIntents are rebuilt with createActionIntent
     * and match the ones used when scheduling, so cancelling them reaches the registered alarm and
     * location request.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        for(int widgetId:appWidgetIds) {
            final PendingIntent pending= Widget1x2Provider.createActionIntent(context, widgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider.RefreshAlarm");
            pending.cancel();
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pending);

            WidgetPreferences.removeWidget("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x2ConfigurationActivity",context,widgetId);

            final PendingIntent gpsPending= Widget1x2Provider.createActionIntent(context, widgetId, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider.RefreshGPS");
            LocationHelper locationHelper = new LocationHelper(context);
            locationHelper.removePendingUpdates(gpsPending);
            gpsPending.cancel();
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
     * Handles the custom broadcasts after the base class has dispatched the standard widget
     * actions. Only two kinds go on to updateWidget: a RefreshGPS carrying a fix for a widget
     * without a saved location, and a RefreshClickTag or RefreshAlarm for a valid widget id that
     * has a saved location. Any other action, and a RefreshGPS for a widget that does have a saved
     * location, returns without drawing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // RefreshGPS broadcasts carry no extra, so their id is taken from the action instead.
        final int widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        WeatherLocation location = WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x2ConfigurationActivity",context,widgetID);

        final int finalWidgetID;
        if(intent.getAction().startsWith("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider.RefreshGPS")) {
            // Example: the action ...RefreshGPS-42 splits on "-" into the prefix and "42", giving
            // widget 42; the location is then read again for that id because the first read used
            // the invalid default id.
            finalWidgetID  = Integer.parseInt(intent.getAction().split("-")[1]);
            location = WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x2ConfigurationActivity",context,finalWidgetID);
        }else{
            finalWidgetID = widgetID;
        }

        if(location==null && intent.getAction().startsWith("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider.RefreshGPS")) {
            Log.d("WidgetUpdateGPS", "Widget Id: " + finalWidgetID + " PrefsName: tr.com.beldelin.meteoroloji.widget.configuration.Widget1x2ConfigurationActivity");
            // Each location delivery is handled once: the request is removed as soon as a
            // broadcast arrives, so a later fix needs a new request from a refresh.
            final PendingIntent gpsPending= Widget1x2Provider.createActionIntent(context, finalWidgetID, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider.RefreshGPS");

            LocationHelper locationHelper = new LocationHelper(context);
            locationHelper.removePendingUpdates(gpsPending);

            LocationResult locationResult = LocationResult.extractResult(intent);
            if (locationResult == null) {
                return;
            }

            Location lastLocation = locationResult.getLastLocation();
            if (lastLocation == null) {
                return;
            }else {
                // Only latitude and longitude are set from the fix; updateWidget decides from
                // merkezId whether to resolve them.
                location = new WeatherLocation();
                location.enlem=lastLocation.getLatitude();
                location.boylam=lastLocation.getLongitude();
            }
        }else{
            if("tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider.RefreshClickTag".equals(intent.getAction())|| "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider.RefreshAlarm".equals(intent.getAction())) {
                if(widgetID != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    Log.d("WidgetUpdate", "Widget Id: " + widgetID+ " PrefsName: tr.com.beldelin.meteoroloji.widget.configuration.Widget1x2ConfigurationActivity");

                    // The alarm is re-armed before anything else, so the refresh cycle continues
                    // even when this pass only asks for a location.
                    Widget1x2Provider.scheduleRefresh(context,widgetID);
                    if(location==null) {
                        // no saved location: ask for a location update, which comes back as a RefreshGPS broadcast
                        final PendingIntent gpsPending = Widget1x2Provider.createActionIntent(context, finalWidgetID, "tr.gov.privaria.meteorolojihavadurumu.widget.provider.Widget1x2Provider.RefreshGPS");
                        LocationHelper locationHelper = new LocationHelper(context);
                        // With location services off nothing is requested, and the widget keeps
                        // its current display until the next refresh.
                        if (locationHelper.isLocationEnabled()) {
                            locationHelper.requestPendingUpdates(context, gpsPending);
                        }
                        return;
                    }
                }else {
                    return;
                }
            }else {
                return;
            }
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Widget1x2Provider.updateWidget(context,appWidgetManager,finalWidgetID, location);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // For each id the system reports, arms the alarm and renders with the saved location,
        // which may be null and then takes the saved-GPS fallback in updateWidget.
        for(int widgetID:appWidgetIds) {
            Widget1x2Provider.scheduleRefresh(context,widgetID);
            WeatherLocation location = WidgetPreferences.getLocation("tr.com.beldelin.meteoroloji.widget.configuration.Widget1x2ConfigurationActivity",context,widgetID);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            Widget1x2Provider.updateWidget(context,widgetManager,widgetID,location);
        }
    }
}
