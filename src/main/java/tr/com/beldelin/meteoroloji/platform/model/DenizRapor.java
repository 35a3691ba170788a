/*
 * Holds a sea report record in which each public field has a constant carrying its exact name as a
 * key string, so map keys and fields stay aligned.
 */
package tr.com.beldelin.meteoroloji.platform.model;

public class DenizRapor {

    public static final String YERISMI = "yerIsmi";
    public static final String BOLGEISMI = "bolgeIsmi";
    public static final String BOLGENO = "bolgeNo";
    public static final String HAVADURUMU = "havaDurumu";
    public static final String FIRTINA = "firtina";
    public static final String GORUS = "gorus";
    public static final String RUZGAR = "ruzgar";
    public static final String DENIZ = "deniz";
    public static final String PERIYOD = "periyod";
    public static final String PERIYODBASLANGIC = "periyodBaslangic";
    public static final String PERIYODBITIS = "periyodBitis";

    public int bolgeNo;
    public String bolgeIsmi;
    public String yerIsmi;
    public String havaDurumu;
    public String firtina;
    public String gorus;
    public String ruzgar;
    public String deniz;

    /**
     * Apart from bolgeNo, periyod is the only numeric field; the period start and end are kept as
     * unparsed text.
     */
    public int periyod;
    public String periyodBaslangic;
    public String periyodBitis;

}
