/*
 * Receives Firebase Cloud Messaging pushes and shows each one as a notification that opens
 * MainActivity with the alert fields. It also keeps this device's topic subscriptions in step with
 * the saved weather locations. A location's topic comes from its merkezId with the last two digits
 * replaced by 01, so several locations can share one topic, and isNewTopic and containsTopic test
 * a topic against the saved list. updateLocationSubscription moves the one subscription stored as
 * the last subscribed topic. syncTopicSubscriptions asks a remote instance-info endpoint which
 * topics the token holds, drops those no saved location maps to, and adds the missing ones plus
 * the fixed Turkiye topic.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;

import app.api.ApiClient;
import app.config.AppPreferences;
import app.config.WeatherConfig;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Returns true when no saved location maps to topic, and also for a null or empty list. The
     * loop stops at the first match, so the result is false only on a match. Example: a saved
     * merkezId 12345 gives 12301, so topic 12301 is not new.
     */
    private static boolean isNewTopic(String topic, WeatherLocationList locations) {
        boolean isNew = true;
        if (locations == null) {
            return true;
        }
        for (WeatherLocation loc : locations) {
            String gpsTopic = MyFirebaseMessagingService.locationTopic(loc);
            isNew = gpsTopic == null || !gpsTopic.equals(topic);
            if (!isNew) {
                break;
            }
        }
        return isNew;
    }

    /**
     * Runs the same match as isNewTopic with the answer inverted. A null list or a null topic
     * gives false here, whereas isNewTopic treats a null list as no match.
     */
    private static Boolean containsTopic(final WeatherLocationList locations, String topic) {
        if (locations != null && topic != null) {
            for (WeatherLocation loc : locations) {
                String gpsTopic = toTopicId(loc.merkezId);
                if (gpsTopic != null && gpsTopic.equals(topic)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Posts the push as a notification whose tap reopens MainActivity with the alert extras, then
     * records in preferences that a new notification arrived.
     */
    private void showNotification(Map<String, String> data) {

        Intent resultIntent = new Intent(this, MainActivity.class);

        resultIntent.putExtra("alertNo", data.get("alertNo"));
        resultIntent.putExtra("meteoAlarmNo", data.get("meteoAlarmNo"));
        resultIntent.putExtra("city", data.get("city"));
        resultIntent.putExtra("color", data.get("color"));
        // A unique action makes each intent differ for PendingIntent matching, so
        // FLAG_UPDATE_CURRENT cannot overwrite the extras of an earlier notification's intent.
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front and
        // hands it this intent, instead of stacking another copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Android 12 (API 31) and later require an explicit mutability flag; older versions get
        // FLAG_UPDATE_CURRENT alone.
        int pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, (int) Math.random(),
                resultIntent, pendingFlag);

        String message = data.get("body");
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // On Android 8.0 and later a notification needs its channel to exist first, and creating
        // the same channel id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel("push_notification",
                            getString(R.string.push_notifications),
                            NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "push_notification");

        mBuilder.setSmallIcon(R.drawable.ic_logo_white);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(message);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(defaultSoundUri);

        NotificationCompat.BigTextStyle detail =
                new NotificationCompat.BigTextStyle();
        detail.bigText(message);

        mBuilder.setStyle(detail);
        mBuilder.setContentIntent(resultPendingIntent);

        Notification notification = mBuilder.build();
        // The id is always 0, so each new push replaces the notification already shown instead of
        // adding another one.
        notificationManager.notify(0, notification);

        // mark that a new notification was received
        AppPreferences prefs = new AppPreferences(getApplicationContext());
        prefs.setNotificationNewReceived(true);
    }

    /**
     * Subscribes without checking the saved list. A null topic, which toTopicId returns for short
     * ids, is ignored, and the result is only logged.
     */
    public static void subscribeToTopic(final String topic) {
        if (topic == null) {
            return;
        }

        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = "Subscribed to topic ";
                        if (!task.isSuccessful()) {
                            msg = "Subscription failed to topic ";
                        }
                        Log.d(TAG, msg + topic);
                    }
                });
    }

    /**
     * Subscribes only when the location has a topic and no saved location already maps to that
     * topic; otherwise it does nothing.
     */
    public static void subscribeLocation(WeatherLocation loc, final WeatherLocationList locations) {
        final String topic = locationTopic(loc);
        if (topic == null || !isNewTopic(topic, locations)) {
            return;
        }

        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = "Subscribed to topic ";
                        if (!task.isSuccessful()) {
                            msg = "Subscription failed to topic ";
                        }
                        Log.d(TAG, msg + topic);
                    }
                });
    }

    /**
     * Moves the subscription tracked as the last subscribed topic over to loc's topic. If loc is
     * null, the stored topic is turned back into a location and subscribed again. If the old topic
     * belongs to no saved location, it is unsubscribed first, and the new topic is stored and
     * subscribed only after that succeeds. If a saved location shares the old topic, it is kept,
     * and the new topic is stored and subscribed straight away.
     */
    public static void updateLocationSubscription(WeatherLocation loc, Context context) {
        final AppPreferences prefs = new AppPreferences(context);
        final String lastTopic = prefs.getLastSubscribedTopic();
        final WeatherLocationList locations = prefs.getLocations();

        final String newTopic;
        WeatherLocation location = loc;

        if (loc == null && lastTopic == null) { // no need
            return;
        } else {
            if (location != null) {
                newTopic = MyFirebaseMessagingService.locationTopic(location);
                if (newTopic == null) {
                    return;
                }

                // Only an old topic that no saved location uses is dropped, because a saved
                // location that maps to it still needs it.
                if (lastTopic != null && isNewTopic(lastTopic, locations)) {
                    // When the topic is the same as before, nothing changes, and the return below
                    // also skips subscribing again.
                    if (!lastTopic.equals(newTopic)) {
                        final WeatherLocation newLocation = location;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(lastTopic)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Log.d(TAG, "Unsubscribe from gps topic " + lastTopic);
                                            // The new topic is stored only after the unsubscribe
                                            // succeeds. If it fails, the old topic stays recorded
                                            // and a later call can try removing it again.
                                            prefs.setLastSubscribedTopic(newTopic);
                                            MyFirebaseMessagingService.subscribeLocation(newLocation, locations);
                                        } else {
                                            Log.d(TAG, "Failed to unsubscribe from topic " + lastTopic);
                                        }
                                    }
                                });
                    }

                    return;
                }

                prefs.setLastSubscribedTopic(newTopic);
            } else {
                location = new WeatherLocation();
                // lastTopic is non-null here because the case where both are null returned above.
                // Parsed as a merkezId, it maps back to itself, e.g. 12301 keeps 123 and appends
                // 01, giving 12301.
                location.merkezId = Integer.parseInt(lastTopic);
            }

            MyFirebaseMessagingService.subscribeLocation(location, locations);
        }
    }

    /**
     * Ignores a null topic and only logs the result, like subscribeToTopic.
     */
    public static void unsubscribeFromTopic(final String topic) {
        if (topic == null) {
            return;
        }

        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = "Unsubscribe from topic ";
                        if (!task.isSuccessful()) {
                            msg = "Failed to unsubscribe from topic ";
                        }
                        Log.d(TAG, msg + topic);
                    }
                });
    }

    /**
     * Unsubscribes loc's topic unless it has no topic, a saved location still maps to it, or it
     * equals the last subscribed topic passed in.
     */
    public static void unsubscribeLocationIfChanged(WeatherLocation loc, final WeatherLocationList locations, final String lastTopic) {

        final String topic = locationTopic(loc);

        if (topic == null || !isNewTopic(topic, locations) || topic.equals(lastTopic)) {
            return;
        }

        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = "Unsubscribe from topic ";
                        if (!task.isSuccessful()) {
                            msg = "Failed to unsubscribe from topic ";
                        }
                        Log.d(TAG, msg + topic);
                    }
                });
    }

    /**
     * Keeps every digit except the last two and appends 01, so ids within the same hundred share a
     * topic: 12345 and 12399 both give 12301. Ids whose text is shorter than three characters,
     * such as 0 to 99, get null.
     */
    private static String toTopicId(int merkezId) {
        final String sMerkezId = String.valueOf(merkezId);
        if (sMerkezId.length() < 3) {
            return null;
        }
        return sMerkezId.substring(0, sMerkezId.length() - 2) + "01";
    }

    private static String locationTopic(WeatherLocation location) {
        return toTopicId(location.merkezId);
    }

    /**
     * Topic names are the keys of the rel.topics object. If the response lacks that path or is not
     * valid JSON, the list comes back empty, and the sync then treats every topic as not
     * subscribed.
     */
    private static List<String> parseSubscribedTopics(String responseBody) {
        List<String> result = new ArrayList<>();
        try {
            JSONObject reader = new JSONObject(responseBody);
            JSONObject rel = reader.getJSONObject("rel");
            JSONObject topics = rel.getJSONObject("topics");
            Iterator<String> iter = topics.keys();
            while (iter.hasNext()) {
                result.add(iter.next());
            }
        } catch (JSONException e) {


        }
        return result;
    }

    /**
     * Reconciles the token's subscriptions on the server with the saved locations through nested
     * asynchronous callbacks. It gets the token, queries the instance-info URL for the topics that
     * token holds, and then unsubscribes the extra topics and subscribes the missing ones.
     */
    public static void syncTopicSubscriptions(final Context context) {

        // Locations are read once before any request starts, so locations saved while the requests
        // are running are not taken into account.
        final WeatherLocationList locations = (new AppPreferences(context)).getLocations();
        final WeatherConfig constants = new WeatherConfig(context);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        final String token;
                        if (task.getResult() != null) {
                            token = task.getResult();
                        } else {
                            Log.w(TAG, "getInstanceId failed, result null");
                            return;
                        }

                        // The token is appended to the configured URL, and details=true asks for
                        // the topic list that parseSubscribedTopics reads.
                        String url = constants.getInstanceIdInfoUrl() + token;

                        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                        urlBuilder.addQueryParameter("details", "true");

                        OkHttpClient client = ApiClient.createHttpClient(context, ApiClient.createCacheDirectory(context, "firebase-cache"), 100 * 1000);
                        Request.Builder request = new Request.Builder();
                        // The push key is sent in the Authorization header in the form key=
                        // followed by the key.
                        request.header("Authorization", "key=" + constants.getPushKey());
                        request.header("Content-Type", "application/json");

                        request.url(urlBuilder.build());
                        client.newCall(request.build()).enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // On a non-success status the response is closed and the callback
                                // ends by throwing, so no subscription is changed.
                                if (!response.isSuccessful()) {
                                    response.close();
                                    throw new IOException("Unexpected code " + response);
                                }
                                if (response.body() == null) {
                                    Log.w(TAG, "Firebase subscribed topics returned null");
                                    return;
                                }

                                List<String> topics = parseSubscribedTopics(response.body().string());

                                // unscribe unknown topics
                                for (String topic : topics) {
                                    // do not unscribe from remote topic
                                    if (!topic.equals(MeteorolojiHavaDurumuTopic) &&
                                            !containsTopic(locations, topic)) {
                                        unsubscribeFromTopic(topic);
                                    }
                                }

                                // subscribe new topics
                                if (locations != null) {
                                    for (WeatherLocation loc : locations) {
                                        String topic = toTopicId(loc.merkezId);
                                        // A location with a short id yields a null topic, which
                                        // contains does not find, and subscribeToTopic then
                                        // ignores it.
                                        if (!topics.contains(topic)) {
                                            subscribeToTopic(topic);
                                        }
                                    }
                                }

                                // subscribe remote topic if not subscribed already
                                if (!topics.contains(MeteorolojiHavaDurumuTopic)) {
                                    subscribeToTopic(MeteorolojiHavaDurumuTopic);
                                }
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                e.printStackTrace();
                            }
                        });

                    }
                });
    }

    /**
     * Every message is shown as a notification. When the data map is empty, the extras and the
     * body are all null.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        showNotification(remoteMessage.getData());
    }

    /**
     * This topic is never unsubscribed by the sync, and it is subscribed whenever the server does
     * not list it.
     */
    private static final String MeteorolojiHavaDurumuTopic = "Turkiye";

    private static final String TAG = "MyFirebaseMsgService";
}
