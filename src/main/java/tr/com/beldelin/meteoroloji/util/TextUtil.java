package tr.com.beldelin.meteoroloji.util;

public class TextUtil {
    /**
     * Both arrays must keep the same length and order, because each index pairs a Turkish letter
     * with its replacement.
     */
    private static final String[] turkishChars = new String[] {"ı", "İ", "ü", "Ü", "ö", "Ö", "ş", "Ş", "ç", "Ç", "ğ", "Ğ"};
    private static final String[] englishChars = new String[] {"i", "I", "u", "U", "o", "O", "s", "S", "c", "C", "g", "G"};

    /**
     * Replaces Turkish characters with English ones. Each Turkish specific
     * character is replaced with its corresponding English one.
     */
    public static String replaceTurkishChars(String text) {
        // replaceAll takes a regex, but these single letters carry no regex meaning, so they match
        // literally. Null text throws NullPointerException.
        for (int i = 0; i < turkishChars.length; i++) {
            text = text.replaceAll(turkishChars[i], englishChars[i]);
        }

        return text;
    }
}
