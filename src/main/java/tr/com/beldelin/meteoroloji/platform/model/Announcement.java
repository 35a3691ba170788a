/*
 * Declares the key-name string constants for an announcement record, including the
 * underscore-prefixed ID key; it has no fields or methods.
 */
package tr.com.beldelin.meteoroloji.platform.model;

public class Announcement {

    public static final String ID = "_id";
    public static final String BASLANGIC_TARIH = "baslangic_tarih";
    public static final String BASLIK = "baslik";
    public static final String BITIS_TARIH = "bitis_tarih";
    public static final String FOTO = "foto";
    public static final String ICERIK = "icerik";
    public static final String LINK = "link";
}
