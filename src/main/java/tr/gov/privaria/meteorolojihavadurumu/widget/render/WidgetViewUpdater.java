/*
 * Fills widget RemoteViews with weather data: current conditions, up to five daily slots, up to
 * five hourly slots and the place name. Each method reads fixed string keys from a Resource, or,
 * for hourly entries, from a LinkedHashMap. Numeric fields may arrive as Integer or Double. They
 * are normalised to double or int, and any other type or an absent key becomes -9999, which is
 * then shown as a dash placeholder. Icons come from WeatherIcons, chosen by condition code and a
 * day/night flag, and time and number text comes from DateTimeUtils and WeatherFormatter.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.render;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import app.util.DateTimeUtils;
import app.util.WeatherFormatter;
import app.util.WeatherIcons;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.view.util.WindDirections;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * All methods are static and only write into the RemoteViews passed in. Pushing the views to the
 * widget host is up to the caller.
 */
public class WidgetViewUpdater {

    /**
     * Index k holds the view for list position k+1. Both loops below index up to 4, so each of the
     * six arrays must keep exactly five ids, in the same position order across the time,
     * temperature and icon arrays.
     */
    protected final static int[] hourTimeIds = {R.id.widget_list_element_time1, R.id.widget_list_element_time2, R.id.widget_list_element_time3, R.id.widget_list_element_time4, R.id.widget_list_element_time5};
    protected final static int[] hourTemperatureIds = {R.id.widget_list_element_temperatures1, R.id.widget_list_element_temperatures2, R.id.widget_list_element_temperatures3, R.id.widget_list_element_temperatures4, R.id.widget_list_element_temperatures5};
    protected final static int[] hourConditionIconIds = {R.id.widget_list_element_condition_icon1, R.id.widget_list_element_condition_icon2, R.id.widget_list_element_condition_icon3, R.id.widget_list_element_condition_icon4, R.id.widget_list_element_condition_icon5};
    protected final static int[] dailyTimeIds = {R.id.widget_list2_element_time1, R.id.widget_list2_element_time2, R.id.widget_list2_element_time3, R.id.widget_list2_element_time4, R.id.widget_list2_element_time5};
    protected final static int[] dailyTemperatureIds = {R.id.widget_list2_element_temperatures1, R.id.widget_list2_element_temperatures2, R.id.widget_list2_element_temperatures3, R.id.widget_list2_element_temperatures4, R.id.widget_list2_element_temperatures5};
    protected final static int[] dailyConditionIconIds = {R.id.widget_list2_element_condition_icon1, R.id.widget_list2_element_condition_icon2, R.id.widget_list2_element_condition_icon3, R.id.widget_list2_element_condition_icon4, R.id.widget_list2_element_condition_icon5};

