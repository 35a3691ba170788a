package tr.com.beldelin.meteoroloji.platform.model;

import e.c.a.a.p;
import e.c.a.a.u;

import java.io.Serializable;
import java.util.Date;

@p(ignoreUnknown = true)
public class CurrentForecast implements Serializable{

    public static final String ISTASYON = "istNo";
    public static final String VERIZAMANI = "veriZamani";
    public static final String BASINC = "denizeIndirgenmisBasinc";
    public static final String AKTUEL_BASINC = "aktuelBasinc";
    public static final String SICAKLIK = "sicaklik";
    public static final String HADISEKODU = "hadiseKodu";
    public static final String RUZGARYON = "ruzgarYon";
    public static final String RUZGARHIZ = "ruzgarHiz";
    public static final String KAR_YUKSEKLIK = "karYukseklik";
    public static final String NEM = "nem";
    public static final String YAGIS = "yagis00Now";

    /**
     * Boxed types let a value absent from the input stay null instead of reading as zero.
     */
    @u("istNo")
    public Integer stationId;

    @u("veriZamani")
    public Date time;

    @u("denizeIndirgenmisBasinc")
    public Double sea_pressure;

    @u("aktuelBasinc")
    public Double pressure;

    @u("sicaklik")
    public Double temperature;

    @u("hadiseKodu")
    public String condition;

    @u("ruzgarYon")
    public Integer windDirection;

    @u("ruzgarHiz")
    public Double windSpeed;

    @u("nem")
    public Integer humidity;

    @u("yagis00Now")
    public Double rain;

    public Integer locationId=null;
    public String locationName=null;
    public Double latitude=null;
    public Double longitude=null;


}
