/*
 * Streams radio audio with an Android MediaPlayer from the URL passed in the radioUrl extra, as a
 * started service that refuses binding. Each start command replaces any current player and
 * prepares the new one asynchronously. Only after preparation completes does it start playback,
 * update the shared RadioPlayerHelper state, and move the service to the foreground with a
 * notification. Destroying the service clears that playing flag and releases the player.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import tr.com.beldelin.meteoroloji.view.util.RadioPlayerHelper;

public class MediaPlayerService extends Service {
    private MediaPlayer mediaPlayer;

    /**
     * The id and channel are fixed, so every start reuses the same notification slot and the same
     * channel.
     */
    public static int notificationId = 2;
    public static String channelId = "MediaChannel";

    public void startForegroundNotification() {
        // The channel and the foreground notification are created only on Android 8.0 (API 26) and
        // later, where NotificationChannel exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification.Builder builder;
            Notification notification;

            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.media_channel),
                    NotificationManager.IMPORTANCE_LOW);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            builder = new Notification.Builder(this, channelId)
                    .setContentText(getString(R.string.listening_radio))
                    .setSmallIcon(R.drawable.ic_logo_white);

            notification = builder.build();
            startForeground(notificationId, notification);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This is cleared even when the player never reached the prepared state, so the helper
        // never keeps reporting a stream that has stopped.
        RadioPlayerHelper.isPlaying = false;

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start, for example with another station's URL, releases the old player first so
        // that two streams never play together.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            String url = intent.getStringExtra("radioUrl");
            mediaPlayer.setDataSource(url);
            // Playback, the stop icon, the playing flag and the foreground notification all wait
            // for this callback, because prepareAsync returns before the stream is ready.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    RadioPlayerHelper.showStopIcon();
                    RadioPlayerHelper.isPlaying = true;

                    startForegroundNotification();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // If setting the source fails, the player is dropped, the prepared callback never
            // fires, and the helper state stays as it was.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
