/*
 * Plays an HLS live stream full screen in the tv_dialog layout's PlayerView, reading the stream
 * address from the stored preferences. The ExoPlayer is built and started in onResume and released
 * in onPause. The player therefore lives only while the activity is in the foreground, and every
 * return to the foreground opens the stream again from the start.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import app.config.AppPreferences;

public class FullScreenTvActivity extends Activity {

    /**
     * Assigned in onResume and set to null in onPause, so it holds a player only between those two
     * calls.
     */
    SimpleExoPlayer player;

    /**
     * Back does not call super; it returns to the MainActivity below, or opens one, with a fade,
     * and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_dialog);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here frees the decoders and the network connection whenever the screen leaves
        // the foreground. Nothing carries over, because onResume always builds a new player.
        player.release();
        player=null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppPreferences prefs = new AppPreferences(this);

        DefaultRenderersFactory renderersFactory =
                new DefaultRenderersFactory(this);
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector();

        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build();
        PlayerView playerView = (PlayerView) findViewById(R.id.player_view);

        playerView.setPlayer(player);
        // Every chunk and playlist request of the stream goes through this factory, which sends
        // the app's user agent.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Meteoroloji"));

        // The URL is read again on each resume, so a changed TV address takes effect the next time
        // the activity comes back.
        com.google.android.exoplayer2.source.hls.HlsMediaSource tvSource = new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(
                dataSourceFactory).createMediaSource(Uri.parse(prefs.getTvUrl()));

        player.prepare(tvSource);

        playerView.requestFocus();
        // Playback starts on its own once the source has buffered enough; the user does not have
        // to press play.
        player.setPlayWhenReady(true);


    }
}
