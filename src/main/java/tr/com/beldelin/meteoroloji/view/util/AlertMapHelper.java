/*
 * Static helpers for alert map views. getRawResourceId turns an event code into a raw resource id,
 * createConditionIcon builds a padded icon for a condition name, and getAlertColor supplies the
 * icon's background color from a warning level. The two lookup helpers return 0 for a null
 * context.
 */
package tr.com.beldelin.meteoroloji.view.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import java.util.Locale;

import app.util.TurkishCharReplacer;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class AlertMapHelper {

	/**
	 * Turkish letters are replaced and the name is lowercased with the English locale, so a
	 * Turkish device locale's dotless-i rule cannot change the name. It returns 0 when no raw
	 * resource matches or the context is null.
	 */
	public static int getRawResourceId(String hadiseKodu, Context context) {
		String resourceName = TurkishCharReplacer.replaceTurkishChars(hadiseKodu)
                .toLowerCase(Locale.ENGLISH);
        if (context != null) {

        	return context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
        }
        else {
			return 0;
		}
	}

	/**
	 * Context and condition must be non-null, because resources are read directly and a switch on
	 * a null String throws. An unknown condition yields a view with only its colored, padded
	 * background.
	 */
	public static ImageView createConditionIcon(Context context, String condition, Integer warningLevel) {
		int padding = context.getResources().getDimensionPixelOffset(R.dimen.alert_map_condition_padding);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.alert_map_condition_width), context.getResources().getDimensionPixelOffset(R.dimen.alert_map_condition_height));
		params.setMarginEnd(context.getResources().getDimensionPixelOffset(R.dimen.alert_map_condition_margin_end));
		ImageView imageView = new ImageView(context);
		imageView.setPadding(padding, padding, padding, padding);
		imageView.setLayoutParams(params);
		imageView.setBackgroundColor(getAlertColor(warningLevel, context));
		imageView.setVisibility(View.VISIBLE);
		switch (condition) {
			case "hot":
				imageView.setImageResource(R.drawable.ic_hot);
				break;
			case "cold":
				imageView.setImageResource(R.drawable.ic_cold);
				break;
			case "rain":
				imageView.setImageResource(R.drawable.ic_rain);
				break;
			case "snow":
				imageView.setImageResource(R.drawable.ic_snow);
				break;
			case "avalanche":
				imageView.setImageResource(R.drawable.ic_avalanche);
				break;
			case "fog":
				imageView.setImageResource(R.drawable.ic_fog);
				break;
			case "thunderstorm":
				imageView.setImageResource(R.drawable.ic_thunderstorm);
				break;
			case "wind":
				imageView.setImageResource(R.drawable.ic_wind);
				break;
			case "ice":
				imageView.setImageResource(R.drawable.ic_ice);
				break;
			case "dust":
				imageView.setImageResource(R.drawable.ic_dust);
				break;
			case "agricultural":
				imageView.setImageResource(R.drawable.ic_agricultural);
				break;
			case "snowmelt":
				imageView.setImageResource(R.drawable.ic_snowmelt);
				break;
			default:
				break;
		}
		return imageView;
	}

	/**
	 * Level 3 maps to red, 2 to orange and 1 to yellow; null and every other value, such as 0 or
	 * 4, map to green.
	 */
	public static int getAlertColor(Integer warningLevel, Context context) {
		if (context != null) {
			if (warningLevel == null) {
				// add green color
				return ResourcesCompat.getColor(context.getResources(), R.color.alert_map_green, null);
			}
			else {
				if (warningLevel == 3) {
					// add red color
					return ResourcesCompat.getColor(context.getResources(), R.color.alert_map_red, null);
				}
				else if (warningLevel == 2) {
					// add orange color
					return ResourcesCompat.getColor(context.getResources(), R.color.alert_map_orange, null);
				}
				else if (warningLevel == 1) {
					// add yellow color
					return ResourcesCompat.getColor(context.getResources(), R.color.alert_map_yellow, null);
				}
				else {
					return ResourcesCompat.getColor(context.getResources(), R.color.alert_map_green, null);
				}
			}
		}
		else {
			// A null context gives 0, which as an ARGB color is fully transparent.
			return 0;
		}
	}
}
