/*
 * Declares the map key names of a snow-thickness station record; it has no fields.
 */
package tr.com.beldelin.meteoroloji.platform.model;

public class SnowThickness {

    public static final String ISTASYON_ADI = "istAd";
    public static final String ENLEM = "enlem";
    public static final String BOYLAM = "boylam";
    public static final String KAR_YUKSEKLIK = "karYukseklik";
}
