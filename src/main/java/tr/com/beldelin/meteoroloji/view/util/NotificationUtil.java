/*
 * Keeps an ongoing temperature notification with id 1 for a saved location or the GPS-found one
 * and refreshes it on an alarm. refreshNotification reads the preferences and stores the chosen
 * place in the static location field. It then either clears the notification, alarm and GPS
 * updates, or fetches current conditions, posts the notification and schedules the next alarm.
 * onReceive resolves fixes from the GPS action through the API and refreshes on any other action.
 * The static location and retryCount are shared by all paths and their callbacks.
 */
package tr.com.beldelin.meteoroloji.view.util;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.LocationResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Calendar;

import app.api.ApiClient;
import app.config.AppPreferences;
import app.location.LocationHelper;
import app.weather.adapter.NotificationSettingsAdapter;
import app.util.DateTimeUtils;
import app.util.ValueUtils;
import app.util.WeatherFormatter;
import app.util.WeatherIcons;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.MainActivity;
import tr.gov.privaria.meteorolojihavadurumu.MyFirebaseMessagingService;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.widget.render.WidgetPreferences;

public class NotificationUtil extends BroadcastReceiver {
    /**
     * One counter serves all three request kinds, and each new request resets it to 0, so
     * overlapping requests reset and advance each other's count.
     */
    private static int retryCount;

    /**
     * Read inside the conditions callback when the response arrives, so a newer assignment from
     * another request changes which place the notification shows.
     */
    private static WeatherLocation location;

    /**
     * Clears everything when the stored choice is no location, or a saved index with no location
     * behind it.
     */
    public static void refreshNotification(final Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        AppPreferences appPreferences = new AppPreferences(context);
        int id = appPreferences.getNotificationLocation();
        int interval = NotificationSettingsAdapter.intervalMinutes[appPreferences.getNotificationUpdateInterval()];
        boolean showOnlyIconOnStatusBar = appPreferences.getNotificationOngoing();

        // Example: index 2 with two saved locations fails the range check and is reset to no
        // location; FIND_MY_LOCATION skips the range check.
        if (id == NotificationSettingsAdapter.NO_LOCATION || (id != NotificationSettingsAdapter.FIND_MY_LOCATION && (appPreferences.getLocations() == null || id >= appPreferences.getLocations().size()))) {
            appPreferences.setNotificationLocation(NotificationSettingsAdapter.NO_LOCATION);
            mNotificationManager.cancel(1);
            cancelNotificationAlarm(context);
            stopGpsUpdates(context);
        } else {
            if (id == NotificationSettingsAdapter.FIND_MY_LOCATION) {
                location = WidgetPreferences.getGpsLocation(context);
                // Without a stored GPS location, this returns before showTemperatureNotification,
                // so no next alarm is set here.
                if (location == null)
                    return;
            } else {
                location = appPreferences.getLocations().get(id);
            }
            showTemperatureNotification(context, interval, mNotificationManager, showOnlyIconOnStatusBar);
        }
    }

