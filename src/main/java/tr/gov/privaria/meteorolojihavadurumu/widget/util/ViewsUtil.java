/*
 * Fills the views of an app widget's RemoteViews with alarm, location and weather data. Each
 * static method takes the RemoteViews to update plus its data source (a WeatherLocation, one
 * Resource map, or a list of hourly Resource maps) and writes text, images and visibility into
 * fixed view ids. The methods share only the constant id tables, so they can be called in any
 * order. Numeric fields may arrive as Integer or Double and are normalized to a number, with -9999
 * standing for missing; a missing value yields a placeholder such as "--" or no icon. The
 * five-slot id arrays tie the daily and hourly loops to row positions, and a second set lets the
 * daily forecast fill another list layout.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.util;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.util.ConversionUtil;
import tr.com.beldelin.meteoroloji.util.DateTimeUtil;
import tr.com.beldelin.meteoroloji.util.MeteoUtil;
import tr.com.beldelin.meteoroloji.view.util.WindDirectionUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Holds only static helpers and constant view-id tables; callers pass in every RemoteViews and
 * data source.
 */
public class ViewsUtil {

    /**
     * Appended after each rounded temperature in the daily and hourly rows; the current
     * temperature uses the separate degree_symbol view instead.
     */
    private static final String DEGREE_SYMBOL = "°";
    /**
     * Number of rows the daily and hourly loops fill; it must not exceed the length of the id
     * arrays below, each of which holds five ids indexed 0 to 4.
     */
    protected static final int DATA_LIMIT = 5;
    /**
     * Time labels for the first list layout, one per row; the hourly view always uses this set
     * together with TEMP_IDS and COND_IDS.
     */
    protected static final int[] TIME_IDS = {
            R.id.widget_list_element_time1,
            R.id.widget_list_element_time2,
            R.id.widget_list_element_time3,
            R.id.widget_list_element_time4,
            R.id.widget_list_element_time5
    };
    protected static final int[] TEMP_IDS = {
            R.id.widget_list_element_temperatures1,
            R.id.widget_list_element_temperatures2,
            R.id.widget_list_element_temperatures3,
            R.id.widget_list_element_temperatures4,
            R.id.widget_list_element_temperatures5
    };
    protected static final int[] COND_IDS = {
            R.id.widget_list_element_condition_icon1,
            R.id.widget_list_element_condition_icon2,
            R.id.widget_list_element_condition_icon3,
            R.id.widget_list_element_condition_icon4,
            R.id.widget_list_element_condition_icon5
    };
    /**
     * The same rows for the second list layout, chosen in loadDailyForecastView when secondList is
     * true.
     */
    protected static final int[] TIME_IDS2 = {
            R.id.widget_list2_element_time1,
            R.id.widget_list2_element_time2,
            R.id.widget_list2_element_time3,
            R.id.widget_list2_element_time4,
            R.id.widget_list2_element_time5
    };
    protected static final int[] TEMP_IDS2 = {
            R.id.widget_list2_element_temperatures1,
            R.id.widget_list2_element_temperatures2,
            R.id.widget_list2_element_temperatures3,
            R.id.widget_list2_element_temperatures4,
            R.id.widget_list2_element_temperatures5
    };
    protected static final int[] COND_IDS2 = {
            R.id.widget_list2_element_condition_icon1,
            R.id.widget_list2_element_condition_icon2,
            R.id.widget_list2_element_condition_icon3,
            R.id.widget_list2_element_condition_icon4,
            R.id.widget_list2_element_condition_icon5
    };

