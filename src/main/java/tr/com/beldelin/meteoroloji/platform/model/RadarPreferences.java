package tr.com.beldelin.meteoroloji.platform.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedHashMap;

/**
 * User settings for radar image
 */

public class RadarPreferences {


    public enum DisplayType {

        /**
         * The names equal their indicator strings, and fromString must list the same strings.
         */
        DYNAMIC("DYNAMIC"),
        STATIC("STATIC");

        private final String stringIndicator;

        DisplayType(String indic) {
            stringIndicator = indic;
        }

        /**
         * Unknown text gives null; a null indicator throws NullPointerException from the string
         * switch.
         */
        public static DisplayType fromString(String indicator) {
            switch(indicator) {
                case "DYNAMIC":
                    return DYNAMIC;
                case "STATIC":
                    return STATIC;
                default:
                    return null;
            }
        }

        public String getStringIndicator() {
            return stringIndicator;
        }

    }


    // Intent filters/actions to be received by receiver in charge of radar image
    public final static String INTENT_RADAR_VISIBILITY_LEVEL = "tr.com.beldelin.meteoroloji.INTENT_RADAR_VISIBILITY_LEVEL";
    public final static String INTENT_RADAR_DISPLAY_TYPE = "tr.com.beldelin.meteoroloji.INTENT_RADAR_DISPLAY_TYPE";
    public final static String INTENT_RADAR_IMAGE_TYPE = "tr.com.beldelin.meteoroloji.INTENT_RADAR_IMAGE_TYPE";
    /**
     * Platform connectivity broadcast action, unlike the app-scoped names around it.
     */
    public final static String INTENT_NETWORK_CONNECTIVITY_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";
    public final static String INTENT_LOCATION_SERVICES_CHANGED = "tr.com.beldelin.meteoroloji.SERVICE_CHANGED";

    public final static String INTENT_RADAR_LOCATION = "tr.com.beldelin.meteoroloji.INTENT_RADAR_LOCATION";


    /**
     * Finds the closest range copy of radar image to user location
     * @param codes Map of radar locations to search in
     * @param location Location to retrieve closest range to. Defaults to code 0600 if null
     * @return RadarLocation object to retrieve radar image from closest range to given location
     */
    public static RadarLocation getClosestRadarRange(LinkedHashMap<String, RadarLocation> codes, WeatherLocation location) {

        // A null location falls back to key "0600", which also yields null if that key is absent.
        if (location == null) {
            // Default to 0600 if location provides null
            return codes.get("0600");
        } else {
            return closestLocationCode(codes, location.enlem, location.boylam);
        }
    }

    /**
     * Linear scan over every center; starting from "0600" means an empty map returns that entry,
     * or null.
     */
    private static RadarLocation closestLocationCode(LinkedHashMap<String, RadarLocation> codes, double latitude, double longitude) {
        // distanceBetween writes the distance in metres to res[0] and needs at least one slot.
        float[] res = new float[5];
        RadarLocation loc = codes.get("0600");
        float dist = Float.MAX_VALUE;

        for (RadarLocation l : codes.values()) {
            LatLng center = l.center;
            android.location.Location.distanceBetween(center.latitude, center.longitude, latitude, longitude, res);

            // Strict less-than keeps the earlier entry on a tie, so map order decides ties.
            if (res[0] < dist) {
                dist = res[0];
                loc = l;
            }
        }

        return loc;
    }

}
