/*
 * Streams one radio station at a time through a single static MediaPlayer and keeps the controls
 * inside a SlidingUpPanelLayout in step with it. startStreaming reveals the collapsed panel and
 * prepares the stream asynchronously. Once the stream is prepared, it swaps the loading view for
 * the station name and starts playback through resumeStreaming. The play/pause and cancel
 * listeners from initializeRadioControls read the same shared player when clicked. stopStreaming
 * releases the player and resets the panel and views, so the next start shows the loading state
 * again.
 */
package tr.com.beldelin.meteoroloji.view.util;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Plays, pauses and stops radio streams whose controls are shown in a sliding up panel.
 */

public class MediaPlayerUtil {

    /**
     * Shared by every method here; null means nothing is loaded or playing, and startStreaming
     * only does anything while it is null.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * A call while a player already exists is ignored, so changing station needs stopStreaming
     * first; any exception during setup, such as a bad data source, tears the player down again
     * through stopStreaming.
     */
    public static void startStreaming(String station, final SlidingUpPanelLayout slidingUpPanelLayout) {
        try {
            if (mediaPlayer == null) {
                // Shadow and panel height come from dimension resources; stopStreaming sets both
                // back to 0 to hide the panel.
                slidingUpPanelLayout.setShadowHeight((int) slidingUpPanelLayout.getContext().getResources().getDimension(R.dimen.slide_up_shadow_height));
                slidingUpPanelLayout.setPanelHeight((int) slidingUpPanelLayout.getContext().getResources().getDimension(R.dimen.slide_up_panel_height));
                slidingUpPanelLayout.findViewById(R.id.radio_player).setVisibility(View.VISIBLE);
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(station);
                // Returns at once; playback only begins in the prepared callback below.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // Hiding radio_loading also unlocks the play/pause button, whose handler
                        // ignores clicks while that view is visible.
                        slidingUpPanelLayout.findViewById(R.id.radio_loading).setVisibility(View.GONE);
                        slidingUpPanelLayout.findViewById(R.id.radio_name).setVisibility(View.VISIBLE);
                        resumeStreaming(slidingUpPanelLayout);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopStreaming(slidingUpPanelLayout);
        }
    }

    /**
     * Pause and resume keep the button icon matched to playback: play icon while paused, pause
     * icon while playing; both do nothing without a player.
     */
    private static void pauseStreaming(SlidingUpPanelLayout slidingUpPanelLayout) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            slidingUpPanelLayout.findViewById(R.id.play_pause_radio_button).setBackgroundResource(R.drawable.ic_play_white);
        }
    }

    private static void resumeStreaming(SlidingUpPanelLayout slidingUpPanelLayout) {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            slidingUpPanelLayout.findViewById(R.id.play_pause_radio_button).setBackgroundResource(R.drawable.ic_pause_white);
        }
    }

    public static void stopStreaming(SlidingUpPanelLayout slidingUpPanelLayout) {
        if (mediaPlayer != null) {
            // The field is cleared right after release so no later call uses the released player;
            // the view reset below is skipped when the layout is null.
            mediaPlayer.release();
            mediaPlayer = null;
            if (slidingUpPanelLayout != null) {
                slidingUpPanelLayout.setShadowHeight(0);
                slidingUpPanelLayout.setPanelHeight(0);
                slidingUpPanelLayout.findViewById(R.id.radio_player).setVisibility(View.INVISIBLE);
                slidingUpPanelLayout.findViewById(R.id.radio_loading).setVisibility(View.VISIBLE);
                slidingUpPanelLayout.findViewById(R.id.radio_name).setVisibility(View.GONE);
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        }
    }

    /**
     * Attach button listeners
     */
    public static void initializeRadioControls(final SlidingUpPanelLayout slidingUpPanelLayout) {

        // The listeners capture only the layout and read the static player at click time, so they
        // stay valid across any number of start and stop cycles.
        final ImageView play_pause_button = slidingUpPanelLayout.findViewById(R.id.play_pause_radio_button);
        final ImageView cancel_button = slidingUpPanelLayout.findViewById(R.id.cancel_radio_button);

        play_pause_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than playing or loading, including no player, goes to
                // resumeStreaming, which does nothing without a player.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Pausing while playing; the other branch resumes only when the loading view
                    // is hidden, which happens once preparation has finished.
                    pauseStreaming(slidingUpPanelLayout);
                } else if (slidingUpPanelLayout.findViewById(R.id.radio_loading).getVisibility() != View.VISIBLE) {
                    resumeStreaming(slidingUpPanelLayout);
                }
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is a no-op when nothing is loaded.
                if (mediaPlayer != null) {
                    stopStreaming(slidingUpPanelLayout);
                }
            }
        });
    }
}
