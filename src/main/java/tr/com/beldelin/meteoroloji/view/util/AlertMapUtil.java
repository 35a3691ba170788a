/*
 * Builds small alert icons for a map without XML layouts and resolves city names to raw resource
 * ids. generateIcon sizes and pads an ImageView from dimension resources and takes its background
 * colour from getAlertDegreeColor. It then maps the condition text to a drawable in two steps,
 * string to number and number to image. cityNameToResource and getAlertDegreeColor each return 0
 * instead of a resource id or colour when the context is null.
 */
package tr.com.beldelin.meteoroloji.view.util;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Locale;

import tr.com.beldelin.meteoroloji.util.TextUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Utility class to generate custom icons without using XML.
 *
 * To be used for Google Maps (alerts)
 *
 */
public class AlertMapUtil {

    /**
     * Generates alert icon with given attributes
     *
     * @param context Application context
     * @param condition condifion of the icon (wind, snow, etc.)
     * @param degree degree of the condition
     * @return icon object
     */
    public static ImageView generateIcon(Context context, String condition, Integer degree) {
        // getDimensionPixelOffset returns whole pixels, so padding and the end margin are ints
        // already scaled for the screen density.
        int iconPadding = context.getResources().getDimensionPixelOffset(R.dimen.alert_map_condition_padding);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int iconMarginEnd =context.getResources().getDimensionPixelOffset(R.dimen.alert_map_condition_margin_end);
        layoutParams.setMarginEnd(iconMarginEnd);

        // The margin only takes effect once the icon is added to a LinearLayout parent, since the
        // params are LinearLayout params.
        ImageView result = new ImageView(context);
        result.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        //set with layout params
        result.setLayoutParams(layoutParams);
        //set color
        result.setBackgroundColor(getAlertDegreeColor(degree, context));
        result.setVisibility(View.VISIBLE);

        // Starts at -1 so an unknown condition matches no case below; the icon then keeps its
        // padding and colour but has no image. A null condition throws NullPointerException, as
        // switching on a null String does.
        Integer conditionInteger = -1;
        switch(condition) {
            case "thunderstorm":
                conditionInteger = 0;
                break;
            case "snow":
                conditionInteger = 1;
                break;
            case "rain":
                conditionInteger = 2;
                break;
            case "wind":
                conditionInteger = 3;
                break;
            case "agricultural":
                conditionInteger = 4;
                break;
            case "avalanche":
                conditionInteger = 5;
                break;
            case "cold":
                conditionInteger = 6;
                break;
            case "dust":
                conditionInteger = 7;
                break;
            case "fog":
                conditionInteger = 8;
                break;
            case "hot":
                conditionInteger = 9;
                break;
            case "ice":
                conditionInteger = 10;
                break;
            case "snowmelt":
                conditionInteger = 11;
                break;
        }

        // The Integer is unboxed for the switch; for example "fog" became 8 above and so gets
        // ic_fog here.
        switch(conditionInteger) {
            case 0: result.setImageResource(R.drawable.ic_thunderstorm); break;
            case 1: result.setImageResource(R.drawable.ic_snow); break;
            case 2: result.setImageResource(R.drawable.ic_rain); break;
            case 3: result.setImageResource(R.drawable.ic_wind); break;
            case 4: result.setImageResource(R.drawable.ic_agricultural); break;
            case 5: result.setImageResource(R.drawable.ic_avalanche); break;
            case 6: result.setImageResource(R.drawable.ic_cold); break;
            case 7: result.setImageResource(R.drawable.ic_dust); break;
            case 8: result.setImageResource(R.drawable.ic_fog); break;
            case 9: result.setImageResource(R.drawable.ic_hot); break;
            case 10: result.setImageResource(R.drawable.ic_ice); break;
            case 11: result.setImageResource(R.drawable.ic_snowmelt); break;
        }

        return result;
    }

    /**
     * Utility method to convert given city name to resource name
     *
     * @param cityName name of the city
     * @param context context
     * @return converted city name
     */
    public static int cityNameToResource(String cityName, Context context) {
        /* Fix city string */
        cityName = TextUtil.replaceTurkishChars(cityName).toLowerCase(Locale.ENGLISH);
        // The name was made lowercase with the English locale, so the result does not depend on
        // the device locale's case rules. getIdentifier returns 0 when no raw resource has that
        // name, the same value as for a null context.
        if (context != null) {
            return context.getResources().getIdentifier(cityName, "raw", context.getPackageName());
        } else {
            return 0;
        }
    }

    /**
     * Utility method to get color of the given degree
     *
     * @param degree requested degree
     * @param context context
     * @return corresponding color
     */
    public static int getAlertDegreeColor(Integer degree, Context context) {
        // Degree 3 gives red, 2 orange and 1 yellow, while null or any other number gives green.
        // The null check must come first, because comparing a null Integer with 3 would unbox it
        // and throw.
        if(context != null) {
            if(degree == null) {
                return ResourcesCompat.getColor(context.getResources(), R.color.alert_map_green, null);
            } else if(degree == 3) {
                return ResourcesCompat.getColor(context.getResources(), R.color.alert_map_red, null);
            } else if(degree == 2) {
                return ResourcesCompat.getColor(context.getResources(), R.color.alert_map_orange, null);
            } else if (degree == 1) {
                return ResourcesCompat.getColor(context.getResources(), R.color.alert_map_yellow, null);
            } else {
                return ResourcesCompat.getColor(context.getResources(), R.color.alert_map_green, null);
            }
        } else {
            return 0;
        }
    }
}