    /**
     * Update the current forecast UI within a weather widget layout.
     *
     * @param widgetView        Weather widget view that is used.
     * @param currentForecast   Current forecast information
     * @param context           Related context.
     * @param location          Location of forecast.
     * @param showDetails       Flag to show/hide humidity and wind information.
     * @param showLocationOnTop When true, the condition name is not written.
     */
    public static void updateCurrent(RemoteViews widgetView, Resource currentForecast, Context context, WeatherLocation location, boolean showDetails, boolean showLocationOnTop) {
        // A null, empty or "-9999" code clears the icon and writes a dash instead of a condition
        // name.
        String conditionCode = (String) currentForecast.get("hadiseKodu");
        if (conditionCode == null || conditionCode.equals("") || conditionCode.equals("-9999")) {
            widgetView.setImageViewBitmap(R.id.widget_condition_icon, null);
            if (!showLocationOnTop) {
                widgetView.setTextViewText(R.id.widget_condition_name, showDetails ? "-," : "-");
            }
        } else {
            // Night is judged for the current moment at location.enlem and location.boylam, so the
            // current icon switches between day and night variants. The daily icons always pass
            // false.
            boolean isNight = DateTimeUtils.isNightNow(context, location.enlem, location.boylam);
            widgetView.setImageViewResource(R.id.widget_condition_icon, WeatherIcons.getConditionDrawable(context, conditionCode, true, isNight));
            String conditionName = WeatherIcons.getConditionText(context, conditionCode);
            if (showDetails) {
                conditionName += ",";
            }
            // With showLocationOnTop the name view is left untouched in both branches.
            if (!showLocationOnTop) {
                widgetView.setTextViewText(R.id.widget_condition_name, conditionName);
            }
        }
        // Integer 21 becomes 21.0, Double 20.4 stays 20.4, and null or a string becomes -9999.0.
        Object tempValue = currentForecast.get("sicaklik");
        double temperature;
        if (tempValue instanceof Integer) {
            temperature = ((Integer) tempValue).intValue();
        } else if (tempValue instanceof Double) {
            temperature = (Double) tempValue;
        } else {
            temperature = -9999.0;
        }
        int visibility;
        // The degree symbol is hidden along with the "--" placeholder, so a missing temperature
        // never shows a stray degree mark.
        if (temperature == -9999.0) {
            widgetView.setTextViewText(R.id.widget_temperature, "--");
            visibility = View.INVISIBLE;
        } else {
            String temperatureWithUnit = "" + WeatherFormatter.formatTemperatureWithComma(context, temperature);
            widgetView.setTextViewText(R.id.widget_temperature, temperatureWithUnit);
            visibility = View.VISIBLE;
        }
        widgetView.setViewVisibility(R.id.degree_symbol, visibility);
        // The data time is written whether or not showDetails is set.
        String timeDate = (String) currentForecast.get("veriZamani");
        timeDate = DateTimeUtils.formatTimeOnly(context, timeDate);
        widgetView.setTextViewText(R.id.widget_data_time, timeDate);
        if (showDetails) {
            Object humidityValue = currentForecast.get("nem");
            int humidity;
            if (humidityValue instanceof Integer) {
                humidity = ((Integer) humidityValue).intValue();
            } else if (humidityValue instanceof Double) {
                // Doubles are rounded to the nearest int, e.g. 64.5 gives 65 and 64.4 gives 64.
                // Wind direction below follows the same rule.
                humidity = (int) Math.round(((Double) humidityValue).doubleValue());
            } else {
                humidity = -9999;
            }
            Object windValue = currentForecast.get("ruzgarHiz");
            double windSpeed;
            if (windValue instanceof Integer) {
                windSpeed = ((Integer) windValue).intValue();
            } else if (windValue instanceof Double) {
                windSpeed = (Double) windValue;
            } else {
                windSpeed = -9999.0;
            }
            Object windDirectionValue = currentForecast.get("ruzgarYon");
            int windDirection;
            if (windDirectionValue instanceof Integer) {
                windDirection = ((Integer) windDirectionValue).intValue();
            } else if (windDirectionValue instanceof Double) {
                windDirection = (int) Math.round(((Double) windDirectionValue).doubleValue());
            } else {
                windDirection = -9999;
            }
            // For example, humidity 64 shows "%64" and a missing value shows "%-".
            widgetView.setTextViewText(R.id.widget_humidity_information, (humidity == -9999 ? "%-" : "%" + humidity));
            String unit = WeatherFormatter.getWindSpeedUnit(context);
            // A missing speed still keeps its unit as "- " plus the unit. The full line reads
            // direction name, comma, then speed and unit, for example "<direction>, 12 <unit>".
            String windSpeedWithUnit = (windSpeed == -9999.0 ? "- " : WeatherFormatter.formatWindSpeedValue(context, windSpeed) + " ") + unit;
            widgetView.setTextViewText(R.id.widget_wind_information, WindDirections.getWindDirectionName(context, windDirection) + ", " + windSpeedWithUnit);
        }
    }