    /**
     * The intent is rebuilt with the same action and request code, so it matches the one used by
     * scheduleNotificationAlarm.
     */
    private static void cancelNotificationAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getNotificationAlarmIntent(context));
    }

    private static void stopGpsUpdates(Context context) {
        LocationHelper locationHelper = new LocationHelper(context);
        locationHelper.removePendingUpdates(getGpsAlarmIntent(context));
    }

    /**
     * Mutable from SDK S on so location services can add the result extras that onReceive
     * extracts. Its action differs from the notification alarm's, which keeps the two
     * PendingIntents distinct although both use request code 0.
     */
    public static PendingIntent getGpsAlarmIntent(Context context) {
        Intent intent = new Intent(context, NotificationUtil.class);
        intent.setAction("tr.com.beldelin.meteoroloji.view.util.ALARM_GPS");
        return PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Immutable from SDK S on, since nothing needs to fill in its extras.
     */
    private static PendingIntent getNotificationAlarmIntent(Context context) {
        Intent intent = new Intent(context, NotificationUtil.class);
        intent.setAction("tr.com.beldelin.meteoroloji.view.util.NOTIFICATION_ALARM");
        return PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * With a location, resolves its enlem and boylam to a location resource, saves it as the GPS
     * location, updates the Firebase subscription and refreshes. With null, it asks LocationHelper
     * for updates delivered to onReceive through the GPS intent.
     */
    public static void requestWeatherForLocation(Context context, WeatherLocation location) {
        if (location != null) {
            final Call<Resource> call = ApiClient.getService(context).getLocationByCoordinates("" + location.enlem, "" + location.boylam);
            retryCount = 0;
            call.enqueue(new Callback<Resource>() {
                @Override
                public void onResponse(Call<Resource> call, Response<Resource> response) {
                    try {
                        NotificationUtil.location = WeatherLocation.createLocationFromResource(response.body());
                        MyFirebaseMessagingService.updateLocationSubscription(NotificationUtil.location, context);
                        WidgetPreferences.setGpsLocation(NotificationUtil.location, context);
                        NotificationUtil.refreshNotification(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<Resource> failedCall, Throwable t) {
                    // A Retrofit call runs only once, so the retry enqueues a clone. Counts 0, 1
                    // and 2 each allow one more try, giving at most four attempts.
                    if (retryCount < 3) {
                        call.clone().enqueue(this);
                        retryCount++;
                    }
                    t.printStackTrace();
                }
            });
        } else {
            LocationHelper locationHelper = new LocationHelper(context);
            locationHelper.requestPendingUpdates(context, getGpsAlarmIntent(context));
        }
    }

    /**
     * Replaces any pending alarm. ELAPSED_REALTIME does not wake the device, so a due alarm waits
     * until the device is awake. The delay uses int math: 30 minutes gives 1,800,000 ms, and
     * values above 35,791 minutes overflow.
     */
    public static void scheduleNotificationAlarm(Context context, int minutesFromNow) {
        cancelNotificationAlarm(context);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + (minutesFromNow * 60 * 1000),
                getNotificationAlarmIntent(context)
        );
    }

    /**
     * Uses the first resource of the conditions list for the station. The title is the condition text,
     * two spaces, then the temperature and a degree sign.
     */
    private static void showTemperatureNotification(final Context context, int interval, final NotificationManager mNotificationManager, boolean showOnlyIconOnStatusBar) {
        final Call<ResourceList> call = ApiClient.getService(context).getMiniConditions("" + location.merkezId);
        retryCount = 0;
        call.enqueue(new Callback<ResourceList>() {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                // An empty or missing body posts nothing and leaves any earlier notification in
                // place.
                if (response.body() != null && response.body().size() > 0) {
                    Resource conditionsResource = response.body().get(0);

                    String hadiseKodu = ValueUtils.toStringOrNull(conditionsResource.get("hadiseKodu"));
                    // Without hadiseKodu, the title holds only the temperature part, and it stays
                    // empty if the temperature is missing too.
                    String title = "";

                    Bitmap largeIcon;
                    if (hadiseKodu != null) {
                        // there is a condition get condition icon and text
                        title = WeatherIcons.getConditionText(context, hadiseKodu) + "  ";
                        largeIcon = BitmapFactory.decodeResource(context.getResources(), WeatherIcons.getConditionDrawable(context, hadiseKodu, false, DateTimeUtils.isNightNow(context, location.enlem, location.boylam)));
                    } else {
                        // there is no condition, use the icon for an empty condition code
                        largeIcon = BitmapFactory.decodeResource(context.getResources(), WeatherIcons.getConditionDrawable(context, "", false, DateTimeUtils.isNightNow(context, location.enlem, location.boylam)));
                    }

                    Double temperature = ValueUtils.parseDoubleOrNull(conditionsResource.get("sicaklik"));
                    if (temperature != null) {
                        title += WeatherFormatter.formatTemperature(context, temperature) + "\u00b0";
                    }

                    // The sub text is "ilce, il" when ilce is present, and just il otherwise.
                    String subText = location.il;
                    String secondLocation = ValueUtils.toStringOrNull(NotificationUtil.location.ilce);
                    if (secondLocation != null) {
                        subText = secondLocation + ", " + subText;
                    }

                    // The PendingIntent to launch our activity if the user selects this notification
                    PendingIntent contentIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    String CHANNEL_ID = "temp_notification";

                    // Channels exist from SDK O on; recreating one with the same id on each
                    // refresh keeps the existing channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                                context.getString(R.string.push_notification_temperature),
                                NotificationManager.IMPORTANCE_DEFAULT);
                        mNotificationManager.createNotificationChannel(channel);
                    }

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

                    notificationBuilder.setSmallIcon(WeatherIcons.getTemperatureIcon(temperature))  // required
                            .setContentTitle(title)
                            .setLargeIcon(largeIcon)
                            .setWhen(Calendar.getInstance().getTimeInMillis())
                            .setOngoing(true)
                            .setSubText(subText)
                            .setContentText(title)
                            .setOnlyAlertOnce(showOnlyIconOnStatusBar)
                            .setAutoCancel(false)
                            .setContentIntent(contentIntent)
                            .setVibrate(new long[]{0})
                            .setLights(0x00000000, 0, 0)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(title)
                            );
                    // Reusing id 1 replaces the previous notification and matches the id that
                    // refreshNotification cancels.
                    mNotificationManager.notify(1, notificationBuilder.build());
                }
            }

            @Override
            public void onFailure(Call<ResourceList> failedCall, Throwable t) {
                // Here the counter rises after every failure. The first three failures each
                // enqueue a clone, so there are at most four attempts.
                if (retryCount < 3) {
                    call.clone().enqueue(this);
                }
                t.printStackTrace();
                retryCount++;
            }
        });
        // Runs right after enqueueing, without waiting for the response, so the next refresh is
        // set even when the request fails.
        scheduleNotificationAlarm(context, interval);
    }

    /**
     * Keeps the stored selection on the same saved location when the entry at index id is removed.
     * A higher selection moves down by one; for example, selected 3 and id 1 give 2. Removing the
     * selected entry clears it to no location, while lower selections and negative stored values
     * stay unchanged.
     */
    public static void adjustSelectedIndex(AppPreferences appPreferences, int id) {
        int selectedId = appPreferences.getNotificationLocation();
        Integer newSelectedId = null;
        if (selectedId >= 0) {
            if (id < selectedId) {
                newSelectedId = --selectedId;
            } else if (id == selectedId) {
                newSelectedId = NotificationSettingsAdapter.NO_LOCATION;
            }

            if (newSelectedId != null) {
                appPreferences.setNotificationLocation(newSelectedId);
            }
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Stops further deliveries to the GPS intent, resolves the fix to a location, and
        // refreshes only if merkezId differs from the stored GPS location read beforehand.
        if (intent.getAction() != null && intent.getAction().equals("tr.com.beldelin.meteoroloji.view.util.ALARM_GPS")) {
            LocationHelper locationHelper = new LocationHelper(context);
            locationHelper.removePendingUpdates(getGpsAlarmIntent(context));

            final WeatherLocation oldLocation = WidgetPreferences.getGpsLocation(context);
            // Null when the intent carries no location result, in which case nothing more happens.
            LocationResult locationResult = LocationResult.extractResult(intent);
            if (locationResult != null) {
                Location location = locationResult.getLastLocation();
                final Call<Resource> call = ApiClient.getService(context).getLocationByCoordinates("" + location.getLatitude(), "" + location.getLongitude());
                retryCount = 0;
                call.enqueue(new Callback<Resource>() {
                    @Override
                    public void onResponse(Call<Resource> call, Response<Resource> response) {
                        try {
                            NotificationUtil.location = WeatherLocation.createLocationFromResource(response.body());
                            if (oldLocation == null || oldLocation.merkezId != NotificationUtil.location.merkezId) {
                                MyFirebaseMessagingService.updateLocationSubscription(NotificationUtil.location, context);
                                WidgetPreferences.setGpsLocation(NotificationUtil.location, context);
                                NotificationUtil.refreshNotification(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<Resource> failedCall, Throwable t) {
                        if (retryCount < 3) {
                            call.clone().enqueue(this);
                            retryCount++;
                        }
                        t.printStackTrace();
                    }
                });
            }
        } else {
            // For the notification alarm or any other action, GPS mode first requests a new fix,
            // which returns later through the GPS action. It then refreshes right away with the
            // stored GPS location.
            AppPreferences appPreferences = new AppPreferences(context);
            if (appPreferences.getNotificationLocation().intValue() == NotificationSettingsAdapter.FIND_MY_LOCATION) {
                LocationHelper locationHelper = new LocationHelper(context);
                locationHelper.requestPendingUpdates(context, getGpsAlarmIntent(context));
            }
            refreshNotification(context);
        }
        Log.d("AlarmNotification", "Alarm is triggered");
    }
}
