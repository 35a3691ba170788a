/*
 * Builds a weather card that can be shared and hands it to other apps. getCurrentLocation picks
 * the location to show. bindLocation fills the card's place names, and bindWeather fills its icon,
 * texts and animation asynchronously through a Retrofit call that is retried on failure.
 * setupShareButtons wires the share icons so that a tap renders the card layout into a PNG in the
 * cache directory and sends it through an ACTION_SEND chooser. The three app buttons first look
 * for an installed activity whose name contains a short tag and restrict the intent to that app,
 * while the other buttons offer every app that accepts images.
 */
package tr.com.beldelin.meteoroloji.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.squareup.picasso.Picasso;

import retrofit2.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.api.WeatherService;
import app.config.AppPreferences;
import app.util.ApparentTemperature;
import app.util.DateTimeUtils;
import app.util.ValueUtils;
import app.util.WeatherFormatter;
import app.util.WeatherIcons;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.R;
import tr.gov.privaria.meteorolojihavadurumu.application.MeteorologyApplication;

/**
 * A helper class to share the image to social media sites.
 */
public class ShareHelper {

    // Number of retries of the current conditions request
    private static int retryCount = 0;

    /**
     * The application's in-memory location is kept only when it is non-null and the stored index
     * is -1; otherwise the saved list decides. Example: index 2 with three saved locations gives
     * the third entry, and index 5 with three gives the first. With no saved locations, a new
     * placeholder with il "ANKARA" and merkezId -1 is returned.
     */
    public static WeatherLocation getCurrentLocation(final Activity activity) {
        AppPreferences prf = new AppPreferences(activity);
        int currentLocationIndex = prf.getCurrentLocation();
        MeteorologyApplication application = (MeteorologyApplication) activity.getApplication();
        ArrayList<WeatherLocation> locations = prf.getLocations();
        WeatherLocation currentLocation = application.getCurrentLocation();

        if(currentLocation == null || currentLocationIndex != -1) {
            if(locations != null && currentLocationIndex >= 0 && currentLocationIndex < locations.size()) {
                currentLocation = locations.get(currentLocationIndex);
            } else if(locations != null && locations.size() > 0) {
                currentLocation = locations.get(0);
            } else {
                currentLocation = new WeatherLocation();
                currentLocation.il = "ANKARA";
                currentLocation.merkezId = -1;
            }
        }
        return currentLocation;
    }

