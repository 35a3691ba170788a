package tr.com.beldelin.meteoroloji.view.util;

import android.content.Context;

import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Converts wind direction degrees to direction names. These names can describe the orientation from
 * which the wind blows or to where it blows.
 */
public class WindDirections {


    /**
     * Converts wind direction degrees to a direction name like North, South, North West. The
     * name describes the orientation to which the wind blows.
     * @param context The context - used to read the strings
     * @param degrees The wind direction, on the scale [0, 360] starting from north in clockwise
     *                direction
     * @return A string describing the direction to which the wind blows
     */
    public static String getWindDirectionName(Context context, int degrees) {
        String directionName;


        // -9999 marks a missing direction. Otherwise there are eight 45-degree sectors with
        // inclusive upper bounds. Because degrees is an int, 22 is north and 23 northeast, 67
        // northeast and 68 east, 337 northwest and 338 north.
        if (degrees == -9999) {
            directionName = "-";
        } else if (degrees <= 22.50) {
            directionName = context.getResources().getString(R.string.direction_north);
        } else if (degrees <= 67.5) {
            directionName = context.getResources().getString(R.string.direction_northeast);
        } else if (degrees <= 112.5) {
            directionName = context.getResources().getString(R.string.direction_east);
        } else if (degrees <= 157.5) {
            directionName = context.getResources().getString(R.string.direction_southeast);
        } else if (degrees <= 202.5) {
            directionName = context.getResources().getString(R.string.direction_south);
        } else if (degrees <= 247.5) {
            directionName = context.getResources().getString(R.string.direction_southwest);
        } else if (degrees <= 292.5) {
            directionName = context.getResources().getString(R.string.direction_west);
        } else if (degrees <= 337.5) {
            directionName = context.getResources().getString(R.string.direction_northwest);
        } else {
            directionName = context.getResources().getString(R.string.direction_north);
        }
        return directionName;
    }

    /**
     * Converts wind direction degrees to a direction name like North, South, North West. The
     * name describes the orientation from which the wind blows.
     * @param context The context - used to read the strings
     * @param degrees The wind direction, on the scale [0, 360] starting from north in clockwise
     *                direction
     * @return A string describing the direction from which the wind blows
     */
    public static String getWindFromDirectionName(Context context, int degrees) {

        String direction;

        // Uses the same sectors and -9999 handling as getWindDirectionName, but returns the from_
        // strings.
        if (degrees == -9999) {
            direction = "-";
        } else if (degrees <= 22.5) {//north
            direction = context.getResources().getString(R.string.from_north);
        } else if (degrees <= 67.5) {//northeast
            direction = context.getResources().getString(R.string.from_northeast);
        } else if (degrees <= 112.5) {//east
            direction = context.getResources().getString(R.string.from_east);
        } else if (degrees <= 157.5) {//southeast
            direction = context.getResources().getString(R.string.from_southeast);
        } else if (degrees <= 202.5) {//south
            direction = context.getResources().getString(R.string.from_south);
        } else if (degrees <= 247.5) {//southwest
            direction = context.getResources().getString(R.string.from_southwest);
        } else if (degrees <= 292.5) {//west
            direction = context.getResources().getString(R.string.from_west);
        } else if (degrees <= 337.5) {//northwest
            direction = context.getResources().getString(R.string.from_northwest);
        } else {
            direction = context.getResources().getString(R.string.from_north);
        }
        return direction;
        }

}
