/*
 * Loads variants of the Titillium typeface from the app's font assets on first request and caches
 * each one in a static field for reuse. getTypeface matches a string code against the sixteen
 * public constants. For a match it creates the typeface only if its field is still null, and then
 * returns the cached field. Null, empty or unknown codes fall back to the regular variant, which
 * uses the same cached field as the REGULAR code.
 */
package tr.com.beldelin.meteoroloji.view.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Utility class to retrieve Titillium Fonts.
 */

public class TitilliumFontUtil {

    /**
     * Codes are matched by equals on the current values of these public, non-final fields, so
     * callers may pass either the constant or an equal string such as "8".
     */
    public static String BLACK = "1";
    public static String BOLD = "2";
    public static String BOLD_ITALIC = "3";
    public static String BOLD_UPRIGHT = "4";
    public static String LIGHT = "5";
    public static String LIGHT_ITALIC = "6";
    public static String LIGHT_UPRIGHT = "7";
    public static String REGULAR = "8";
    public static String REGULAR_ITALIC = "9";
    public static String REGULAR_UPRIGHT = "10";
    public static String SEMIBOLD = "11";
    public static String SEMIBOLD_ITALIC = "12";
    public static String SEMIBOLD_UPRIGHT = "13";
    public static String THIN = "14";
    public static String THIN_ITALIC = "15";
    public static String THIN_UPRIGHT = "16";

    /**
     * Cache fields, null until getTypeface first asks for that variant; reading them directly
     * before then gives null.
     */
    public static Typeface titilliumBlack;
    public static Typeface titilliumBold;
    public static Typeface titilliumBoldItalic;
    public static Typeface titilliumBoldUpright;
    public static Typeface titilliumLight;
    public static Typeface titilliumLightItalic;
    public static Typeface titilliumLightUpright;
    /**
     * Shared by the REGULAR code and by the fallback at the end of getTypeface, so both return the
     * same object.
     */
    public static Typeface titilliumReqular;
    public static Typeface titilliumRegularItalic;
    public static Typeface titilliumReqularUpright;
    public static Typeface titilliumSemibold;
    public static Typeface titilliumSemiboldItalic;
    public static Typeface titilliumSemiboldUpright;
    public static Typeface titilliumThin;
    public static Typeface titilliumThinItalic;
    public static Typeface titilliumThinUpright;

    /**
     * Get Titillium font according to its style and weight specified through
     * the given font variable string.
     * @param context the instance used to get the assets to be read
     * @param fontVariable  enum ranging from 1 to 16 to represent all the font variations
     * of the Titillium typeface.
     * @return the TitilliumFont with the specified style.
     */
    public static Typeface getTypeface(Context context, String fontVariable) {
        // This unbraced if governs the whole else-if chain, so null or empty codes skip straight
        // to the regular fallback below.
        if(fontVariable != null && !fontVariable.equals(""))
            if (fontVariable.equals(BLACK)) {
                // Each branch follows the same pattern: create from the asset once, store it, and
                // return the stored typeface on every later call.
                if (titilliumBlack == null) {
                    titilliumBlack = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_Black.otf");
                }
                return titilliumBlack;
            } else if (fontVariable.equals(BOLD)) {
                if (titilliumBold == null) {
                    titilliumBold = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_Bold.otf");
                }
                return titilliumBold;
            } else if (fontVariable.equals(BOLD_ITALIC)) {
                if (titilliumBoldItalic == null) {
                    titilliumBoldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_BoldItalic.otf");
                }
                return titilliumBoldItalic;
            } else if (fontVariable.equals(BOLD_UPRIGHT)) {
                if (titilliumBoldUpright == null) {
                    titilliumBoldUpright = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_BoldUpright.otf");
                }
                return titilliumBoldUpright;
            } else if (fontVariable.equals(LIGHT)) {
                if (titilliumLight == null) {
                    titilliumLight = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_Light.otf");
                }
                return titilliumLight;
            } else if (fontVariable.equals(LIGHT_ITALIC)) {
                if (titilliumLightItalic == null) {
                    titilliumLightItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_LightItalic.otf");
                }
                return titilliumLightItalic;
            } else if (fontVariable.equals(LIGHT_UPRIGHT)) {
                if (titilliumLightUpright == null) {
                    titilliumLightUpright = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_LightUpright.otf");
                }
                return titilliumLightUpright;
            } else if (fontVariable.equals(REGULAR)) {
                // The regular variant is read from the same asset file as the fallback.
                if (titilliumReqular == null) {
                    titilliumReqular = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_Regular.otf");
                }
                return titilliumReqular;
            } else if (fontVariable.equals(REGULAR_ITALIC)) {
                if (titilliumRegularItalic == null) {
                    titilliumRegularItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_RegularItalic.otf");
                }
                return titilliumRegularItalic;
            } else if (fontVariable.equals(REGULAR_UPRIGHT)) {
                if (titilliumReqularUpright == null) {
                    titilliumReqularUpright = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_RegularUpright.otf");
                }
                return titilliumReqularUpright;
            } else if (fontVariable.equals(SEMIBOLD)) {
                if (titilliumSemibold == null) {
                    titilliumSemibold = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_Semibold.otf");
                }
                return titilliumSemibold;
            } else if (fontVariable.equals(SEMIBOLD_ITALIC)) {
                if (titilliumSemiboldItalic == null) {
                    titilliumSemiboldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_SemiboldItalic.otf");
                }
                return titilliumSemiboldItalic;
            } else if (fontVariable.equals(SEMIBOLD_UPRIGHT)) {
                if (titilliumSemiboldUpright == null) {
                    titilliumSemiboldUpright = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_SemiboldUpright.otf");
                }
                return titilliumSemiboldUpright;
            } else if (fontVariable.equals(THIN)) {
                if (titilliumThin == null) {
                    titilliumThin = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_Thin.otf");
                }
                return titilliumThin;
            } else if (fontVariable.equals(THIN_ITALIC)) {
                if (titilliumThinItalic == null) {
                    titilliumThinItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_ThinItalic.otf");
                }
                return titilliumThinItalic;
            } else if (fontVariable.equals(THIN_UPRIGHT)) {
                if (titilliumThinUpright == null) {
                    titilliumThinUpright = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_ThinUpright.otf");
                }
               return titilliumThinUpright;
            }
        // Reached for null, empty or unmatched codes such as "0" or "17"; the result is the same
        // regular typeface as code "8".
        if (titilliumReqular == null) {
            titilliumReqular = Typeface.createFromAsset(context.getAssets(), "fonts/Titillium_Regular.otf");
        }
        return titilliumReqular;
    }
}