    /**
     * Writes the next alarm into alarm_time_text, using the system alarm clock info on API 21 and
     * later and the legacy settings string on older releases; both paths fall back to "- --:--"
     * when nothing is set.
     */
    public static void setAlarmTime(RemoteViews view, Context context)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Returns null when no alarm clock is scheduled, which the next check turns into the
            // placeholder.
            AlarmManager.AlarmClockInfo alarmClockInfo = alarmManager.getNextAlarmClock();
            if(alarmClockInfo != null) {
                long val = alarmClockInfo.getTriggerTime();
                Date date = new Date(val);
                // A 24-hour clock in the default locale. An alarm at 14:30 on a Monday shows as
                // "Mon 14:30" in English.
                SimpleDateFormat df2 = new SimpleDateFormat("E HH:mm");
                view.setTextViewText(R.id.alarm_time_text, df2.format(date));
            } else {
                view.setTextViewText(R.id.alarm_time_text, "- --:--");
            }
        }else{
            // Before Lollipop the next alarm is only available as an already formatted string, so
            // it is shown as-is without parsing.
            String timeString =
                    android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.NEXT_ALARM_FORMATTED);
            if(timeString != null && !timeString.equals("")){
                Log.d("Time", timeString);
                view.setTextViewText(R.id.alarm_time_text, timeString);
            }else{
                view.setTextViewText(R.id.alarm_time_text, "- --:--");
            }
        }
    }

    /**
     * Fills the two location labels; a null or empty field writes an empty string to its label.
     */
    public static void loadLocationInformation(RemoteViews view, WeatherLocation location){
        if(location.ilce != null && !location.ilce.equals("")) {
            // The trailing comma and space join it to the label that follows, e.g. ilce "Foo" and
            // il "Bar" display as "Foo, " and "BAR".
            view.setTextViewText(R.id.widget_location_ilce, location.ilce + ", ");
        } else {
            view.setTextViewText(R.id.widget_location_ilce, "");
        }
        if(location.il != null && !location.il.equals(""))
            view.setTextViewText(R.id.widget_location_il, (location.il).toUpperCase());
        else{
            view.setTextViewText(R.id.widget_location_il, "");
        }
    }

    /**
     * Fills the current-conditions block: icon and condition text from hadiseKodu, temperature
     * from sicaklik, the last update time, and, only when showWindInformation is true, the
     * humidity and wind lines.
     */
    public static void loadCurrentForecastView(RemoteViews view, Resource forecastResource, Context context,
                                         WeatherLocation currentLocation, boolean showWindInformation){
        String hadiseKodu = (String)forecastResource.get("hadiseKodu");
        // A null, empty or "-9999" code clears both the icon and the condition name.
        if(hadiseKodu != null && !hadiseKodu.equals("") && !hadiseKodu.equals("-9999")) {
            // The icon depends on whether it is night now at the location's coordinates, so the
            // same code can map to a day or a night image.
            boolean isNight = DateTimeUtil.isNight(context, currentLocation.enlem, currentLocation.boylam);
            view.setImageViewResource(R.id.widget_condition_icon, MeteoUtil.conditionCodeToImage(context, hadiseKodu, true, isNight));
            view.setTextViewText(R.id.widget_condition_name, (MeteoUtil.conditionCodeToText(context, hadiseKodu)));
        }else{
            view.setImageViewBitmap(R.id.widget_condition_icon, null);
            view.setTextViewText(R.id.widget_condition_name, "");
        }
        Object sicaklikObj = forecastResource.get("sicaklik");
        // -9999.0 is the missing marker: it stays when the key is absent or holds neither an
        // Integer nor a Double, and a value that is itself -9999 is handled the same way.
        double sicaklik = -9999.0;
        if (sicaklikObj instanceof Integer) {
            sicaklik = ((Integer) sicaklikObj).intValue();
        } else if(sicaklikObj instanceof Double) {
            sicaklik = (Double) sicaklikObj;
        }
        if(sicaklik == -9999.0)
        {
            view.setTextViewText(R.id.widget_temperature, "--");
            // INVISIBLE rather than GONE keeps the degree view's space in the layout.
            view.setViewVisibility(R.id.degree_symbol, View.INVISIBLE);
        }
        else{
            // The converted temperature becomes text by concatenating it with an empty string.
            view.setTextViewText(R.id.widget_temperature, (ConversionUtil.getTemperatureAccordingToPreference(context, sicaklik))+"");
            view.setViewVisibility(R.id.degree_symbol, View.VISIBLE);

        }
        // The label is the localized last_update string, a space, and the time DateTimeUtil
        // derives from the veriZamani value.
        String veriZamani = context.getResources().getString(R.string.last_update) + " "
                + DateTimeUtil.getLastUpdateTime(context
                , (String) forecastResource.get("veriZamani"));
        view.setTextViewText(R.id.widget_data_time, veriZamani);

        if(showWindInformation){
            Object humidityObj = forecastResource.get("nem");
            // Humidity is kept as an int, so a Double is rounded, e.g. 64.6 becomes 65; -9999
            // again means missing.
            int humidity = -9999;
            if (humidityObj instanceof Integer) {
                humidity = ((Integer) humidityObj).intValue();
            } else if(humidityObj instanceof Double) {
                double humDouble = (Double) humidityObj;
                humidity = (int)Math.round(humDouble);
            }
            Object windSpeedObj = forecastResource.get("ruzgarHiz");
            double wind = -9999.0;
            if (windSpeedObj instanceof Integer) {
                wind = ((Integer) windSpeedObj).intValue();
            } else if(windSpeedObj instanceof Double) {
                wind = (Double) windSpeedObj;
            }
            // The direction is rounded the same way, e.g. 224.5 becomes 225, and -9999 is passed
            // on unchanged when it is missing.
            int windDegree;
            Object windDegreeObj = forecastResource.get("ruzgarYon");
            if (windDegreeObj instanceof Integer) {
                windDegree = ((Integer) windDegreeObj).intValue();
            } else if(windDegreeObj instanceof Double) {
                double windDegreeDouble = (Double) windDegreeObj;
                windDegree = (int)Math.round(windDegreeDouble);
            }else{
                windDegree = -9999;
            }
            // Missing humidity shows as "-%", otherwise as e.g. "65%".
            if(humidity == -9999)
                view.setTextViewText(R.id.widget_humidity_information, "-"+"%");
            else
                view.setTextViewText(R.id.widget_humidity_information, humidity+"%");

            String windUnit = ConversionUtil.getWindUnitAccordingToPreference(context);
            // The unit comes from the user's preference and is shown even when the speed is
            // missing, as "- " followed by the unit.
            String windSpeedText = (wind == -9999.0)
                    ? "- "+windUnit
                    : ConversionUtil.getWindSpeedAccordingToPreference(context, wind)+" "+windUnit;
            // The line reads as the direction abbreviation, a space, then the speed text.
            view.setTextViewText(R.id.widget_wind_information,
                    WindDirectionUtil.convertToAbbr(context, windDegree)
                    + " " +windSpeedText);
        }
    }

    /**
     * Fills five daily rows from keys suffixed with the day number 1 to 5, such as tarihGun1 and
     * enDusukGun1; secondList picks the second layout's id set.
     */
    public static void loadDailyForecastView(RemoteViews view, Resource dailyForecastResource
            , Context context, boolean secondList){

        int[] TIME_IDS_local = TIME_IDS;
        int[] COND_IDS_local = COND_IDS;
        int[] TEMP_IDS_local = TEMP_IDS;
        if(secondList){
            TIME_IDS_local = TIME_IDS2;
            COND_IDS_local = COND_IDS2;
            TEMP_IDS_local = TEMP_IDS2;
        }

        Date date;
        // The loop is 1-based to match the key suffixes, so every array access subtracts one.
        for(int i = 1; i <= DATA_LIMIT; i++){
            if (dailyForecastResource.containsKey("tarihGun" + i) && !dailyForecastResource.get("tarihGun"+i).equals("-9999")) {
                // The date is parsed as year-month-day and shown as the default locale's short
                // weekday name; a parse failure leaves the label empty.
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                SimpleDateFormat output1 = new SimpleDateFormat("E", Locale.getDefault());
                try {
                    date = input.parse(dailyForecastResource.get("tarihGun"+i).toString());
                    view.setTextViewText(TIME_IDS_local[i-1], output1.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    view.setTextViewText(TIME_IDS_local[i-1], "");
                }
            }else{
                view.setTextViewText(TIME_IDS_local[i-1], "");
            }
            Object minObj = dailyForecastResource.get("enDusukGun"+i);
            double min = -9999.0;
            if (minObj instanceof Integer) {
                min = ((Integer) minObj).intValue();
            } else if(minObj instanceof Double) {
                min = (Double) minObj;
            }
            // Min and max are joined with no separator, e.g. 5 and 12 give "5°12°"; a missing side
            // adds "  --" instead.
            String minMaxText = "";
            if(min != -9999.0) {
                String minTemp = ConversionUtil.getRoundedTemperatureAccordintToPreference(context, min)
                        + DEGREE_SYMBOL;
                minMaxText += minTemp;
            }else{
                minMaxText += "  --";
            }

            Object maxObj = dailyForecastResource.get("enYuksekGun"+i);
            double max = -9999.0;
            if (maxObj instanceof Integer) {
                max = ((Integer) maxObj).intValue();
            } else if(maxObj instanceof Double) {
                max = (Double) maxObj;
            }
            if(max != -9999.0) {
                String maxTemp = ConversionUtil.getRoundedTemperatureAccordintToPreference(context, max)
                        + DEGREE_SYMBOL;
                minMaxText += maxTemp;
            }else{
                minMaxText += "  --";
            }
            view.setTextViewText(TEMP_IDS_local[i-1], minMaxText);
            // toString() accepts the code as a number or a string; a null value, an empty string
            // or "-9999" clears the icon.
            String hadiseCode = dailyForecastResource.get("hadiseGun"+i) == null ? null : dailyForecastResource.get("hadiseGun"+i).toString();
            if(hadiseCode != null && !hadiseCode.equals("") && !hadiseCode.equals("-9999")) {
               // Daily icons always use the day variant, because the night flag is fixed to false.
               view.setImageViewResource(COND_IDS_local[i-1],
                        MeteoUtil.conditionCodeToImage(context, hadiseCode, true, false));
            }else{
                view.setImageViewBitmap(COND_IDS_local[i-1], null);
            }

        }

    }

    /**
     * Fills up to five hourly rows from the start of the list, fewer when the list is shorter,
     * always using the first layout's ids; rows beyond the list size are not written.
     */
    public static void loadHourlyForecastView(RemoteViews view, ArrayList<Resource> hourlyForecastResources
            , WeatherLocation currentLocation, Context context){
        int index = 0;
        while(index < DATA_LIMIT && index < hourlyForecastResources.size()){
            LinkedHashMap<String, Object> resource = hourlyForecastResources.get(index);
            // Timestamps are parsed as GMT and shown in the zone DateTimeUtil picks, e.g. "T06:00"
            // displays as 09:00 when that zone is GMT+3.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
            input.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            SimpleDateFormat output1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            output1.setTimeZone(DateTimeUtil.getTimeZone(context));
            // date stays null when the timestamp is missing or unparseable, and a null date later
            // selects the day icon.
            Date date = null;
            if(resource.containsKey("tarih") && !resource.get("tarih").equals("-9999")) {
                try {
                    date = input.parse(resource.get("tarih").toString());
                    view.setTextViewText(TIME_IDS[index], output1.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    view.setTextViewText(TIME_IDS[index], "");
                }
            }else {
                view.setTextViewText(TIME_IDS[index], "");
            }
            Object sicaklikObj = resource.get("sicaklik");

            double temp = -9999.0;
            if (sicaklikObj instanceof Integer) {
                temp = ((Integer) sicaklikObj).intValue();
            } else if(sicaklikObj instanceof Double) {
                temp = (Double) sicaklikObj;
            }
            if(temp != -9999.0){
                String text = ConversionUtil.getRoundedTemperatureAccordintToPreference(context, temp)
                        + DEGREE_SYMBOL;
                view.setTextViewText(TEMP_IDS[index], text);
            }else{
                // A missing temperature shows a single "-" here, unlike "--" in the current view.
                view.setTextViewText(TEMP_IDS[index], "-");
            }
            // An hourly resource without a "hadise" entry shows no icon.
            String hadise = resource.get("hadise") == null ? null : resource.get("hadise").toString();

            if(hadise != null && !hadise.equals("") && !hadise.equals("-9999")) {
                // With a parsed time, the night check uses that forecast hour at the location, so
                // an hour after dark gets the night icon even while it is day now.
                if(date != null) {
                    boolean isNight = DateTimeUtil.isDateNight(context
                            , currentLocation.enlem, currentLocation.boylam, date);
                    view.setImageViewResource(COND_IDS[index],
                            MeteoUtil.conditionCodeToImage(context, hadise, true, isNight));
                }else{
                    view.setImageViewResource(COND_IDS[index],
                            MeteoUtil.conditionCodeToImage(context, hadise, true, false));
                }
            }else{
                view.setImageViewBitmap(COND_IDS[index], null);
            }
            // Advancing the index also moves to the next row's view ids.
            index++;
        }

    }

}
