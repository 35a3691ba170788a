/*
 * Defines only string constants that name the keys of a record, such as BITIS and DURUM; it has no
 * fields, so values are read from maps by these names.
 */
package tr.com.beldelin.meteoroloji.platform.model;

public class AlarmDetail {

    public static final String BASLANGIC = "baslangic";
    public static final String BASLIK = "baslik";
    public static final String BITIS = "bitis";
    public static final String DURUM = "durum";
    public static final String HADISEYER = "hadiseYer";
    public static final String HADISEZAMAN = "hadiseZaman";
    public static final String IHBARNO = "ihbarNo";
    public static final String SERINO = "seriNo";
}
