package tr.gov.privaria.meteorolojihavadurumu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.ui.PlayerView;

import e.f.a.b.f0;
import e.f.a.b.g_2;
import e.f.a.b.j_2;
import e.f.a.b.r0.l;
import e.f.a.b.s0.x;

import app.config.AppPreferences;

public class FullScreenTvActivity extends Activity {

    f0 player;

    /**
     * Back does not call super, so this activity is not finished here; it opens MainActivity with
     * a fade instead.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_dialog);

    }

    /**
     * The player only exists between onResume and onPause. It is dropped here and built again on
     * the next resume, so onPause relies on onResume having run first.
     */
    @Override
    public void onPause() {
        super.onPause();
        player.a();
        player=null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The stream URL is read from preferences on every resume, so a changed URL takes effect
        // on the next resume.
        AppPreferences prefs = new AppPreferences(this);

        g_2 renderersFactory =
                new g_2(this);
        e.f.a.b.q0.b trackSelector = new e.f.a.b.q0.b();

        player = j_2.a(renderersFactory, trackSelector);
        PlayerView playerView = (PlayerView) findViewById(R.id.player_view);

        playerView.setPlayer(player);
        l dataSourceFactory = new l(this, x.y(this, "Meteoroloji"));

        e.f.a.b.o0.u.j_2 tvSource = new e.f.a.b.o0.u.j_2.b(
                dataSourceFactory).a(Uri.parse(prefs.getTvUrl()));

        player.d0(tvSource);

        playerView.requestFocus();
        player.d(true);


    }
}
