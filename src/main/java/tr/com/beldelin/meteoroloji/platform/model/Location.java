/*
 * Serializable location record whose public fields share names with the static key strings above
 * them; WeatherLocation copies all seven fields into its own type.
 */
package tr.com.beldelin.meteoroloji.platform.model;

import java.io.Serializable;

public class Location implements Serializable {

    public static String IL = "il";
    public static String ILCE = "ilce";
    public static String ENLEM = "enlem";
    public static String BOYLAM = "boylam";
    public static String MERKEZID = "merkezId";
    public static String HADISEKODU = "hadiseKodu";
    public static String SICAKLIK = "sicaklik";

    public String il;
    public String ilce;
    public double enlem;
    public double boylam;
    public int merkezId;
    /**
     * sicaklik is kept as text, and WeatherLocation copies it unchanged.
     */
    public String sicaklik;
    public String hadiseKodu;

}
