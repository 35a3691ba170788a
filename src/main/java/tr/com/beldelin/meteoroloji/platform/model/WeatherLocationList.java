/*
 * Serializable list of WeatherLocation entries with a static converter from LocationList.
 */
package tr.com.beldelin.meteoroloji.platform.model;

import java.util.ArrayList;

public class WeatherLocationList extends ArrayList<WeatherLocation> {

    private static final long serialVersionUID = 1L;

    /**
     * Converts in input order, one entry per Location; an empty list gives an empty result, and a
     * null element throws when its fields are read.
     */
    public static WeatherLocationList convertLocationListToWeatherLocationList(LocationList locs) {
        WeatherLocationList wlist = new WeatherLocationList();

        for (Location loc : locs) {
            wlist.add(WeatherLocation.convertLocationToWeatherLocation(loc));
        }

        return wlist;
    }
}
