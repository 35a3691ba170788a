/*
 * Builds ARGB ints by setting or clearing the top alpha byte; getBackgroundColor maps progress
 * 0–100 to alpha 0–255, so 50 gives 0x7F.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.util;

public class ColorUtil {
    public static int getBackgroundColor(int progress, int colorCode) {
        int alpha = (int) (progress / 100f * 255);
        return alpha << 24 | noAlpha(colorCode);
    }

    public static int fillAlpha(int colorCode) {
        return colorCode | 0xFF000000;
    }

    public static int noAlpha(int colorCode) {
        return colorCode & 0x00FFFFFF;
    }
}
