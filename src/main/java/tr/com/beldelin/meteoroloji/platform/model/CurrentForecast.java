/*
 * Maps one current-observation JSON object onto typed fields through Jackson, where each
 * @JsonProperty name equals one of the string constants declared at the top, so raw-map readers
 * and bound objects use the same keys. Every field is a wrapper type, so a key absent from the
 * input leaves its field null instead of zero. The four location fields are not tied to any
 * constant and stay null until set separately.
 */
package tr.com.beldelin.meteoroloji.platform.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * Unknown keys are skipped instead of raising an error, so karYukseklik data, which has a constant
 * but no field here, is dropped during binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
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

    @JsonProperty("istNo")
    public Integer stationId;

    @JsonProperty("veriZamani")
    public Date time;

    @JsonProperty("denizeIndirgenmisBasinc")
    public Double sea_pressure;

    @JsonProperty("aktuelBasinc")
    public Double pressure;

    @JsonProperty("sicaklik")
    public Double temperature;

    @JsonProperty("hadiseKodu")
    public String condition;

    @JsonProperty("ruzgarYon")
    public Integer windDirection;

    @JsonProperty("ruzgarHiz")
    public Double windSpeed;

    @JsonProperty("nem")
    public Integer humidity;

    @JsonProperty("yagis00Now")
    public Double rain;

    public Integer locationId=null;
    public String locationName=null;
    public Double latitude=null;
    public Double longitude=null;


}
