/*
 * Declares the Retrofit service for the weather backend. Each method pairs an HTTP verb and a
 * relative path from RestPaths with query names from RestParameters, and returns a Call that sends
 * nothing until the caller executes or enqueues it. The Retrofit instance's converter turns
 * responses into the model types, except in downloadZamanFile, which keeps the raw body.
 */
package tr.com.beldelin.meteoroloji.platform.rest;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import tr.com.beldelin.meteoroloji.platform.model.CurrentForecast;
import tr.com.beldelin.meteoroloji.platform.model.MeteoAlert;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;

public interface RestInterface {


    @GET(RestPaths.Ayarlar)
    Call<Resource> ayarlar();

    @GET(RestPaths.Alarmlar)
    Call<ResourceList> alarmlar();

    @GET(RestPaths.AlarmDetay)
    Call<Resource> alarmDetayi(@Query(RestParameters.AlarmNo) String alarmNo);

    @GET(RestPaths.MerkezlerIller)
    Call<List<WeatherLocation>> merkezlerIller();

    @GET(RestPaths.IstasyonlarIl)
    Call<List<WeatherLocation>> istasyonlarIl(@Query(RestParameters.Plaka) Integer ilPlaka);

    /**
     * Sends the caller-built body unchanged, so its media type and encoding are fixed where the
     * RequestBody is created.
     */
    @POST(RestPaths.DeviceToken)
    Call<Resource> deviceToken(@Body RequestBody body);

    @GET(RestPaths.IlMerkezleri)
    Call<List<CurrentForecast>> ilSondurum();

    @GET(RestPaths.TumSonDurum)
    Call<List<CurrentForecast>> ilceSondurum(@Query(RestParameters.IlPlaka) Integer ilPlaka);

    @GET(RestPaths.Merkezler)
    Call<ResourceList> merkezler(@Query(RestParameters.Sorgu) String sorgu,
                            @Query(RestParameters.Limit) Integer limit,
                            @Query(RestParameters.MerkezId) Integer merkezId);

    @GET(RestPaths.MerkezlerLokasyon)
    Call<Resource> merkezlerLokasyon(@Query(RestParameters.Enlem) String enlem,
                                @Query(RestParameters.Boylam) String boylam);

    @GET(RestPaths.SonDurumlar)
    Call<ResourceList> sonDurumlar(@Query(RestParameters.MerkezId) Integer merkezId);

    @GET(RestPaths.SonDurumlarMini)
    Call<ResourceList> sonDurumlarMini(@Query(RestParameters.MerkezId) String merkezId);

    @GET(RestPaths.GunlukTahminler)
    Call<ResourceList> gunlukTahminler(@Query(RestParameters.MerkezId) Integer merkezid);

    /**
     * The time argument goes out under the wire name datetime, which RestParameters.Zaman maps it
     * to.
     */
    @GET(RestPaths.SaatlikTahminler)
    Call<ResourceList> saatlikTahminler(@Query(RestParameters.MerkezId) Integer merkezid,
                                   @Query(RestParameters.Zaman) String zaman);

    @GET(RestPaths.DenizBolgeAdlari)
    Call<ResourceList> denizBolgeAdlari();

    @GET(RestPaths.DenizBolgeRapor)
    Call<ResourceList> denizBolgeRapor(@Query(RestParameters.BolgeNo) Integer bolgeno);

    @GET(RestPaths.DenizSicakliklari)
    Call<ResourceList> denizSicaklikları();

    @GET(RestPaths.KarKalinliklari)
    Call<ResourceList> karKalinliklari();

    @GET(RestPaths.AlarmToday)
    Call<List<MeteoAlert>> downloadAlarmToday();

    @GET(RestPaths.AlarmTomorrow)
    Call<List<MeteoAlert>> downlaodAlarmTomorrow();

    @GET()
    Call<ResponseBody> downloadZamanFile(@Url String url);


}
