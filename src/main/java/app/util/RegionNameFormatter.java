/*
 * Builds display names for Bolge regions by capitalizing words. getRegionName splits the region
 * name on spaces, capitalizes each word with English rules, then replaces three plain-ASCII
 * spellings with their Turkish-letter forms. getRegionDisplayName appends the place name in
 * parentheses when it differs, and getLocationName formats that name with Turkish casing on dash
 * separators.
 */
package app.util;

import java.util.Locale;

import tr.com.beldelin.meteoroloji.platform.model.Bolge;

public class RegionNameFormatter {

    public static String capitalizeWords(String string, String separator, Locale locale) {
        // Each piece is lowercased and trimmed before its first character is uppercased, so
        // "ANKARA" becomes "Ankara"; an empty piece, as from two adjacent separators, makes
        // charAt(0) throw.
        String[] s = string.split(separator);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length; i++) {
            s[i] = s[i].toLowerCase(locale).trim();
            sb.append((s[i].charAt(0) + "").toUpperCase(locale))
                    .append(s[i].substring(1));
            if (i < s.length - 1) sb.append(separator);
        }
        return sb.toString();
    }

    public static String capitalizeWithDelimiters(String string, String[] delimiterList, Locale loc) {
        for (String delimiter : delimiterList) {
            String[] s = string.split(delimiter);
            // The first delimiter that actually splits the text is used; if none does, the first
            // delimiter is passed anyway, which capitalizes the whole string as a single word.
            if( s.length > 1) {
                return capitalizeWords(string, delimiter, loc);
            }
        }

        String result = capitalizeWords(string, delimiterList[0], loc);
        return result;
    }

    public static String getRegionName(Bolge bolge) {
        String name1 = capitalizeWords(bolge.bolgeIsmi, " ", Locale.ENGLISH)
                .replace("Dogu", "Do\u011fu")
                .replace("Bati", "Bat\u0131")
                .replace("Guney", "G\u00fcney");

        return name1;
    }
    public static String getRegionDisplayName(Bolge bolge) {
        String region = getRegionName(bolge);
        if (!bolge.bolgeIsmi.equals(bolge.yerIsmi)) {

            String name2 = getLocationName(bolge);
            region = region + " (" + name2 + ")";
        }

        return region;
    }

    public static String getLocationName(Bolge bolge) {
        String name2 = capitalizeWithDelimiters(bolge.yerIsmi, new String[]{"-", "\u2013"}, new Locale("tr", "TR"));
        return name2;
    }
}
