/*
 * Builds five rows of a daily forecast for sharing, each reading day-numbered keys from one
 * Resource map. The row at position p uses suffix p+1, so position 0 reads tarihGun1,
 * enYuksekGun1, enDusukGun1 and hadiseGun1. Each row shows the formatted date and weekday, the
 * high and low temperatures, and a condition icon loaded through Picasso along with its text.
 * Missing values and the -9999 sentinel show a dash or an empty image instead. When the forecast
 * is null, rows are inflated but left with their layout defaults.
 */
package app.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.ValueUtils;
import app.util.WeatherFormatter;
import app.util.WeatherIcons;
import app.util.WeekdayNames;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class ShareWeatherAdapter extends BaseAdapter {

    /**
     * Parses the forecast's year-month-day day strings; one instance is shared by every row and
     * every adapter.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private LayoutInflater inflater;
    private Resource forecast;

    /**
     * When the context is null, both fields stay null.
     */
    public ShareWeatherAdapter(Context c, Resource forecast) {
        if (c != null) {
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.forecast = forecast;
        }
    }

    @Override
    public int getCount() {
        // Fixed at five rows, matching the key suffixes 1 to 5.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.share_weather_items, parent, false);
        }

        if (forecast != null) {
            TextView date = convertView.findViewById(R.id.date);
            TextView day = convertView.findViewById(R.id.day);
            TextView maxTemp = convertView.findViewById(R.id.max_temperature);
            TextView minTemp = convertView.findViewById(R.id.min_temperature);
            ImageView weatherImage = convertView.findViewById(R.id.weather_image);
            TextView weatherCondition = convertView.findViewById(R.id.weather_condition_name);
            // Keys are 1-based: position 0 maps to day 1, position 4 to day 5.
            int d = position + 1;
            Context ctx = convertView.getContext();

            // date & day
            Date parsedDate;
            String pattern;
            try {
                // If parsing fails, date and day keep whatever text the recycled row already
                // showed.
                parsedDate = DATE_FORMAT.parse(forecast.get("tarihGun" + d).toString());
                // Day number followed by the full month name, in the default locale.
                pattern = "dd MMMM";
                SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
                Calendar cal = Calendar.getInstance();
                cal.setTime(parsedDate);
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is passed to
                // WeekdayNames for a localized name.
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                date.setText(dateFormat.format(cal.getTime()));
                day.setText(WeekdayNames.getWeekdayName(ctx, dayOfWeek));
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            // max & min temp
            double max = -9999., min = -9999.;
            Object maxObject = forecast.get("enYuksekGun" + d);
            // The map may hold whole numbers as Integer or decimals as Double; both are widened to
            // double.
            if(maxObject instanceof Integer) {
                max = (int)maxObject;
            } else if(maxObject instanceof Double) {
                max = (double)maxObject;
            }
            if(max != -9999.) {
                maxTemp.setText(WeatherFormatter.formatTemperature(ctx, max) + "°");
                // Hidden from accessibility because the min field's description announces both
                // values, for example "12° and 20°".
                maxTemp.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                maxTemp.setText("-");
            }

            Object minObject = forecast.get("enDusukGun" + d);
            if(minObject instanceof Integer) {
                min = (int)minObject;
            } else if(minObject instanceof Double) {
                min = (double)minObject;
            }
            if(min != -9999.) {
                minTemp.setText(WeatherFormatter.formatTemperature(ctx, min) + "°");
                // Combines the min text, the localized "and" and the max text so a screen reader
                // reads the pair once; the max text was set earlier in this same bind.
                minTemp.setContentDescription(minTemp.getText() + " " +
                    ctx.getResources().getString(R.string.and) + " " + maxTemp.getText());
            } else {
                minTemp.setText("-");
                minTemp.setContentDescription(null);
            }

            // weather image & condition name
            Object conditionObject = forecast.get("hadiseGun" + d);
            // An empty string and the -9999 sentinel in string form both count as no condition.
            if (conditionObject != null && !conditionObject.toString().equals("") && !conditionObject.toString().equals("-9999")) {
                // Loads the icon chosen for the condition code into the image view.
                Picasso.get()
                        .load(WeatherIcons.getConditionDrawable(ctx, conditionObject.toString(), true, false))
                        .into(weatherImage);

                weatherCondition.setText(WeatherIcons.getConditionText(ctx, conditionObject.toString()));
                weatherImage.setContentDescription(WeatherIcons.getConditionText(ctx, conditionObject.toString()));
            } else {
                // Clears the image, its description and the text so a recycled row does not keep
                // another day's condition.
                weatherImage.setImageBitmap(null);
                weatherImage.setContentDescription(null);
                weatherCondition.setText(null);
            }
        }

        return convertView;
    }
}
