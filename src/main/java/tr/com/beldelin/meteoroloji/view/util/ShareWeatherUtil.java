/*
 * Builds a shareable weather card and sends it as a PNG image. getShareLocation picks the
 * location, setLocationInfo fills its names, and setWeatherInfo fills the weather views from an
 * asynchronous sonDurumlar request. initializeShareButtons wires buttons that render the card
 * through saveViewAsPng into one cache file, then send its FileProvider URI either to a matching
 * app or to a chooser. The retry counter for failed requests is one static field shared by all
 * setWeatherInfo calls.
 */
package tr.com.beldelin.meteoroloji.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.data.DataManager;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;
import tr.com.beldelin.meteoroloji.platform.rest.RestInterface;
import tr.com.beldelin.meteoroloji.util.ConversionUtil;
import tr.com.beldelin.meteoroloji.util.DateTimeUtil;
import tr.com.beldelin.meteoroloji.util.MeteoUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.application.MeteorologyApplication;

/**
 * Helpers for filling in and sharing a view with the current weather as an image.
 */

public class ShareWeatherUtil {
    /**
     * Appended after the temperature text, and only when a temperature is shown.
     */
    private static final char degreeSymbol = 0x00B0;
    /**
     * Limit on retries after a failed request; with 5, one request is sent at most 6 times in all.
     */
    private static final int NUMBER_OF_TRIES = 5;
    /**
     * Reset to 0 by every setWeatherInfo call, so a newer call also resets the count seen by an
     * earlier request that is still retrying.
     */
    private static int numberOfTries;

    /**
     * Retrieve the non-null last viewed {@link WeatherLocation} of the user.
     */

    public static WeatherLocation getShareLocation(Activity context) {
        DataManager dataManager = new DataManager(context);
        int tempIndex = dataManager.lastLocationIndex();
        MeteorologyApplication meteorologyApplication = (MeteorologyApplication) context.getApplication();
        WeatherLocationList locations;
        locations = dataManager.locations();

        WeatherLocation shareLoc = meteorologyApplication.getGPSLocation();
        // The GPS location wins only when lastLocationIndex is -1; any other index prefers the
        // saved list even if a GPS location exists.
        if (shareLoc != null && tempIndex == -1)
            return shareLoc;

        // Example: index 3 with 2 saved locations is out of range, so the first one is used; with
        // no saved locations a new WeatherLocation with il "ANKARA" and merkezId -1 is returned,
        // so the result is never null.
        if (locations != null && tempIndex >= 0 && tempIndex < locations.size())
            shareLoc = locations.get(tempIndex);
        else if (locations != null && locations.size() > 0)
            shareLoc = locations.get(0);
        else {
            shareLoc = new WeatherLocation();
            shareLoc.il = "ANKARA";
            shareLoc.merkezId = -1;
        }

        return shareLoc;
    }

    /**
     * Save the app layout as .PNG and open a share sheet to share as an external image.
     */

    public static void shareViewViaIntent(Context context, View view, boolean canvas) {
        Uri imagePath = saveViewAsPng(context, view, canvas);
        // Nothing is launched when the PNG could not be written.
        if (imagePath == null)
            return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // Lets the receiving app read the content URI, which it could not open otherwise.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setDataAndType(imagePath, context.getContentResolver().getType(imagePath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
        context.startActivity(Intent.createChooser(shareIntent, ""));
    }

    /**
     * Save the app layout as .PNG and share it with the first app whose package or activity name
     * contains the given app name.
     *
     * @param appName apps of (instagram, twitter, facebook) are accepted.
     */

