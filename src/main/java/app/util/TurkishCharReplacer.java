/*
 * Replaces twelve Turkish letters with ASCII letters, making one pass over the input per letter.
 */
package app.util;

public class TurkishCharReplacer {

    /**
     * The entry at index i is replaced by the entry at index i of asciiChars, so both arrays must
     * keep the same length and order.
     */
    private static final String[] turkishChars = new String[]{
            "ı",
            "İ",
            "ü",
            "Ü",
            "ö",
            "Ö",
            "ş",
            "Ş",
            "ç",
            "Ç",
            "ğ",
            "Ğ"
    };

    private static final String[] asciiChars = new String[]{
            "i",
            "I",
            "u",
            "U",
            "o",
            "O",
            "s",
            "S",
            "c",
            "C",
            "g",
            "G"
    };

    public static String replaceTurkishChars(String string) {
        String replacedString = string;

        // replaceAll treats its first argument as a regex; these single letters have no special
        // meaning in a regex, so each one matches literally.
        for (int i = 0; i < turkishChars.length; i++)
            replacedString = replacedString.replaceAll(turkishChars[i], asciiChars[i]);

        return replacedString;
    }

}
