/*
 * Location used for weather lookups, bound from JSON through Jackson with unknown keys ignored,
 * and serializable with a fixed version id. It is built in one of two ways: from a raw Resource
 * map, reading six keys, or by copying a Location, which WeatherLocationList does for whole lists.
 * A null Resource gives an empty object rather than null.
 */
package tr.com.beldelin.meteoroloji.platform.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeatherLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String IL = "il";
    public static final String ILCE = "ilce";
    public static final String ENLEM = "enlem";
    public static final String BOYLAM = "boylam";
    public static final String MERKEZID = "merkezId";
    public static final String IST_AD="istAd";
    public static final String SICAKLIK = "sicaklik";
    public static final String HADISEKODU ="hadiseKodu";
    public static final String ACIKLAMA ="aciklama";
    public static final String IL_PLAKA = "ilPlaka";
    public static final String SONDURUM_IST_NO = "sondurumIstNo";
    public static final String IST_NO = "istNo";


    public String il;
    public String ilce;
    public String aciklama;
    public Integer ilPlaka;
    public Integer sondurumIstNo;
    public Integer istNo;

    public double enlem;
    public double boylam;

    /**
     * Stays -1 when createLocationFromResource receives no resource.
     */
    public int merkezId = -1;
    public String istAd;
    public String sicaklik;
    public String hadiseKodu;

    public static WeatherLocation createLocationFromResource(Resource locRes) {
        WeatherLocation loc = new WeatherLocation();
        if (locRes != null) {
            loc.il = (String) locRes.get(WeatherLocation.IL);
            loc.ilce = (String) locRes.get(WeatherLocation.ILCE);
            // The cast and unboxing mean a missing enlem, boylam or merkezId key throws
            // NullPointerException, and an Integer-typed enlem throws ClassCastException.
            loc.enlem = (Double) locRes.get(WeatherLocation.ENLEM);
            loc.boylam = (Double) locRes.get(WeatherLocation.BOYLAM);
            loc.merkezId = (Integer) locRes.get(WeatherLocation.MERKEZID);
            loc.aciklama = (String) locRes.get(WeatherLocation.ACIKLAMA);
        }

        return loc;
    }

    /**
     * Package-private; it copies seven fields and leaves aciklama, istAd, ilPlaka and both station
     * numbers at their defaults.
     */
    static WeatherLocation convertLocationToWeatherLocation(Location loc) {
        WeatherLocation wloc = new WeatherLocation();

        wloc.il = loc.il;
        wloc.ilce = loc.ilce;
        wloc.enlem = loc.enlem;
        wloc.boylam = loc.boylam;
        wloc.merkezId = loc.merkezId;
        wloc.sicaklik = loc.sicaklik;
        wloc.hadiseKodu = loc.hadiseKodu;

        return wloc;
    }

}
