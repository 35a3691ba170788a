/*
 * Declares the map key names of a lightning record; YUKSEKLIK maps to lightYukseklik rather than
 * to a bare key.
 */
package tr.com.beldelin.meteoroloji.platform.model;

public class Lightning {

    public static final String VERI_ZAMANI = "veriZamani";
    public static final String ENLEM = "enlem";
    public static final String BOYLAM = "boylam";
    public static final String TIP = "tip";
    public static final String AKIM = "akim";
    public static final String YUKSEKLIK = "lightYukseklik";
}
