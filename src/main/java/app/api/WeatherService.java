/*
 * Declares the weather backend's HTTP endpoints as a Retrofit interface, which ApiClient turns
 * into an implementation bound to the configured base URL. Each method returns a Call that has not
 * run yet, so the caller chooses synchronous execute or asynchronous enqueue. Relative paths
 * resolve against the base URL, and @Query arguments are appended to the query string; Retrofit
 * leaves out a query parameter whose argument is null. Most endpoints return the generic
 * ResourceList or Resource wrappers, while a few map straight to typed lists.
 */
package app.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.List;

import tr.com.beldelin.meteoroloji.platform.model.CurrentForecast;
import tr.com.beldelin.meteoroloji.platform.model.MeteoAlert;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;

public interface WeatherService {

    @GET("sondurumlar")
    Call<ResourceList> getCurrentConditions(@Query("merkezid") Integer locationId);

    @GET("sondurumlar/mini")
    Call<ResourceList> getMiniConditions(@Query("merkezid") String locationId);

    /**
     * pattern is sent as-is as the datetime query value, so the caller must supply it in the
     * format the server expects.
     */
    @GET("tahminler/saatlik")
    Call<ResourceList> getHourlyForecast(@Query("merkezid") Integer locationId, @Query("datetime") String pattern);

    @GET("tahminler/gunluk")
    Call<ResourceList> getDailyForecast(@Query("merkezid") Integer locationId);

    @GET("alarmlar")
    Call<ResourceList> getAlerts();

    @GET("alarmlar/detay")
    Call<Resource> getAlertDetail(@Query("alarmno") String id);

    @GET("merkezler/lokasyon")
    Call<Resource> getLocationByCoordinates(@Query("enlem") String latitude, @Query("boylam") String longitude);

    /**
     * A null argument drops that parameter from the URL, so a search can run without a limit or
     * without a centre filter.
     */
    @GET("merkezler")
    Call<ResourceList> searchLocations(@Query("sorgu") String searchText,
                                              @Query("limit") Integer count, @Query("merkezid") Integer centerId);

    @GET("merkezler/iller")
    Call<List<WeatherLocation>> getProvinces();

    @GET("duyurular")
    Call<ResourceList> getAnnouncements();

    @GET("ayarlar/android")
    Call<Resource> getAppSettings();

    @GET("denizrapor")
    Call<ResourceList> getMarineReports(@Query("bolgeNo") Integer regionId);

    @GET("denizrapor/bolgeler")
    Call<ResourceList> getMarineRegions();

    @GET("yildirimtakip")
    Call<ResourceList> getLightningTracking();

    @GET("istasyonlar/il")
    Call<List<WeatherLocation>> getStationsByProvince(@Query("plaka") Integer plateCode);

    @GET
    Call<ResponseBody> getUrl(@Url String url);

    /**
     * The only method with a request body; the caller builds the RequestBody body.
     */
    @POST("cihazlar/android")
    Call<Resource> registerDevice(@Body RequestBody body);

    @GET("sondurumlar/kar")
    Call<ResourceList> getSnowConditions();

    @GET("sondurumlar/ilmerkezleri")
    Call<List<CurrentForecast>> getCityForecasts();

    @GET("meteoalarm/today")
    Call<List<MeteoAlert>> getTodayWeatherAlerts();

    @GET("meteoalarm/tomorrow")
    Call<List<MeteoAlert>> getTomorrowWeatherAlerts();

    @GET("sondurumlar/ilTumSondurum")
    Call<List<CurrentForecast>> getAllProvinceConditions(@Query("ilPlaka") Integer plateCode);

    @GET("sondurumlar/denizler")
    Call<ResourceList> getSeaConditions();
}
