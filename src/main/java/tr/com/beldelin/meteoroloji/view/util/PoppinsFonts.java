package tr.com.beldelin.meteoroloji.view.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Lazily loads Poppins typefaces from assets and caches them, one static field per key. The fields
 * are unsynchronized, so a race on first use can at most load the same asset twice, and the later
 * assignment is kept.
 */
public class PoppinsFonts {

    public static Typeface blackTypeface;
    public static Typeface boldTypeface;
    public static Typeface boldItalicTypeface;
    public static Typeface boldTypeface2;
    public static Typeface lightTypeface;
    public static Typeface lightItalicTypeface;
    public static Typeface lightTypeface2;
    public static Typeface regularTypeface;
    public static Typeface italicTypeface;
    public static Typeface regularTypeface2;
    public static Typeface semiBoldTypeface;
    public static Typeface semiBoldItalicTypeface;
    public static Typeface semiBoldTypeface2;
    public static Typeface thinTypeface;
    public static Typeface thinItalicTypeface;
    public static Typeface thinTypeface2;
    public static Typeface mediumTypeface;
    public static Typeface mediumItalicTypeface;

    /**
     * Keys are compared with equals, so callers must pass these exact strings, "1" to "18".
     */
    public static String blackKey = "1";
    public static String boldKey = "2";
    public static String boldItalicKey = "3";
    public static String boldKey2 = "4";
    public static String lightKey = "5";
    public static String lightItalicKey = "6";
    public static String lightKey2 = "7";
    public static String regularKey = "8";
    public static String italicKey = "9";
    public static String regularKey2 = "10";
    public static String semiBoldKey = "11";
    public static String semiBoldItalicKey = "12";
    public static String semiBoldKey2 = "13";
    public static String thinKey = "14";
    public static String thinItalicKey = "15";
    public static String thinKey2 = "16";
    public static String mediumKey = "17";
    public static String mediumItalicKey = "18";

    /**
     * Returns the cached typeface for key and loads it on first use. Null, empty and unknown keys
     * all fall back to Poppins-Regular through regularTypeface2. createFromAsset throws if the
     * font file is missing from assets.
     */
    public static Typeface getTypeface(Context context, String key) {

        if(key == null || key.equals("")){
            if (regularTypeface2 == null) {
                regularTypeface2 = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Regular.otf");
            }
            return regularTypeface2;
        }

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

        }else if(key.equals(boldKey2)){
            // boldKey2 loads the same file as boldKey but caches a separate Typeface object. The
            // light, semi-bold and thin pairs work the same way.
            if (boldTypeface2 == null) {
                boldTypeface2 = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Bold.otf");
            }
            return boldTypeface2;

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

        }else if(key.equals(lightKey2)){
            if (lightTypeface2 == null) {
                lightTypeface2 = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Light.otf");
            }
            return lightTypeface2;

        }else if(key.equals(regularKey)){
            // regularKey shares regularTypeface2 with the fallback, while regularKey2 uses
            // regularTypeface; both load Poppins-Regular.
            if (regularTypeface2 == null) {
                regularTypeface2 = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Regular.otf");
            }
            return regularTypeface2;

        }else if(key.equals(italicKey)){
            if (italicTypeface == null) {
                italicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Italic.otf");
            }
            return italicTypeface;

        }else if(key.equals(regularKey2)){
            if (regularTypeface == null) {
                regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Regular.otf");
            }
            return regularTypeface;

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

        }else if(key.equals(semiBoldKey2)){
            if (semiBoldTypeface2 == null) {
                semiBoldTypeface2 = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-SemiBold.otf");
            }
            return semiBoldTypeface2;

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

        }else if(key.equals(thinKey2)){
            if (thinTypeface2 == null) {
                thinTypeface2 = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Thin.otf");
            }
            return thinTypeface2;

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

        if (regularTypeface2 == null) {
            regularTypeface2 = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins/Poppins-Regular.otf");
        }
        return regularTypeface2;
    }
}