    /**
     * Update the "daily" parts of a weather widget layout.
     *
     * @param widgetView  Weather widget view that is used.
     * @param dayInfo     Daily forecast information.
     * @param context     Related context.
     * @param useDailyListIds When true, the second list layout's view ids are used.
     */
    public static void updateDaily(RemoteViews widgetView, Resource dayInfo, Context context, boolean useDailyListIds) {
        // Defaults to the hourly list's view ids. useDailyListIds switches to the second list's ids,
        // so the same loop fills either list.
        int[] currentTimeIds = hourTimeIds;
        int[] currentConditionIconIds = hourConditionIconIds;
        int[] currentTemperatureIds = hourTemperatureIds;
        if (useDailyListIds) {
            currentTimeIds = dailyTimeIds;
            currentConditionIconIds = dailyConditionIconIds;
            currentTemperatureIds = dailyTemperatureIds;
        }
        // Keys are numbered 1 to 5 (tarihGun1 and so on) while the id arrays are 0-based, hence
        // the i - 1 index.
        for (int i = 1; i <= 5; i++) {
            // A missing key or a "-9999" date blanks the slot's label, but the temperature and
            // icon for that slot are still written.
            if (dayInfo.containsKey("tarihGun" + i) && !dayInfo.get("tarihGun" + i).equals("-9999")) {
                try {
                    // The date is parsed as yyyy-MM-dd and rewritten as the short weekday name in
                    // the default locale, e.g. a Monday becomes "Mon" under an English locale.
                    SimpleDateFormat tarihSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    SimpleDateFormat tarihSdf2 = new SimpleDateFormat("E", Locale.getDefault());
                    Date date = tarihSdf.parse(dayInfo.get("tarihGun" + i).toString());
                    widgetView.setTextViewText(currentTimeIds[i - 1], tarihSdf2.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    widgetView.setTextViewText(currentTimeIds[i - 1], "");
                }
            } else {
                widgetView.setTextViewText(currentTimeIds[i - 1], "");
            }
            Object min = dayInfo.get("enDusukGun" + i);
            // The text is min, then max, each followed by a degree sign. A missing value appends "
            // --" (two spaces), so a day with both missing reads "  --  --", and a missing max
            // alone gives "<min>°  --".
            double minValue = min instanceof Integer ? ((Integer) min).intValue() : min instanceof Double ? ((Double) min).doubleValue() : -9999.0d;
            String temperatureText = "";
            if (minValue != -9999.0) {
                temperatureText = temperatureText + WeatherFormatter.formatTemperature(context, minValue) + "°";
            } else {
                temperatureText = temperatureText + "  --";
            }
            Object max = dayInfo.get("enYuksekGun" + i);
            double maxValue = max instanceof Integer ? ((Integer) max).intValue() : max instanceof Double ? ((Double) max).doubleValue() : -9999.0d;
            if (maxValue != -9999.0) {
                temperatureText = temperatureText + " " + WeatherFormatter.formatTemperature(context, maxValue) + "°";
            } else {
                temperatureText = temperatureText + "  --";
            }
            widgetView.setTextViewText(currentTemperatureIds[i - 1], temperatureText);
            // Daily icons always use the day variant, because the night flag is passed as false.
            String condition = dayInfo.get("hadiseGun" + i) == null ? null : dayInfo.get("hadiseGun" + i).toString();
            if (condition == null || condition.equals("") || condition.equals("-9999")) {
                widgetView.setImageViewBitmap(currentConditionIconIds[i - 1], null);
            } else {
                widgetView.setImageViewResource(currentConditionIconIds[i - 1], WeatherIcons.getConditionDrawable(context, condition, true, false));
            }
        }
    }

    /**
     * Update the hourly forecast parts of a weather widget layout, up to five entries.
     *
     * @param widgetView           Weather widget view that is used.
     * @param currentForecastHours Hourly forecast entries.
     * @param location             Location of forecast.
     * @param context              Related context.
     */
    public static void updateHourly(RemoteViews widgetView, ArrayList<Resource> currentForecastHours, WeatherLocation location, Context context) {
        // Stops at five entries or at the end of the list, whichever comes first. With fewer than
        // five entries, the remaining slots' views are not written by this call.
        for (int i = 0; i < 5 && i < currentForecastHours.size(); i++) {
            // The entries of the "tahmin" list are parsed as plain maps, not Resource.
            LinkedHashMap hourForecast = (LinkedHashMap) ((ArrayList) currentForecastHours).get(i);
            // Times are parsed as GMT and shown as HH:mm in the zone from
            // DateTimeUtils.getTimeZone, e.g. a "T09:00" entry shows 12:00 in a zone three hours
            // ahead.
            SimpleDateFormat tarihSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
            tarihSdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            SimpleDateFormat tarihSdf2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            tarihSdf2.setTimeZone(DateTimeUtils.getTimeZone(context));
            // This stays null when the date is missing or unparsable, and that later selects the
            // day icon for the entry.
            Date tarihDate = null;
            if (hourForecast.containsKey("tarih") && !hourForecast.get("tarih").equals("-9999")) {
                try {
                    String tarihi = hourForecast.get("tarih").toString();
                    tarihDate = tarihSdf.parse(tarihi);
                    widgetView.setTextViewText(hourTimeIds[i], tarihSdf2.format(tarihDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                    widgetView.setTextViewText(hourTimeIds[i], "");
                }
            } else {
                widgetView.setTextViewText(hourTimeIds[i], "");
            }
            Object tempValue = hourForecast.get("sicaklik");
            double temperature;
            if (tempValue instanceof Integer) {
                temperature = ((Integer) tempValue).intValue();
            } else if (tempValue instanceof Double) {
                temperature = (Double) tempValue;
            } else {
                temperature = -9999.0;
            }
            if (temperature != -9999.0) {
                String temperatureWithUnit = "" + WeatherFormatter.formatTemperature(context, temperature) + "°";
                widgetView.setTextViewText(hourTemperatureIds[i], temperatureWithUnit);
            } else {
                // A missing hourly temperature shows a single "-", while the current view uses
                // "--".
                widgetView.setTextViewText(hourTemperatureIds[i], "-");
            }
            String condition = hourForecast.get("hadise") == null ? null : hourForecast.get("hadise").toString();
            if (condition == null || condition.equals("") || condition.equals("-9999")) {
                widgetView.setImageViewBitmap(hourConditionIconIds[i], null);
            } else if (tarihDate != null) {
                widgetView.setImageViewResource(hourConditionIconIds[i], WeatherIcons.getConditionDrawable(context, condition, true, DateTimeUtils.isNightAt(context, location.enlem, location.boylam, tarihDate)));
            } else {
                widgetView.setImageViewResource(hourConditionIconIds[i], WeatherIcons.getConditionDrawable(context, condition, true, false));
            }
        }
    }

    /**
     * Update the location parts of a weather widget layout.
     *
     * @param widgetView Weather widget view that is used.
     * @param location   Location of forecast.
     */
    public static void updateLocation(RemoteViews widgetView, WeatherLocation location) {
        // Builds the text as ilce, a comma, then il, dropping any part that is null or empty. Only
        // il gives "il", and only ilce gives "ilce, " with its trailing comma and space.
        String upperText = "";
        if (!(location.ilce == null || location.ilce.equals(""))) {
            upperText = location.ilce + ", ";
        }
        if (!(location.il == null || location.il.equals(""))) {
            upperText = upperText + location.il;
        }
        widgetView.setTextViewText(R.id.widget_location_il, upperText);
    }
}
