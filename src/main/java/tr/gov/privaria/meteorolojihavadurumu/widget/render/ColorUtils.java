/*
 * Bit helpers for ARGB ints, where the top byte is alpha and the low 24 bits are RGB.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.render;

public class ColorUtils {
  public static int withFullOpacity(int color) {
    return color | 0xFF000000;
  }

  public static int withOpacityPercent(int opacityPercent, int color) {
    // E.g. 50 gives (int) 127.5 = 127, i.e. alpha 0x7F.
    int opacity = (int) (opacityPercent / 100f * 255f);
    return (opacity << 24) | stripOpacity(color);
  }

  public static int stripOpacity(int source) {
    return (0x00FFFFFF & source);
  }
}
