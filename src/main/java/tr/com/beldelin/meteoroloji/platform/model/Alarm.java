/*
 * Holds one record two ways: as string constants naming its keys, and as public fields with the
 * same names, where ihbarTipi is the only numeric one.
 */
package tr.com.beldelin.meteoroloji.platform.model;

public class Alarm {

    public static final String BASLANGIC = "baslangic";
    public static final String BASLIK = "baslik";
    public static final String HADISECINSI = "hadiseCinsi";
    public static final String IHBARTIPI = "ihbarTipi";
    public static final String SERINO = "seriNo";


    public String baslangic;
    public String baslik;
    public String hadiseCinsi;
    public int ihbarTipi;
    public String seriNo;

}
