package tr.com.beldelin.meteoroloji.view.adapter;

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

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.util.ConversionUtil;
import tr.com.beldelin.meteoroloji.util.MeteoUtil;
import tr.com.beldelin.meteoroloji.util.TimeUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Adapter for daily weather information of the location shown when the user wants to share/save location data.
 * Displays weather icon, day name and temperature information for next {@value #DAILY_FORECAST_COUNT} days
 *
 */
public class ShareWeatherDailyForecastAdapter extends BaseAdapter {

    /**
     * getCount always returns this, so dailyForecast is read for days 1 through 5.
     */
    private final static int DAILY_FORECAST_COUNT = 5; //number of days shown

    private LayoutInflater inflater; //to inflate the layout item
    private static final char degreeSymbol = 0x00B0;
    /**
     * Parses the leading yyyy-MM-dd of each "tarihGun" value into a date, only to find the day of
     * the week.
     */
    private static final SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private Resource dailyForecast;


    /**
     * Constructor of adapter.
     * Sets adapter fields with parameters.
     *
     * @param context context which the adapter runs
     * @param dailyForecast which has daily weather state of location
     */
    public ShareWeatherDailyForecastAdapter(Context context, Resource dailyForecast){

        if(context!=null){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dailyForecast = dailyForecast;
        }
    }



    /***********************************************
     * BaseAdapter Override Methods
     ***********************************************/

    @Override
    public int getCount() {
        return DAILY_FORECAST_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns View for the position as specified. Each view shows information of a day
     * @param position index of list item
     * @param convertView recycled view
     * @param parent parent of view which the new view is returned (no matter which include it directly or indirectly)
     *
     * @return View for given position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // inflate the layout
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.share_weather_items, parent, false);
        }


        // Without forecast data the row is returned with whatever texts it already had, including
        // those of a recycled row.
        if(dailyForecast != null){


            TextView day = (TextView) convertView.findViewById(R.id.day);
            TextView maxTemp = (TextView) convertView.findViewById(R.id.max_temperature);
            TextView minTemp = (TextView) convertView.findViewById(R.id.min_temperature);
            ImageView weatherImg = (ImageView) convertView.findViewById(R.id.weather_image);

            // Forecast keys are 1-based. Position 0 reads "tarihGun1", "enYuksekGun1",
            // "enDusukGun1" and "hadiseGun1"; position 4 reads the "...Gun5" keys.
            final int index = position+1;
            Context context = convertView.getContext();

            //get day name

            try {

                Date d = inFormat.parse(dailyForecast.get("tarihGun" + index).toString());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);

                day.setText(TimeUtil.getDayOfWeek(context, calendar.get(Calendar.DAY_OF_WEEK)));

            } catch (ParseException e) {
                // On a parse failure the day text is not set, so a recycled row keeps its previous
                // day name.
                e.printStackTrace();
            }

            //set max temp°
            Object maxTemperature = dailyForecast.get("enYuksekGun" + index);

            // -9999 marks "no value". It stays when the entry is missing or is neither Integer nor
            // Double, and the row then shows "-". A stored value of exactly -9999 is treated the
            // same way.
            double max = -9999;

            if(maxTemperature instanceof Integer) {
                // Integer and Double are unboxed separately because a boxed Integer cannot be cast
                // straight to double.
                max = (int) maxTemperature;
            }else if(maxTemperature instanceof Double) {
                max = (double) maxTemperature;
            }

            if(max != -9999) {
                maxTemp.setText(ConversionUtil.
                        getRoundedTemperatureAccordintToPreference(context,max) + String.valueOf(degreeSymbol) );
                // The max text is skipped by accessibility services. The min text's content
                // description reads both values instead, as "<min>° <and> <max>°".
                maxTemp.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }else
                maxTemp.setText("-");


            //set min temp°
            Object minTemperature = dailyForecast.get("enDusukGun" + index);

            double min = -9999;

            if(minTemperature instanceof Integer) {
                min = (int) minTemperature;
            }else if(minTemperature instanceof Double) {
                min = (double) minTemperature;
            }

            if(min != -9999){
                minTemp.setText(ConversionUtil.
                        getRoundedTemperatureAccordintToPreference(context,min) + String.valueOf(degreeSymbol) );
                // This runs after maxTemp is set, so it includes the current max text or "-".
                minTemp.setContentDescription(minTemp.getText()+" "+
                        context.getResources().getString(R.string.and)+" "+ maxTemp.getText());
            }else{
                minTemp.setText("-");
                minTemp.setContentDescription(null);
            }


            //set weather image
            Object condition = dailyForecast.get("hadiseGun" + index);
            String conditionCode = condition != null ? condition.toString() : null;
            // A missing, empty or "-9999" condition code clears the image and its description, so
            // a recycled row does not keep the previous icon.
            if(conditionCode != null && !conditionCode.equals("") && !conditionCode.equals("-9999")) {
                Picasso.get().load(MeteoUtil.conditionCodeToImage(context, conditionCode, true, false)).into(weatherImg);
                weatherImg.setContentDescription(MeteoUtil.conditionCodeToText(context,conditionCode));
            } else {
                weatherImg.setImageBitmap(null);
                weatherImg.setContentDescription(null);
            }

        }

        return convertView;
    }
}
