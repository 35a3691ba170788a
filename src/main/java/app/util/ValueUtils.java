/*
 * Normalizes raw values in which -9999 marks a missing reading. Integer and Double inputs become
 * Double, while null, any other type, or -9999 gives null; strings become null when empty or
 * "-9999".
 */
package app.util;

public class ValueUtils {

    public static Double parseDoubleOrNull(Object data) {
        Double value = -9999.0;
        if (data instanceof Integer) {
            value = ((Integer) data).doubleValue();
        } else if (data instanceof Double) {
            value = ((Double) data).doubleValue();
        }

        if (value == -9999.0)
            value = null;
        return value;
    }

    public static String toStringOrNull(Object data) {
        if (data == null) return null;

        String s = data.toString();
        if (s.equals("") || (s.equals("-9999"))) {
            s = null;
        }
        return s;
    }
}
