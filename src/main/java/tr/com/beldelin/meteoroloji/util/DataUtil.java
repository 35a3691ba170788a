/*
 * Normalizes loosely typed values in which -9999 marks missing data: numbers count only as Integer
 * or Double, and null, any other type or the marker itself yields null.
 */
package tr.com.beldelin.meteoroloji.util;

public class DataUtil {

    public static Double getNumericValue(Object o) {
        double d = -9999;

        if (o instanceof Integer) {
            d = (Integer) o;
        } else if (o instanceof Double) {
            d = (Double) o;
        }

        if (d != -9999) {
            return d;
        } else {
            return null;
        }
    }

    public static String getStringValue(Object o) {
        if (o == null) {
            return null;
        }

        String s = o.toString();
        if (s.equals("") || s.equals(-9999 +"")) {
            return null;
        } else {
            return s;
        }
    }
}
