/*
 * Holds two enums and the broadcast action strings for satellite image settings. Each enum
 * round-trips through a string: getStringIndicator or getUrlIndicator gives the text, and
 * fromString or fromUrl maps it back, returning null for unmatched input.
 */
package tr.com.beldelin.meteoroloji.platform.model;

/**
 * User settings for satellite image
 */

public class SatellitePreferences {

    public enum DisplayType {

        DYNAMIC("DYNAMIC"),
        STATIC("STATIC");

        private final String stringIndicator;

        DisplayType(String indic) {
            stringIndicator = indic;
        }

        /**
         * A null argument throws NullPointerException in the string switch instead of returning
         * null; matching is exact and case-sensitive, so "dynamic" returns null.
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

    public enum ImageType {

        INFRARED("IR---"),
        COLORED("IRCOL"),
        VISIBLE("VIS--");

        private final String urlIndicator;

        ImageType(String urlIndic) {
            urlIndicator = urlIndic;
        }

        /**
         * Only the three five-character codes match; for example, fromUrl("IR---") gives INFRARED,
         * while fromUrl("IR") gives null.
         */
        public static ImageType fromUrl(String urlIndic) {
            switch(urlIndic) {
                case "IR---":
                    return INFRARED;
                case "IRCOL":
                    return COLORED;
                case "VIS--":
                    return VISIBLE;
                default :
                    return null;
            }
        }

        public String getUrlIndicator() {
            return urlIndicator;
        }
    }

    // Intent filters/actions to be received by receiver in charge of satellite image
    public final static String INTENT_SATELLITE_VISIBILITY_LEVEL = "tr.com.beldelin.meteoroloji.INTENT_SATELLITE_VISIBILITY_LEVEL";
    public final static String INTENT_SATELLITE_DISPLAY_TYPE = "tr.com.beldelin.meteoroloji.INTENT_SATELLITE_DISPLAY_TYPE";
    public final static String INTENT_SATELLITE_IMAGE_TYPE = "tr.com.beldelin.meteoroloji.INTENT_SATELLITE_IMAGE_TYPE";
    /**
     * This is the platform's own connectivity-change action string, not one under the app's
     * prefix.
     */
    public final static String INTENT_NETWORK_CONNECTIVITY_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";
}