    private static boolean shareViewViaButtons(Context context, String appName, View view) {
        boolean isAppInstalled = false;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        List<ResolveInfo> activityList;
        // Lists every activity that accepts an image send; the first whose lower-cased package or
        // activity name contains appName is targeted. This is a substring test, so any name
        // containing "ins" matches that code.
        activityList = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!activityList.isEmpty()) {
            for (ResolveInfo app : activityList) {
                if ((app.activityInfo.packageName.toLowerCase().contains(appName)) || (app.activityInfo.name.toLowerCase().contains(appName))) {
                    isAppInstalled = true;
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setPackage(app.activityInfo.packageName);
                    break;
                }
            }
            if (!isAppInstalled) {
                // The toast text is chosen for the codes "face", "twi" and "ins"; any other
                // appName shows an empty toast.
                String toastMessage = "";
                if (appName.equals("face")) {
                    toastMessage = context.getResources().getString(R.string.toast_facebook);
                } else if (appName.equals("twi")) {
                    toastMessage = context.getResources().getString(R.string.toast_twitter);
                } else if (appName.equals("ins")) {
                    toastMessage = context.getResources().getString(R.string.toast_instagram);
                }
                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Reached after a match, or when no activity accepts image sends at all; in that second
        // case the file is still written but nothing is launched and false is returned.
        Uri imagePath = saveViewAsPng(context, view, false);
        if (imagePath == null)
            return false;
        if (isAppInstalled) {
            shareIntent.setDataAndType(imagePath, context.getContentResolver().getType(imagePath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
            context.startActivity(Intent.createChooser(shareIntent, ""));
        }

        // True only when an app matched and the file was saved; the button handlers use false to
        // put the button back.
        return isAppInstalled;
    }

    /**
     * Called by {@link #shareViewViaIntent(Context, View, boolean)} and
     * {@link #shareViewViaButtons(Context, String, View)} for creating a .PNG file of the given
     * view. If useCanvas is true, the bitmap is created using a canvas instead of drawingCache of the
     * view.
     */

    private static Uri saveViewAsPng(Context context, View view, boolean useCanvas) {
        Bitmap image;
        if (useCanvas) {
            // The canvas path renders at the view's current size onto white, so transparent areas
            // come out white; a view with width or height 0 makes Bitmap.createBitmap throw.
            image = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
        } else {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);
            // Copies the cache bitmap so the image stays usable after the drawing cache is turned
            // off below.
            image = Bitmap.createBitmap(view.getDrawingCache());
        }
        boolean saved = false;
        try {
            File cachePath = new File(context.getCacheDir(), "images");
            cachePath.mkdirs();
            // Every call writes the same images/image.png in the cache directory, overwriting the
            // previous share.
            FileOutputStream fileOutputStream = new FileOutputStream(cachePath + "/image.png");
            // PNG is lossless, so the quality argument has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            saved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!useCanvas) {
            // The cache is turned off only on the path that turned it on.
            view.setDrawingCacheEnabled(false);
        }
        if (!saved)
            return null;
        File imagePath = new File(context.getCacheDir(), "images");
        // The authority string must match a FileProvider set up to cover the cache images folder,
        // otherwise getUriForFile throws.
        return FileProvider.getUriForFile(context, "tr.com.beldelin.meteoroloji.MainActivity.fileprovider", new File(imagePath, "image.png"));
    }

    /**
     * Set a valid on click listener to each sharing option.
     * Facebook, Twitter and Instagram are shared to directly, the user being notified if the app
     * is missing; the other option opens a share sheet.
     */

    public static void initializeShareButtons(final Context context, View view) {
        // Every view looked up here must exist in the given layout, except camera_delete, which is
        // checked for null before each use.
        final ImageView shareFacebook = (ImageView) view.findViewById(R.id.share_weather_facebook);
        final ImageView shareTwitter = (ImageView) view.findViewById(R.id.share_weather_twitter);
        final ImageView shareInstagram = (ImageView) view.findViewById(R.id.share_weather_instagram);
        final ImageView shareOther = (ImageView) view.findViewById(R.id.share_weather_other);
        final ProgressBar progressFacebook = (ProgressBar) view.findViewById(R.id.share_weather_facebook_progress);
        final ProgressBar progressTwitter = (ProgressBar) view.findViewById(R.id.share_weather_twitter_progress);
        final ProgressBar progressInstagram = (ProgressBar) view.findViewById(R.id.share_weather_instagram_progress);
        final ProgressBar progressOther = (ProgressBar) view.findViewById(R.id.share_weather_other_progress);
        // The view rendered into the image is shared_layout, not the whole view passed in.
        final View sharedView = view.findViewById(R.id.shared_layout);
        final View delete = view.findViewById(R.id.camera_delete);

        shareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delete != null)
                    delete.setVisibility(View.INVISIBLE);
                // The button is swapped for its progress bar while sharing, and swapped back only
                // when shareViewViaButtons returns false.
                v.setVisibility(View.INVISIBLE);
                progressFacebook.setVisibility(View.VISIBLE);
                if (!ShareWeatherUtil.shareViewViaButtons(context, "face", sharedView)) {
                    shareFacebook.setVisibility(View.VISIBLE);
                    progressFacebook.setVisibility(View.INVISIBLE);
                }
            }
        });

        shareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delete != null)
                    delete.setVisibility(View.INVISIBLE);
                shareTwitter.setVisibility(View.INVISIBLE);
                progressTwitter.setVisibility(View.VISIBLE);
                if (!ShareWeatherUtil.shareViewViaButtons(context, "twi", sharedView)) {
                    shareTwitter.setVisibility(View.VISIBLE);
                    progressTwitter.setVisibility(View.INVISIBLE);
                }
            }
        });

        shareInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delete != null)
                    delete.setVisibility(View.INVISIBLE);
                shareInstagram.setVisibility(View.INVISIBLE);
                progressInstagram.setVisibility(View.VISIBLE);
                if (!ShareWeatherUtil.shareViewViaButtons(context, "ins", sharedView)) {
                    shareInstagram.setVisibility(View.VISIBLE);
                    progressInstagram.setVisibility(View.INVISIBLE);
                }
            }
        });

        shareOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delete != null)
                    delete.setVisibility(View.INVISIBLE);
                shareOther.setVisibility(View.INVISIBLE);
                progressOther.setVisibility(View.VISIBLE);
                // Uses the drawing cache path, as the direct app buttons do.
                ShareWeatherUtil.shareViewViaIntent(context, sharedView, false);
            }
        });
    }

    /**
     * Sets the text views of il and ilce to the name of the selected location.
     */

    public static void setLocationInfo(WeatherLocation vWeatherLocation, View view) {
        TextView txtVwShareLocation = (TextView) view.findViewById(R.id.share_weather_location_il);
        TextView txtVwShareLocationIlce = (TextView) view.findViewById(R.id.share_weather_location_ilce);
        // The ilce text gets a trailing ", " so it reads in front of il; for example ilce "x" and
        // il "y" show as "x, " and "Y". A null or empty value blanks its view.
        if (vWeatherLocation.ilce != null && !vWeatherLocation.ilce.equals("")) {
            txtVwShareLocationIlce.setText(vWeatherLocation.ilce + ", ");
        } else {
            txtVwShareLocationIlce.setText("");
        }
        if (vWeatherLocation.il != null && !vWeatherLocation.il.equals("")) {
            txtVwShareLocation.setText(vWeatherLocation.il.toUpperCase());
        } else {
            txtVwShareLocation.setText("");
        }
    }

    /**
     * Sets the weather information elements of the selected location including the weather
     * condition image, text, temperature and the last update time. The last update view may be
     * missing; if there is no weather data for the selected location the background is set to a
     * suitable animation. Failed requests are retried a limited number of times.
     */

    public static void setWeatherInfo(final Activity context, RestInterface restInterface, final WeatherLocation vWeatherLocation, final View view, final boolean isCameraView) {
        // All of these must exist except share_weather_lastUpdated, which is checked for null when
        // the response arrives.
        final ImageView imageWeather = (ImageView) view.findViewById(R.id.share_weather_weather_condition_icon);
        final LinearLayout drawerWeatherCondition = (LinearLayout) view.findViewById(R.id.share_weather_condition_visibility);
        final TextView textWeatherCondition = (TextView) view.findViewById(R.id.share_weather_weather_condition_text);
        final TextView textWeatherDegree = (TextView) view.findViewById(R.id.share_weather_degree);
        final TextView textWeatherDegreeEntity = (TextView) view.findViewById(R.id.share_weather_degree_symbol);
        final TextView textWeatherLastUpdated = (TextView) view.findViewById(R.id.share_weather_lastUpdated);
        // Restarts the shared retry count for this new request.
        numberOfTries = 0;
        final Call<ResourceList> sonDurumlar = restInterface.sonDurumlar(vWeatherLocation.merkezId);
        sonDurumlar.enqueue(new Callback<ResourceList>() {
                                @Override
                                public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                                    try {
                                        // A null or empty body shows the b_null animation on
                                        // non-camera views and leaves camera views unchanged.
                                        if (response.body() != null && response.body().size() != 0) {
                                            // Only the first resource in the list is used.
                                            Resource resource = response.body().get(0);
                                            String vWeatherConditionCode = (String) resource.get("hadiseKodu");
                                            if (!isCameraView)
                                                ((LottieAnimationView) view.findViewById(R.id.share_weather_background)).setAnimation(MeteoUtil.conditionCodeToBackgroundImage(vWeatherConditionCode,DateTimeUtil.isNight(context, vWeatherLocation.enlem, vWeatherLocation.boylam)));
                                            // The condition icon and text are shown only when
                                            // hadiseKodu is non-null, non-empty and not "-9999";
                                            // otherwise the condition block keeps its earlier
                                            // visibility.
                                            if (vWeatherConditionCode != null && !vWeatherConditionCode.equals("") && !vWeatherConditionCode.equals("-9999")) {
                                                Picasso.get().load(MeteoUtil.conditionCodeToImage(context, vWeatherConditionCode, true, DateTimeUtil.isNight(context, vWeatherLocation.enlem, vWeatherLocation.boylam))).into(imageWeather);
                                                textWeatherCondition.setText(MeteoUtil.conditionCodeToText(context, vWeatherConditionCode));
                                                drawerWeatherCondition.setVisibility(View.VISIBLE);
                                            }
                                            Object sicaklikObject = resource.get("sicaklik");
                                            double sicaklik;
                                            // sicaklik may arrive as Integer or Double; any other
                                            // type, including null, becomes -9999 and blanks the
                                            // degree text. Example: Integer 21 becomes 21.0 before
                                            // conversion to the user's unit.
                                            if (sicaklikObject instanceof Integer) {
                                                sicaklik = (int) sicaklikObject * 1.0;
                                            } else if (sicaklikObject instanceof Double) {
                                                sicaklik = (double) sicaklikObject;
                                            } else {
                                                sicaklik = -9999;
                                            }
                                            if (sicaklik == -9999) {
                                                textWeatherDegree.setText("");
                                            } else {
                                                textWeatherDegree.setText(ConversionUtil.getTemperatureAccordingToPreference(context, sicaklik) + "");
                                                textWeatherDegreeEntity.setText(degreeSymbol + "");
                                            }
                                            // The loading view is hidden only on this path, where
                                            // data arrived.
                                            if (!isCameraView)
                                                view.findViewById(R.id.share_loading).setVisibility(View.INVISIBLE);
                                            if (textWeatherLastUpdated != null) {
                                                textWeatherLastUpdated.setText(DateTimeUtil.getLastUpdateTime(context, (String) resource.get("veriZamani")));
                                                // The spoken description adds the last_update label
                                                // in front of the shown time.
                                                textWeatherLastUpdated.setContentDescription(context.getResources().getString(R.string.last_update) + " " + textWeatherLastUpdated.getText());
                                            }
                                        } else {
                                            if (!isCameraView)
                                                ((LottieAnimationView) view.findViewById(R.id.share_weather_background)).setAnimation(R.raw.b_null);
                                        }
                                    } catch (Exception ex) {
                                        // Any error while filling the views, such as a field of an
                                        // unexpected type, is logged here and the remaining views
                                        // stay as they were.
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResourceList> call, Throwable t) {
                                    // A Retrofit Call runs only once, so a clone is enqueued with
                                    // this same callback; at most five retries follow the first
                                    // attempt.
                                    if (numberOfTries < NUMBER_OF_TRIES) {
                                        sonDurumlar.clone().enqueue(this);
                                        numberOfTries++;
                                    }
                                    t.printStackTrace();
                                }
                            }

        );
    }
}
