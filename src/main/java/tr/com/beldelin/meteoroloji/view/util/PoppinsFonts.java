/*
 * Maps a string key to a Poppins weight and style. Each font is loaded from the app's assets on
 * its first request and kept in a static field, so later requests reuse the same Typeface. Callers
 * pass one of the key fields to getTypeface, which checks the key against the keys in order and
 * falls back to the regular face for anything it does not recognise. The cache is shared by every
 * caller in the process, and this code never clears it.
 */
package tr.com.beldelin.meteoroloji.view.util;

import android.content.Context;
import android.graphics.Typeface;

public class PoppinsFonts {

    /**
     * Cache slots, one per face. Each starts null and is filled by the first getTypeface call for
     * its key; after that the same object is returned. They are public and static, so other code
     * can read them directly, but a slot whose key was never requested is still null.
     */
    public static Typeface blackTypeface;
    public static Typeface boldTypeface;
    public static Typeface boldItalicTypeface;
    public static Typeface boldUprightTypeface;
    public static Typeface lightTypeface;
    public static Typeface lightItalicTypeface;
    public static Typeface lightUprightTypeface;
    public static Typeface regularUprightTypeface;
    public static Typeface italicTypeface;
    public static Typeface regularTypeface;
    public static Typeface semiBoldTypeface;
    public static Typeface semiBoldItalicTypeface;
    public static Typeface semiBoldUprightTypeface;
    public static Typeface thinTypeface;
    public static Typeface thinItalicTypeface;
    public static Typeface thinUprightTypeface;
    public static Typeface mediumTypeface;
    public static Typeface mediumItalicTypeface;

    /**
     * Keys are matched with equals, so any string with the same characters selects the face, not
     * only these instances. The fields are public and not final, so assigning a new value to one
     * changes which argument getTypeface accepts for that face. regularKey is "8" and
     * regularUprightKey is "10", so the numbers do not follow the field order.
     */
    public static String blackKey = "1";
    public static String boldKey = "2";
    public static String boldItalicKey = "3";
    public static String boldUprightKey = "4";
    public static String lightKey = "5";
    public static String lightItalicKey = "6";
    public static String lightUprightKey = "7";
    public static String regularKey = "8";
    public static String italicKey = "9";
    public static String regularUprightKey = "10";
    public static String semiBoldKey = "11";
    public static String semiBoldItalicKey = "12";
    public static String semiBoldUprightKey = "13";
    public static String thinKey = "14";
    public static String thinItalicKey = "15";
    public static String thinUprightKey = "16";
    public static String mediumKey = "17";
    public static String mediumItalicKey = "18";

    /**
     * Returns the cached typeface for key and loads it on first use. Null, empty and unknown keys
     * all fall back to Poppins-Regular through regularTypeface. createFromAsset throws if the
     * font file is missing from assets.
     */
    public static Typeface getTypeface(Context context, String key) {

        // This check comes before the key comparisons so that key.equals is never called on a null
        // key. A null or empty key returns the same regularTypeface object as regularKey and as an
        // unknown key.
        if(key == null || key.equals("")){
            if (regularTypeface == null) {
                regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Regular.otf");
            }
            return regularTypeface;
        }

        // Branches are tested from top to bottom, and the first key whose value equals the
        // argument wins. If two key fields were ever given the same value, only the earlier branch
        // could be reached.
        if(key.equals(blackKey)){
            if (blackTypeface == null) {
                blackTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Black.otf");
            }
            return blackTypeface;

        }else if(key.equals(boldKey)){
            if (boldTypeface == null) {
                boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Bold.otf");
            }
            return boldTypeface;

        }else if(key.equals(boldItalicKey)){
            if (boldItalicTypeface == null) {
                boldItalicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-BoldItalic.otf");
            }
            return boldItalicTypeface;

        }else if(key.equals(boldUprightKey)){
            // boldUprightKey loads the same file as boldKey but caches a separate Typeface object. The
            // light, semi-bold and thin pairs work the same way.
            if (boldUprightTypeface == null) {
                boldUprightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Bold.otf");
            }
            return boldUprightTypeface;

        }else if(key.equals(lightKey)){
            if (lightTypeface == null) {
                lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Light.otf");
            }
            return lightTypeface;

        }else if(key.equals(lightItalicKey)){
            if (lightItalicTypeface == null) {
                lightItalicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-LightItalic.otf");
            }
            return lightItalicTypeface;

        }else if(key.equals(lightUprightKey)){
            if (lightUprightTypeface == null) {
                lightUprightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Light.otf");
            }
            return lightUprightTypeface;

        }else if(key.equals(regularKey)){
            // regularKey shares regularTypeface with the fallback, while regularUprightKey uses
            // regularUprightTypeface; both load Poppins-Regular.
            if (regularTypeface == null) {
                regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Regular.otf");
            }
            return regularTypeface;

        }else if(key.equals(italicKey)){
            if (italicTypeface == null) {
                italicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Italic.otf");
            }
            return italicTypeface;

        }else if(key.equals(regularUprightKey)){
            if (regularUprightTypeface == null) {
                regularUprightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Regular.otf");
            }
            return regularUprightTypeface;

        }else if(key.equals(semiBoldKey)){
            if (semiBoldTypeface == null) {
                semiBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-SemiBold.otf");
            }
            return semiBoldTypeface;

        }else if(key.equals(semiBoldItalicKey)){
            if (semiBoldItalicTypeface == null) {
                semiBoldItalicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-SemiBoldItalic.otf");
            }
            return semiBoldItalicTypeface;

        }else if(key.equals(semiBoldUprightKey)){
            if (semiBoldUprightTypeface == null) {
                semiBoldUprightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-SemiBold.otf");
            }
            return semiBoldUprightTypeface;

        }else if(key.equals(thinKey)){
            if (thinTypeface == null) {
                thinTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Thin.otf");
            }
            return thinTypeface;

        }else if(key.equals(thinItalicKey)){
            if (thinItalicTypeface == null) {
                thinItalicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-ThinItalic.otf");
            }
            return thinItalicTypeface;

        }else if(key.equals(thinUprightKey)){
            if (thinUprightTypeface == null) {
                thinUprightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Thin.otf");
            }
            return thinUprightTypeface;

        }else if(key.equals(mediumKey)){
            if (mediumTypeface == null) {
                mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Medium.otf");
            }
            return mediumTypeface;

        }else if(key.equals(mediumItalicKey)){
            if (mediumItalicTypeface == null) {
                mediumItalicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-MediumItalic.otf");
            }
            return mediumItalicTypeface;
        }

        // Reached only when key is non-empty and matches none of the eighteen keys, for example
        // "19" or "bold". Such keys get the regular face rather than an exception or null.
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Regular.otf");
        }
        return regularTypeface;
    }
}