    /**
     * Every handler captures the shared_layout subtree, so the image shows what is on screen at
     * tap time. Every id looked up here must exist in view except camera_delete, which may be
     * absent. A missing button, progress bar or shared_layout throws when it is first used.
     */
    public static void setupShareButtons(final Context context, final View view){
        final ImageView facebookShareButton = (ImageView)view.findViewById(R.id.share_weather_facebook);
        final ImageView twitterShareButton = (ImageView)view.findViewById(R.id.share_weather_twitter);
        final ImageView instagramShareButton = (ImageView)view.findViewById(R.id.share_weather_instagram);
        final ImageView otherShareButton = (ImageView)view.findViewById(R.id.share_weather_other);
        final View shareButton = view.findViewById(R.id.share_button);

        ProgressBar facebookProgress = view.findViewById(R.id.share_weather_facebook_progress);
        ProgressBar twitterProgress = view.findViewById(R.id.share_weather_twitter_progress);
        ProgressBar instagramProgress = view.findViewById(R.id.share_weather_instagram_progress);
        ProgressBar otherProgress = view.findViewById(R.id.share_weather_other_progress);



        final View sharedLayout = view.findViewById(R.id.shared_layout);
        sharedLayout.setDrawingCacheEnabled(true);
        View cameraDeleteImage = view.findViewById(R.id.camera_delete);

        facebookShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View shareView) {
                // The camera_delete icon is hidden before the capture so it does not appear in the
                // bitmap, since INVISIBLE views are not drawn.
                if(cameraDeleteImage != null)
                    cameraDeleteImage.setVisibility(View.INVISIBLE);
                shareView.setVisibility(View.INVISIBLE);
                facebookProgress.setVisibility(View.VISIBLE);
                // shareToApp returns false when no matching app exists or the image could not be
                // saved; only then is the button shown again and the spinner hidden.
                if(!shareToApp(context, "face", sharedLayout)) {
                    facebookShareButton.setVisibility(View.VISIBLE);
                    facebookProgress.setVisibility(View.INVISIBLE);
                }
            }
        });

        twitterShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View shareView) {
                if(cameraDeleteImage != null)
                    cameraDeleteImage.setVisibility(View.INVISIBLE);
                twitterShareButton.setVisibility(View.INVISIBLE);
                twitterProgress.setVisibility(View.VISIBLE);
                if(!shareToApp(context, "twi", sharedLayout)) {
                    twitterShareButton.setVisibility(View.VISIBLE);
                    twitterProgress.setVisibility(View.INVISIBLE);
                }
            }
        });

        instagramShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View shareView) {
                if(cameraDeleteImage != null)
                    cameraDeleteImage.setVisibility(View.INVISIBLE);
                instagramShareButton.setVisibility(View.INVISIBLE);
                instagramProgress.setVisibility(View.VISIBLE);
                if(!shareToApp(context, "ins", sharedLayout)) {
                    instagramShareButton.setVisibility(View.VISIBLE);
                    instagramProgress.setVisibility(View.INVISIBLE);
                }
            }
        });

        otherShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View shareView) {
                if(cameraDeleteImage != null)
                    cameraDeleteImage.setVisibility(View.INVISIBLE);
                otherShareButton.setVisibility(View.INVISIBLE);
                otherProgress.setVisibility(View.VISIBLE);
                // Offers every app that accepts an image, with no package filter.
                shareImage(context, sharedLayout, true);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View shareView) {
                if(cameraDeleteImage != null)
                    cameraDeleteImage.setVisibility(View.INVISIBLE);
                shareImage(context, sharedLayout, true);
            }
        });
    }

    private static Uri saveShareImage(Context context, View view, boolean fullFraming){
        Bitmap bitmap;

        // Full framing draws the view onto a new bitmap of the view's current size over a white
        // fill, so transparent areas come out white in the PNG. It needs a view that has been laid
        // out, because Bitmap.createBitmap rejects a width or height of zero. The other path
        // copies the view's drawing cache bitmap.
        if(fullFraming) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
        } else {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
        }

        // On a write failure the stack trace is printed and null is returned.
        boolean saved = false;
        try {
            // The image always goes to images/image.png under the cache directory, so each share
            // overwrites the previous file. mkdirs runs before the stream is opened because
            // FileOutputStream does not create missing parent directories.
            File file = new File(context.getCacheDir(), "images");
            File f = new File(file + "/image.png");
            file.mkdirs();
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            saved = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sits outside the try block so the drawing cache is turned off again even when the write
        // failed.
        if(!fullFraming) {
            view.setDrawingCacheEnabled(false);
        }
        if (!saved)
            return null;
        File dir = new File(context.getCacheDir(), "images");

        // Wraps the file in a content URI that the receiving app reads through FileProvider. The
        // authority string must match a provider declared in the manifest, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context,
                "tr.com.beldelin.meteoroloji.MainActivity.fileprovider",
                new File(dir, "image.png"));
    }

    /**
     * The district gets a trailing comma and space so it reads as a prefix to the province: ilce
     * "Çankaya" and il "ankara" give "Çankaya, " and "ANKARA". A null or empty field clears its
     * TextView rather than leaving the old text. toUpperCase uses the default locale, so under a
     * Turkish locale "i" becomes "İ".
     */
    public static void bindLocation(WeatherLocation location, View v){
        TextView ilText = (TextView) v.findViewById(R.id.share_weather_location_il);
        TextView ilceText = (TextView) v.findViewById(R.id.share_weather_location_ilce);

        String ilce = location.ilce;
        if(ilce != null && !ilce.equals("")){
            ilceText.setText(
                    location.ilce + ", "
            );
        }else{
            ilceText.setText("");
        }

        String il = location.il;
        if(il != null && !il.equals("")){
            ilText.setText(location.il.toUpperCase());
        }else{
            ilText.setText("");
        }
    }

    /**
     * Starts an asynchronous current-conditions request for location.merkezId and returns before
     * any view is updated. With isPreview set, the Lottie background and the loading indicator are
     * never touched, so a preview layout need not contain them. The last-update and feels-like
     * views may be absent.
     */
    public static void bindWeather(final Activity activity, final WeatherService weatherService, final WeatherLocation location, final View view, final boolean isPreview){

        final ImageView conditionIcon = (ImageView)view.findViewById(R.id.share_weather_weather_condition_icon);
        final LinearLayout conditionVisibility = (LinearLayout) view.findViewById(R.id.share_weather_condition_visibility);
        final TextView conditionText = (TextView)view.findViewById(R.id.share_weather_weather_condition_text);
        final TextView degreeTextView = (TextView)view.findViewById(R.id.share_weather_degree);
        final TextView degreeSymbol = (TextView)view.findViewById(R.id.share_weather_degree_symbol);
        final TextView lastUpdated = (TextView) view.findViewById(R.id.share_weather_lastUpdated);
        final TextView feelsLikeTV = (TextView) view.findViewById(R.id.share_weather_feels_like);
        final TextView feelsLikeDegreeSymbol = (TextView) view.findViewById(R.id.share_weather_feels_like_unit);

        // The counter is static, so a later bindWeather call resets it even while an earlier
        // request is still retrying.
        retryCount = 0;
        final retrofit2.Call<ResourceList> mainCall = weatherService.getCurrentConditions(location.merkezId);
        mainCall.enqueue(new retrofit2.Callback<ResourceList>() {
            @Override
            public void onResponse(retrofit2.Call<ResourceList> call, Response<ResourceList> response) {

                try {
                    // A missing or empty body shows the b_null animation and stops there, leaving
                    // the text views with their previous contents.
                    if (response.body() == null || response.body().size() == 0) {
                        if (!isPreview) {
                            final LottieAnimationView lottieAnimationView =
                                    (LottieAnimationView) view.findViewById(R.id.share_weather_background);
                            lottieAnimationView.setAnimation(R.raw.b_null);
                        }
                        return;
                    }

                    // Only the first resource in the list is used.
                    Resource currentResource = response.body().get(0);
                    String condition = (String) currentResource.get("hadiseKodu");

                    if (!isPreview) {
                        final LottieAnimationView lottieAnimationView =
                                (LottieAnimationView) view.findViewById(R.id.share_weather_background);

                        lottieAnimationView.setAnimation(
                                WeatherIcons.getConditionRaw(condition,
                                        DateTimeUtils.isNightNow(activity,
                                                location.enlem,
                                                location.boylam))
                        );
                    }


                    // The icon and condition text are set only for a real code. Null, empty and
                    // "-9999" leave conditionVisibility as it was.
                    if(!(condition == null || condition.equals("") || condition.equals("-9999"))){
                        Picasso.get().load(WeatherIcons.getConditionDrawable(
                                activity,
                                condition,
                                true,
                                DateTimeUtils.isNightNow(activity,
                                        location.enlem,
                                        location.boylam)
                                )
                        ).into(conditionIcon);
                        conditionText.setText(WeatherIcons.getConditionText(activity, condition));
                        conditionVisibility.setVisibility(View.VISIBLE);
                    }

                    // sicaklik is accepted only as an Integer or a Double. Any other type,
                    // including null, keeps the -9999 marker, which blanks the degree text and
                    // leaves the unit symbol untouched. Example: Integer 12 becomes 12.0 and is
                    // formatted with the unit.
                    Object temperatureObject = currentResource.get("sicaklik");
                    double temperature = -9999;
                    if(temperatureObject instanceof Integer){
                        temperature = ((Integer)temperatureObject).intValue();
                    }else if(temperatureObject instanceof Double){
                        temperature = ((Double)temperatureObject).doubleValue();
                    }
                    if(temperature == -9999){
                        degreeTextView.setText("");
                    }else{
                        degreeTextView.setText(
                                (WeatherFormatter.formatTemperatureWithComma(
                                        activity,
                                        temperature)
                                ) + ""
                        );
                        degreeSymbol.setText(
                                "°" + WeatherFormatter.getTemperatureUnit(activity)
                        );
                    }

                    if (!isPreview) {
                        view.findViewById(R.id.share_loading).setVisibility(View.INVISIBLE);
                    }

                    if (lastUpdated != null) {
                        String dateTime = (String) currentResource.get("veriZamani");
                        lastUpdated.setText(DateTimeUtils.formatIsoDate(activity, dateTime));
                        lastUpdated.setContentDescription(activity.getResources().getString(R.string.last_update) + " " + lastUpdated.getText());
                    }

                    // The feels-like value is derived from sicaklik, nem and ruzgarHiz, read
                    // separately from the temperature above. feelsLikeDegreeSymbol must exist
                    // whenever feelsLikeTV does.
                    if (feelsLikeTV != null) {
                        Double temp = ValueUtils.parseDoubleOrNull(currentResource.get("sicaklik"));
                        Double hum = ValueUtils.parseDoubleOrNull(currentResource.get("nem"));
                        Double wind = ValueUtils.parseDoubleOrNull(currentResource.get("ruzgarHiz"));

                        double at = ApparentTemperature.getFeelsLikeTemperature(temp, wind, hum);
                        feelsLikeTV.setText(WeatherFormatter.formatTemperatureWithComma(activity, at) + "");
                        feelsLikeTV.setContentDescription(activity.getResources().getString(R.string.feels_like_top) + " " + feelsLikeTV.getText());
                        feelsLikeDegreeSymbol.setText("°" + WeatherFormatter.getTemperatureUnit(activity));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResourceList> call, Throwable t) {
                // Each call of onFailure while retryCount is below 5 issues a clone of mainCall with this
                // same callback. So at most five clones follow each reset of retryCount.
                if(retryCount < 5){
                    mainCall.clone().enqueue(this);
                    retryCount++;
                }
                t.printStackTrace();
            }
        });
    }

    /**
     * Looks for an activity that accepts an image and whose package or class name, in lower case,
     * contains the tag ("face", "twi" or "ins"). The first matching entry in the package manager's
     * list wins. The intent is then limited to that package and opened through the chooser with
     * the saved image. Returns true only when a match was found and the image was saved.
     */
    private static boolean shareToApp(Context context, String app, View sharedView){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // The type is set before the query because queryIntentActivities matches on it.
        // setDataAndType later replaces it with the file's own MIME type.
        sharingIntent.setType("image/*");
        String text = "";
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(sharingIntent, 0);

        boolean found = false;

        if (!activityList.isEmpty()) {
            for (ResolveInfo resolveInfo : activityList) {
                if(resolveInfo.activityInfo.packageName.toLowerCase().contains(app)
                        || resolveInfo.activityInfo.name.toLowerCase().contains(app)) {
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.setPackage(resolveInfo.activityInfo.packageName);
                    found = true;
                    break;
                }
            }

            // This check runs before saveShareImage, so no file is written when no matching app is
            // installed.
            if(!found) {
                // Show a toast that says the app isn't available
                if(app.equals("face"))
                    text = context.getResources().getString(R.string.toast_facebook);
                else if(app.equals("twi"))
                    text = context.getResources().getString(R.string.toast_twitter);
                else if(app.equals("ins"))
                    text = context.getResources().getString(R.string.toast_instagram);
                Toast mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                mToast.show();
                return false;
            }
        }

        Uri mUri = saveShareImage(context, sharedView, true);
        if (mUri == null)
            return false;
        if(found) {
            // getType asks the FileProvider, which derives the MIME type from the .png extension.
            sharingIntent.setDataAndType(mUri, context.getContentResolver().getType(mUri));
            sharingIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            context.startActivity(Intent.createChooser(sharingIntent, ""));
        }
        return found;
    }

    /**
     * Saves the view as the PNG and sends it through a chooser with no package filter. If saving
     * fails, it returns without starting anything.
     */
    public static void shareImage(Context context, View sharedView, boolean fullFrame) {
        Uri mUri = saveShareImage(context, sharedView, fullFrame);
        if (mUri == null)
            return;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        // The read grant lets whichever app is chosen open the content URI.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.setDataAndType(mUri, context.getContentResolver().getType(mUri));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, mUri);
        context.startActivity(Intent.createChooser(sharingIntent, ""));
    }
}
