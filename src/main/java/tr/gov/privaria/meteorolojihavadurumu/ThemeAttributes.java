/*
 * Single-entry array of theme attribute ids, holding componentsTextColor.
 */
package tr.gov.privaria.meteorolojihavadurumu;

public final class ThemeAttributes {
  public static final int[] attributes =
      new int[] {
        R.attr.componentsTextColor,
      };
}
