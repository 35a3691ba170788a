/*
 * Declares the map key names of a sea temperature record; it has no fields.
 */
package tr.com.beldelin.meteoroloji.platform.model;

public class SeaTemperatures {

    public static final String IL = "il";
    public static final String ILCE = "ilce";
    public static final String ENLEM = "enlem";
    public static final String BOYLAM = "boylam";
    public static final String DENIZ_SICAKLIK = "denizSicaklik";
}
