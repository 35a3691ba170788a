/*
 * Applies text sizes and colours to home-screen widget RemoteViews. Each method reads a base
 * dimension from resources, multiplies it by the caller's size multiplier and sets the result in
 * pixels with COMPLEX_UNIT_PX, so the framework does not rescale it. Colours are pushed through
 * setInt calls that name the view's setter method. Two index-aligned tables of dimension ids
 * choose between the compact 2x1 sizes and the current-conditions sizes; the horizontal list ids
 * come from WidgetViewUpdater.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.render;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.RemoteViews;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class WidgetLayoutUpdater {

  /**
   * getDimension already returns density-scaled pixels, so the multiplier is the only extra
   * factor; e.g. a 40px hour size with multiplier 1.5 becomes 60px.
   */
  public static void applyClockStyle(RemoteViews views, Context context, float multiplier, boolean is1x4, int textColor) {
    Resources resources = context.getResources();
    float dateFontSize = resources.getDimension(is1x4 ? R.dimen.widget_1x4_date_text : R.dimen.widget_date_text);
    float hourFontSize = resources.getDimension(is1x4 ? R.dimen.widget_1x4_clock_text : R.dimen.widget_clock_text);
    views.setTextViewTextSize(R.id.widget_hour, TypedValue.COMPLEX_UNIT_PX, hourFontSize * multiplier);
    views.setInt(R.id.widget_hour, "setTextColor", textColor);

    views.setTextViewTextSize(R.id.widget_clock_date, TypedValue.COMPLEX_UNIT_PX, dateFontSize * multiplier);
    views.setInt(R.id.widget_clock_date, "setTextColor", textColor);
  }

  public static void applyConditionStyle(
      RemoteViews remoteViews,
      Context context,
      float multiplier,
      boolean is_2x1_weekly,
      boolean showCurrentStatus,
      int textColor) {
    // The 2x1 table is used when either flag is set, so showCurrentStatus also selects the compact
    // sizes. Indexes 1 to 4 mean weather, data time, temperature and degree symbol in both tables.
    int weatherStyle =
        (is_2x1_weekly || showCurrentStatus) ? textSizes2x1[1] : textSizesCurrent[1];
    int dataTimeStyle =
        (is_2x1_weekly || showCurrentStatus) ? textSizes2x1[2] : textSizesCurrent[2];
    int temperatureStyle =
        (is_2x1_weekly || showCurrentStatus) ? textSizes2x1[3] : textSizesCurrent[3];
    int degreeStyle =
        (is_2x1_weekly || showCurrentStatus) ? textSizes2x1[4] : textSizesCurrent[4];

    float weatherFontSize = context.getResources().getDimension(weatherStyle) * multiplier;
    float dataTimeFontSize = context.getResources().getDimension(dataTimeStyle) * multiplier;
    float temperatureFontSize = context.getResources().getDimension(temperatureStyle) * multiplier;
    float degreeFontSize = context.getResources().getDimension(degreeStyle) * multiplier;

    // With showCurrentStatus true the condition name view keeps its layout styling, although its
    // size was still computed above.
    if (!showCurrentStatus) {
      remoteViews.setTextViewTextSize(
          R.id.widget_condition_name, TypedValue.COMPLEX_UNIT_PX, weatherFontSize);
      remoteViews.setInt(R.id.widget_condition_name, "setTextColor", textColor);
    }

    remoteViews.setTextViewTextSize(
        R.id.widget_temperature, TypedValue.COMPLEX_UNIT_PX, temperatureFontSize);
    remoteViews.setInt(R.id.widget_temperature, "setTextColor", textColor);

    remoteViews.setTextViewTextSize(
        R.id.degree_symbol, TypedValue.COMPLEX_UNIT_PX, degreeFontSize);
    remoteViews.setInt(R.id.degree_symbol, "setTextColor", textColor);

    remoteViews.setTextViewTextSize(
        R.id.widget_data_time, TypedValue.COMPLEX_UNIT_PX, dataTimeFontSize);
    remoteViews.setInt(R.id.widget_data_time, "setTextColor", textColor);

    // Humidity and wind views are styled only outside weekly 2x1 mode. Index 5 exists only in
    // textSizesCurrent, so this lookup must stay on that table.
    if (!is_2x1_weekly) {
      int subHeaderStyle = textSizesCurrent[5];

      float subHeaderFontSize = context.getResources().getDimension(subHeaderStyle) * multiplier;

      remoteViews.setTextViewTextSize(
          R.id.widget_humidity_information, TypedValue.COMPLEX_UNIT_PX, subHeaderFontSize);
      remoteViews.setInt(R.id.widget_humidity_information, "setTextColor", textColor);

      remoteViews.setTextViewTextSize(
          R.id.widget_humidity_title, TypedValue.COMPLEX_UNIT_PX, subHeaderFontSize);
      remoteViews.setInt(R.id.widget_humidity_title, "setTextColor", textColor);

      remoteViews.setTextViewTextSize(
          R.id.widget_wind_information, TypedValue.COMPLEX_UNIT_PX, subHeaderFontSize);
      remoteViews.setInt(R.id.widget_wind_information, "setTextColor", textColor);

      remoteViews.setTextViewTextSize(
          R.id.widget_wind_title, TypedValue.COMPLEX_UNIT_PX, subHeaderFontSize);
      remoteViews.setInt(R.id.widget_wind_title, "setTextColor", textColor);
    }
  }

  /**
   * Aligned with textSizesCurrent for indexes 0 to 4: location, weather, data, temperature, degree
   * symbol. It has no sixth entry.
   */
  private static final int[] textSizes2x1 = {
    R.dimen.widget_2x1_location_text,
    R.dimen.widget_2x1_weather_text,
    R.dimen.widget_2x1_data_text,
    R.dimen.widget_2x1_temperature_text,
    R.dimen.widget_2x1_degree_symbol
  };

  /**
   * Index 5 is the shared humidity and wind text size and is read only by applyConditionStyle.
   */
  private static final int[] textSizesCurrent = {
    R.dimen.widget_current_location_text,
    R.dimen.widget_current_weather_text,
    R.dimen.widget_current_data_text,
    R.dimen.widget_current_temperature_text,
    R.dimen.widget_current_degree_symbol,
    R.dimen.widget_humidity_and_wind_text
  };

  /**
   * The context parameter is not read. divider3 gets the colour only when showWind is true;
   * otherwise it keeps the background from the layout.
   */
  public static void applyDividerColor(
      RemoteViews remoteViews, Context context, int dividerColor, boolean showWind) {
    remoteViews.setInt(R.id.divider1, "setBackgroundColor", dividerColor);
    remoteViews.setInt(R.id.divider2, "setBackgroundColor", dividerColor);
    if (showWind) {
      remoteViews.setInt(R.id.divider3, "setBackgroundColor", dividerColor);
    }
  }

  public static void applyHorizontalListStyle(
      RemoteViews remoteViews,
      Context context,
      float multiplier,
      boolean isWeekly,
      int textColor) {

    float listTextFontSize = context.getResources().getDimension(R.dimen.widget_horizontal_list_text) * multiplier;
    float listTempFontSize = context.getResources().getDimension(R.dimen.widget_horizontal_list_temp) * multiplier;
    // isWeekly selects the daily id arrays, otherwise the hourly ones; temperature and time arrays
    // are paired slot by slot.
    int[] temperatureIds = isWeekly ? WidgetViewUpdater.dailyTemperatureIds : WidgetViewUpdater.hourTemperatureIds;
    int[] timeIds = isWeekly ? WidgetViewUpdater.dailyTimeIds : WidgetViewUpdater.hourTimeIds;

    // Five slots are fixed, so each of the WidgetViewUpdater arrays used here must hold at least five
    // ids, or this throws ArrayIndexOutOfBoundsException.
    for (int index = 0; index < 5; index++) {
      remoteViews.setTextViewTextSize(
          temperatureIds[index], TypedValue.COMPLEX_UNIT_PX, listTempFontSize);
      remoteViews.setInt(temperatureIds[index], "setTextColor", textColor);

      remoteViews.setTextViewTextSize(
          timeIds[index], TypedValue.COMPLEX_UNIT_PX, listTextFontSize);
      remoteViews.setInt(timeIds[index], "setTextColor", textColor);
    }
  }

  public static void applyLocationStyle(
      RemoteViews remoteViews, Context context, float multiplier, boolean is_2x1_weekly, int textColor) {
    // Only is_2x1_weekly decides the size here, unlike applyConditionStyle, which also checks
    // showCurrentStatus.
    int locationStyle = is_2x1_weekly ? textSizes2x1[0] : textSizesCurrent[0];

    float locationFontSize = context.getResources().getDimension(locationStyle) * multiplier;
    remoteViews.setTextViewTextSize(R.id.widget_location_il, TypedValue.COMPLEX_UNIT_PX, locationFontSize);
    remoteViews.setInt(R.id.widget_location_il, "setTextColor", textColor);

    // The refresh and settings icons are tinted through setColorFilter so they match the text
    // colour.
    remoteViews.setInt(R.id.widget_refresh, "setColorFilter", textColor);
    remoteViews.setInt(R.id.widget_settings, "setColorFilter", textColor);
  }
}
