/*
 * Builds display text for marine forecast regions from a Bolge's names by lowercasing each word,
 * capitalizing its first letter and rejoining the pieces. Region names use English casing plus a
 * fix for three Turkish words, while place names use Turkish casing and split on a hyphen or an en
 * dash.
 */
package tr.com.beldelin.meteoroloji.util;

import java.util.Locale;

import tr.com.beldelin.meteoroloji.platform.model.Bolge;

public class MarineForecastUtil {

    public static String getBolgeYerIsmiText(Bolge bolge) {
        String bolgeYerIsmi = getBolgeIsmiText(bolge);

        // The raw names are compared before formatting and case-sensitively, so any difference
        // adds the place in parentheses.
        if (!bolge.bolgeIsmi.equals(bolge.yerIsmi)) { //bölge ismi yer ismiyle aynı değilse parantez içindeki bilgiyi de göster

            // append yerIsmi
            String yerIsmi = getYerIsmiText(bolge);
            bolgeYerIsmi += " (" + yerIsmi + ")";
        }

        return bolgeYerIsmi;
    }

    public static String getBolgeIsmiText(Bolge bolge) {
        // capitalize every first letters
        String bolgeIsmi = capitalizeFirstLetters(bolge.bolgeIsmi, " ", Locale.ENGLISH);

        // fix characters
        bolgeIsmi = bolgeIsmi.replace("Dogu", "Doğu");
        bolgeIsmi = bolgeIsmi.replace("Bati", "Batı");
        bolgeIsmi = bolgeIsmi.replace("Guney", "Güney");

        return bolgeIsmi;
    }

    public static String getYerIsmiText(Bolge bolge) {
        return capitalizeFirstLetters(bolge.yerIsmi, new String[] {"-", "–"}, new Locale("tr", "TR"));
    }

    public static String capitalizeFirstLetters(String text, String[] separators, Locale language) {
        for (String separator : separators) {
            // Picks the first separator that splits the text; if none does, the first separator
            // leaves one word.
            if (text.split(separator).length > 1) {
                return capitalizeFirstLetters(text, separator, language);
            }
        }

        return capitalizeFirstLetters(text, separators[0], language);
    }

    public static String capitalizeFirstLetters(String text, String separator, Locale language) {
        String[] words = text.split(separator);
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < words.length; i++) {
            words[i] = words[i].toLowerCase(language).trim();
            // Each trimmed piece must be non-empty for charAt(0); spaces around separators drop,
            // so "SAMSUN - ORDU" becomes "Samsun-Ordu".
            result.append((words[i].charAt(0) + "").toUpperCase(language)).append(words[i].substring(1));

            if (i < words.length - 1) {
                result.append(separator);
            }
        }

        return result.toString();
    }
}
