/*
 * Applies a scaled text size and one color to widget views through RemoteViews. Each method
 * handles one section: the clock, the location header, the current conditions or a five-slot
 * forecast strip. Each one reads a base dimension resource, multiplies it by scale and sets the
 * result in pixels, while the is1x2 flag picks the dimension table and the extra views to update.
 * The calls only record actions on the given RemoteViews, and nothing changes on screen until the
 * caller pushes those views to the widget.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RemoteViews;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class SizeUtil {

    /**
     * Dimension ids indexed by role: 0 location, 1 weather, 2 data, 3 temperature, 4 degree
     * symbol. WIDGET_OTH follows the same order, and the methods below rely on these positions.
     */
    private static final int[] WIDGET_1x2 = {
            R.dimen.widget_2x1_location_text,
            R.dimen.widget_2x1_weather_text,
            R.dimen.widget_2x1_data_text,
            R.dimen.widget_2x1_temperature_text,
            R.dimen.widget_2x1_degree_symbol,
    };

    private static final int[] WIDGET_OTH = {
            R.dimen.widget_current_location_text,
            R.dimen.widget_current_weather_text,
            R.dimen.widget_current_data_text,
            R.dimen.widget_current_temperature_text,
            R.dimen.widget_current_degree_symbol,
    };

    public static void changeClockLayoutSize(RemoteViews remoteViews, Context context, float scale, int color) {
        // getDimension already returns pixels for the current display, so the size is set with
        // COMPLEX_UNIT_PX; for example, a 40px base at scale 1.5 becomes 60px.
        remoteViews.setTextViewTextSize(R.id.widget_hour, TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.widget_clock_text) * scale);
        remoteViews.setInt(R.id.widget_hour, "setTextColor", color);

        remoteViews.setTextViewTextSize(R.id.widget_clock_date, TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.widget_date_text) * scale);
        remoteViews.setInt(R.id.widget_clock_date, "setTextColor", color);

        // The alarm time reuses the date dimension, and the alarm icon is tinted with
        // setColorFilter instead of being given a text color.
        remoteViews.setTextViewTextSize(R.id.alarm_time_text, TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.widget_date_text) * scale);
        remoteViews.setInt(R.id.alarm_time_text, "setTextColor", color);
        remoteViews.setInt(R.id.widget_alarm_icon, "setColorFilter", color);
    }

    public static void changeLocationLayoutSize(RemoteViews remoteViews, Context context, float scale, boolean is1x2, int color) {
        // Both location lines share one size, taken from index 0 of the selected table.
        int id_location_text = is1x2 ? WIDGET_1x2[0] : WIDGET_OTH[0];
        float text_location = context.getResources().getDimension(id_location_text) * scale;
        remoteViews.setTextViewTextSize(R.id.widget_location_il, TypedValue.COMPLEX_UNIT_PX, text_location);
        remoteViews.setInt(R.id.widget_location_il, "setTextColor", color);

        remoteViews.setTextViewTextSize(R.id.widget_location_ilce, TypedValue.COMPLEX_UNIT_PX, text_location);
        remoteViews.setInt(R.id.widget_location_ilce, "setTextColor", color);
        // The refresh and settings buttons are tinted through setColorFilter rather than given a
        // text color.
        remoteViews.setInt(R.id.widget_refresh, "setColorFilter", color);
        remoteViews.setInt(R.id.widget_settings, "setColorFilter", color);
    }

    public static void changeCurrentForecastSize(RemoteViews remoteViews, Context context, float scale, boolean is1x2, int color) {
        // All four dimensions come from the same table chosen by is1x2, which keeps sizes
        // consistent within one layout.
        int id_weather_text = is1x2 ? WIDGET_1x2[1] : WIDGET_OTH[1];
        int id_data_text = is1x2 ? WIDGET_1x2[2] : WIDGET_OTH[2];
        int id_temperature_text = is1x2 ? WIDGET_1x2[3] : WIDGET_OTH[3];
        int id_degree_symbol = is1x2 ? WIDGET_1x2[4] : WIDGET_OTH[4];

        float text_weather = context.getResources().getDimension(id_weather_text) * scale;
        float text_data = context.getResources().getDimension(id_data_text) * scale;
        float text_temperature = context.getResources().getDimension(id_temperature_text) * scale;
        float text_degree_symbol = context.getResources().getDimension(id_degree_symbol) * scale;

        remoteViews.setTextViewTextSize(R.id.widget_condition_name, TypedValue.COMPLEX_UNIT_PX, text_weather);
        remoteViews.setInt(R.id.widget_condition_name, "setTextColor", color);

        remoteViews.setTextViewTextSize(R.id.widget_temperature, TypedValue.COMPLEX_UNIT_PX, text_temperature);
        remoteViews.setInt(R.id.widget_temperature, "setTextColor", color);

        remoteViews.setTextViewTextSize(R.id.degree_symbol, TypedValue.COMPLEX_UNIT_PX, text_degree_symbol);
        remoteViews.setInt(R.id.degree_symbol, "setTextColor", color);

        remoteViews.setTextViewTextSize(R.id.widget_data_time, TypedValue.COMPLEX_UNIT_PX, text_data);
        remoteViews.setInt(R.id.widget_data_time, "setTextColor", color);

        // The humidity and wind views, plus the divider, are updated only for the 1x2 layout, and
        // the humidity and wind texts reuse the weather size.
        if (is1x2) {
            remoteViews.setInt(R.id.divider_1x2, "setBackgroundColor", color);

            remoteViews.setTextViewTextSize(R.id.widget_humidity_information, TypedValue.COMPLEX_UNIT_PX, text_weather);
            remoteViews.setInt(R.id.widget_humidity_information, "setTextColor", color);

            remoteViews.setTextViewTextSize(R.id.widget_humidity_title, TypedValue.COMPLEX_UNIT_PX, text_weather);
            remoteViews.setInt(R.id.widget_humidity_title, "setTextColor", color);

            remoteViews.setTextViewTextSize(R.id.widget_wind_information, TypedValue.COMPLEX_UNIT_PX, text_weather);
            remoteViews.setInt(R.id.widget_wind_information, "setTextColor", color);

            remoteViews.setTextViewTextSize(R.id.widget_wind_title, TypedValue.COMPLEX_UNIT_PX, text_weather);
            remoteViews.setInt(R.id.widget_wind_title, "setTextColor", color);
        }
    }

    public static void changeHorizontalListSize(RemoteViews remoteViews, Context context, float scale, boolean is1x2, int color) {
        // The strip uses one dimension for every temperature and time label whatever the layout;
        // is1x2 only swaps the view-id arrays and adds the bottom divider.
        float text_5_days = context.getResources().getDimension(R.dimen.widget_horizontal_list_text) * scale;

        remoteViews.setInt(R.id.divider_top, "setBackgroundColor", color);
        if (is1x2) remoteViews.setInt(R.id.divider_bottom, "setBackgroundColor", color);
        int[] tempIds = is1x2 ? ViewsUtil.TEMP_IDS2 : ViewsUtil.TEMP_IDS;
        int[] timeIds = is1x2 ? ViewsUtil.TIME_IDS2 : ViewsUtil.TIME_IDS;
        // Exactly five slots are set, so each id array from ViewsUtil must hold at least five
        // entries, or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < 5; i++) {
            remoteViews.setTextViewTextSize(tempIds[i], TypedValue.COMPLEX_UNIT_PX, text_5_days);
            remoteViews.setInt(tempIds[i], "setTextColor", color);

            remoteViews.setTextViewTextSize(timeIds[i], TypedValue.COMPLEX_UNIT_PX, text_5_days);
            remoteViews.setInt(timeIds[i], "setTextColor", color);
        }
    }
}
