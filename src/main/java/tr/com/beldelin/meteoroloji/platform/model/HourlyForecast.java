/*
 * Lists the map keys of an hourly forecast entry as constants; there are no fields, so callers
 * read values from the raw map using these names.
 */
package tr.com.beldelin.meteoroloji.platform.model;

public class HourlyForecast {

    public static final String TARIH = "tarih";
    public static final String HADISE = "hadise";
    public static final String TAHMIN = "tahmin";
    public static final String RUZGARHIZI = "ruzgarHizi";
    public static final String RUZGARYONU = "ruzgarYonu";
    public static final String NEM = "nem";
    public static final String SICAKLIK = "sicaklik";
    public static final String HISSEDILEN = "hissedilenSicaklik";
}
