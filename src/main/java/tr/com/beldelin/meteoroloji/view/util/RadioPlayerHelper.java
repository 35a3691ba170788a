/*
 * Shows a radio player strip in a sliding-up panel and starts or stops MediaPlayerService for it.
 * startRadio stores the panel and builds the intent with the stream URL, and the buttons wired by
 * setupControls and hideRadioPlayer then reuse that intent. State is static and shared by all
 * callers, and the panel is held weakly so it is not kept alive after its activity goes.
 */
package tr.com.beldelin.meteoroloji.view.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;

import tr.gov.privaria.meteorolojihavadurumu.MediaPlayerService;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class RadioPlayerHelper {

    /**
     * Set by startRadio, and later starts and stops reuse it, so they act on the last URL started.
     */
    public static Intent radioIntent;
    /**
     * Only read in this class: a play tap stops the service when this is true and starts it again
     * when it is false.
     */
    public static boolean isPlaying;

    private static WeakReference<SlidingUpPanelLayout> panelRef;

    /**
     * Null before any panel is stored or after the stored one was collected, so callers check it.
     */
    private static SlidingUpPanelLayout currentPanel() {
        return panelRef == null ? null : panelRef.get();
    }

    public static void setupControls(final Activity activity, SlidingUpPanelLayout panel) {
        panelRef = new WeakReference<SlidingUpPanelLayout>(panel);
        ImageView play = (ImageView) panel.findViewById(R.id.play_pause_radio_button);
        ImageView cancel = (ImageView) panel.findViewById(R.id.cancel_radio_button);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    stopRadio(activity);
                } else {
                    activity.startService(radioIntent);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRadioPlayer(activity);
            }
        });


    }

    private static void stopRadio(Activity activity) {
        SlidingUpPanelLayout panel = currentPanel();
        activity.stopService(radioIntent);
        if (panel != null) {
            panel.findViewById(R.id.play_pause_radio_button)
                    .setBackgroundResource(R.drawable.ic_play);
        }
    }

    public static void showStopIcon() {
            SlidingUpPanelLayout panel = currentPanel();
            if (panel != null) {
                panel.findViewById(R.id.play_pause_radio_button)
                        .setBackgroundResource(R.drawable.ic_stop);
            }
    }

    /**
     * All steps share one try block, so an exception, for example from a null panel, is only
     * printed and leaves the later steps, including starting the service, undone.
     */
    public static void startRadio(Activity activity, String radioUrl, SlidingUpPanelLayout panel) {
        try {
            panelRef = new WeakReference<SlidingUpPanelLayout>(panel);
            // Restores the heights that hideRadioPlayer sets to zero; getDimension returns pixels
            // as a float, which the cast truncates.
            panel.setShadowHeight((int) panel.getContext().getResources().getDimension(R.dimen.slide_up_shadow_height));
            panel.setPanelHeight((int) panel.getContext().getResources().getDimension(R.dimen.slide_up_panel_height));
            panel.findViewById(R.id.radio_player).setVisibility(View.VISIBLE);
            panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            radioIntent = new Intent(activity, MediaPlayerService.class);
            radioIntent.putExtra("radioUrl", radioUrl);
            activity.startService(radioIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideRadioPlayer(Activity activity) {
        SlidingUpPanelLayout panel = currentPanel();
        activity.stopService(radioIntent);
        if (panel != null) {
            panel.setShadowHeight(0);
            panel.setPanelHeight(0);
            panel.findViewById(R.id.radio_player).setVisibility(View.INVISIBLE);
            panel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }
}
