/*
 * Runs the launch screen. It counts app starts, sometimes asks for a store rating, fades and
 * slides in the logo, and meanwhile fetches an announcement to show before MainActivity. Two flags
 * shared between the network callbacks and continueAfterSplash control the hand-off.
 * requestPending stays true until the request and its image load settle, and imageLoaded says
 * whether an announcement image is ready. When the logo animation ends, the activity shows the
 * announcement, checks again every 100 ms while the request is still pending, or goes straight to
 * MainActivity with the splash's own intent extras.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Date;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;

import app.api.ApiClient;
import app.api.WeatherService;
import app.config.AppPreferences;
import app.util.DateTimeUtils;

public class SplashActivity extends AppCompatActivity {

    private boolean imageLoaded = false;
    private boolean requestPending = false;

    private void configurePicassoCache() {
        // Prepare for image cache
        // memory cache size derived from the screen's pixel count
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeightInPixels = displayMetrics.heightPixels;
        int screenWidthInPixels = displayMetrics.widthPixels;
        // The size is in bytes, for example 1080 × 1920 × 24 = 49,766,400 bytes, about 47 MB.
        int maxCacheSize = screenHeightInPixels * screenWidthInPixels * 24;

        Picasso.Builder builder = new Picasso.Builder(this);
        // Images are downloaded through the app's OkHttp client, which keeps a separate
        // picasso-cache directory on disk.
        builder.downloader(
                new OkHttp3Downloader(
                        ApiClient.createHttpClient(
                                this.getApplicationContext(),
                                ApiClient.createCacheDirectory(this, "picasso-cache"),
                                60L))
        );

        builder.memoryCache(new LruCache(maxCacheSize));
        // This runs again on every resume. An IllegalStateException here is only logged, the new
        // instance is shut down, and the earlier setup stays in place.
        Picasso picasso = builder.build();
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            picasso.shutdown();
        }

    }

    /**
     * The dialog cannot be cancelled, so the user must press one of the three buttons. "Now" and
     * "never" mark the app as rated, which stops future prompts, while "later" only continues.
     * Every path except a successful store launch goes on to the logo animation.
     */
    public void showRateDialog(final AppPreferences preferences) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.rate_this_app_title);
        builder.setMessage(R.string.rate_this_app_message);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.rate_this_app_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                preferences.setRatedApp(true);

                // The market scheme needs a store app to handle it. Without one,
                // ActivityNotFoundException is caught below and the splash simply continues.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // After a successful launch the splash does not continue from here. Coming
                    // back to it runs onResume again, which counts one more start.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    startLogoAnimation(preferences);
                }
            }
        });

        builder.setNeutralButton(R.string.rate_this_app_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                startLogoAnimation(preferences);
            }
        });

        builder.setNegativeButton(R.string.rate_this_app_never, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                preferences.setRatedApp(true);
                startLogoAnimation(preferences);
            }
        });

        builder.show();
    }

    /**
     * Only the first announcement returned is considered. It is dropped, and both flags are
     * cleared, when a required key is missing, the current time is not strictly between its start
     * and end dates, or the user chose never to see that id again. Otherwise the text and buttons
     * are set up immediately, while requestPending stays true until Picasso reports how the image
     * load ended.
     */
    public void showAnnouncement(final AppPreferences prefs) {
        final WeatherService service = ApiClient.getService(getApplicationContext());

        // This is set before enqueuing, so continueAfterSplash keeps waiting even if the animation
        // ends before the response arrives.
        requestPending = true;
        service.getAnnouncements().enqueue(new Callback<ResourceList>() {
            @Override
            public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {

                ResourceList announcements = response.body();
                if (announcements == null || announcements.size() <= 0) {
                    requestPending = false;
                    imageLoaded = false;
                    return;
                }
                Resource currentAnnouncement = announcements.get(0);
                if (!currentAnnouncement.containsKey("_id") ||
                        !currentAnnouncement.containsKey("baslangic_tarih") ||
                        !currentAnnouncement.containsKey("bitis_tarih") ||
                        !currentAnnouncement.containsKey("foto") ||
                        !currentAnnouncement.containsKey("icerik")) {
                    requestPending = false;
                    imageLoaded = false;
                    return;
                }

                String id = (String) currentAnnouncement.get("_id");
                String text = (String) currentAnnouncement.get("icerik");
                String photoUrl = (String) currentAnnouncement.get("foto");
                String detailsUrl = currentAnnouncement.containsKey("link") ?
                        (String) currentAnnouncement.get("link") : null;

                Date currentDate = new Date();
                Date startDate = DateTimeUtils.parseIsoDate((String) currentAnnouncement.get("baslangic_tarih"));
                Date finishDate = DateTimeUtils.parseIsoDate((String) currentAnnouncement.get("bitis_tarih"));

                // Both comparisons are strict, so at exactly the start or the end instant the
                // announcement is not shown.
                if (!currentDate.after(startDate) ||
                        !currentDate.before(finishDate)) {
                    requestPending = false;
                    imageLoaded = false;
                    return;
                }

                // This compares against the id saved by the don't-show-again button further down.
                if (prefs.getDontShowAnnouncementWithId().equals(id)) {
                    requestPending = false;
                    imageLoaded = false;
                    return;
                }

                // Without a usable photo, imageLoaded stays false, so the announcement screen is
                // never shown, even though its text and buttons are filled in below.
                if (photoUrl != null && !photoUrl.isEmpty() && URLUtil.isValidUrl(photoUrl)) {
                    ImageView imageView = findViewById(R.id.announcement_image);

                    // Picasso calls these back on the main thread. Only onSuccess lets
                    // continueAfterSplash switch to the announcement screen.
                    Picasso.get().load(photoUrl).into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onError(Exception e) {
                            imageLoaded = false;
                            requestPending = false;
                        }

                        @Override
                        public void onSuccess() {
                            imageLoaded = true;
                            requestPending = false;
                        }
                    });
                } else {
                    requestPending = false;
                    imageLoaded = false;
                }

                if (text != null && !text.isEmpty()) {
                    TextView textView = findViewById(R.id.announcement_text);
                    textView.setText(text);
                }

                if (detailsUrl != null && !detailsUrl.isEmpty() && URLUtil.isValidUrl(detailsUrl)) {
                    View detailsButton = findViewById(R.id.announcement_details);
                    detailsButton.setVisibility(View.VISIBLE);
                    detailsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent();
                            browserIntent.setAction(Intent.ACTION_VIEW);
                            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            browserIntent.setData(Uri.parse(detailsUrl));
                            startActivity(browserIntent);
                        }
                    });
                }

                View closeButton = findViewById(R.id.announcement_close);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityAndFinish(MainActivity.class);
                    }
                });

                View doNotShowButton = findViewById(R.id.announcement_dontshowagain);
                // Stores the id before moving on, so the id check above skips this announcement
                // from then on.
                doNotShowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prefs.setDontShowAnnouncementWithId(id);
                        startActivityAndFinish(MainActivity.class);
                    }
                });
            }

            @Override
            public void onFailure(Call<ResourceList> call, Throwable t) {
                requestPending = false;
                imageLoaded = false;
            }
        });

    }

    /**
     * Called when the logo animation ends. If the image is ready, it shows the announcement
     * screen. If the response is still outstanding, it checks again after 100 ms and keeps
     * repeating until a callback clears requestPending. Otherwise it goes straight to
     * MainActivity.
     */
    public void continueAfterSplash(final AppPreferences prefs) {
        if (imageLoaded) {
            showAnnouncementScreen();
        } else if (requestPending) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    continueAfterSplash(prefs);
                }
            }, 100);
        } else {
            startActivityAndFinish(MainActivity.class);
        }
    }

    public void startActivityAndFinish(Class targetActivity) {
        Intent i = new Intent(SplashActivity.this, targetActivity);
        // Passes on whatever extras the splash itself was started with, so they reach the target
        // activity.
        if (getIntent().getExtras() != null) {
            i.putExtras(getIntent().getExtras());
        }
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public void showAnnouncementScreen() {
        findViewById(R.id.logo_view).setVisibility(View.INVISIBLE);
        findViewById(R.id.anim_screen).setVisibility(View.INVISIBLE);
        findViewById(R.id.announcement_screen).setVisibility(View.VISIBLE);
    }

    public void startLogoAnimation(final AppPreferences prefs) {

        // The request starts first, so it runs during the one-second fade-in.
        showAnnouncement(prefs);

        final View logoView = findViewById(R.id.mgm_logo);

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setStartOffset(0);
        anim.setDuration(1000);
        // fillAfter keeps the logo fully opaque once the fade ends, instead of dropping back to
        // its starting alpha.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                // At the same time as the fade, the logo slides 50 dp to the right over one
                // second, with the dp converted to pixels for this screen's density.
                logoView.animate().setDuration(1000).translationX(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                                getResources().getDisplayMetrics()));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                continueAfterSplash(prefs);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        logoView.setVisibility(View.VISIBLE);
        logoView.startAnimation(anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        // All splash logic runs on resume, so returning from the store page repeats it and counts
        // one more start.
        super.onResume();
        AppPreferences prefs = new AppPreferences(getApplicationContext());

        prefs.incrementNumberOfStarts();

        int numberOfStarts = prefs.getNumberOfStarts();
        boolean isRatedApp = prefs.isRatedApp();

        configurePicassoCache();

        if (numberOfStarts == 1) {
            prefs.setInitializeDefaultLocations(false);
        }

        // While the app is not rated, the prompt appears on the 2nd start and on every 10th start
        // (10, 20, 30 and so on). If showing the dialog throws, the splash continues as if no
        // prompt were due.
        if (!isRatedApp && (numberOfStarts == 2 || numberOfStarts % 10 == 0)) {
            try {
                showRateDialog(prefs);
                // Returning here leaves it to the dialog buttons to start the animation.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startLogoAnimation(prefs);
    }
}
