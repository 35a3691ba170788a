package app.api;

import h.b0;
import h.d0;

import j.b;
import j.w.f_2;
import j.w.o;
import j.w.t;
import j.w.x;

import java.util.List;

import tr.com.beldelin.meteoroloji.platform.model.CurrentForecast;
import tr.com.beldelin.meteoroloji.platform.model.MeteoAlert;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;

public interface WeatherService {

    /**
     * All merkezid endpoints take an Integer id, except getMiniConditions, which takes a String.
     */
    @f_2("sondurumlar")
    b<ResourceList> getCurrentConditions(@t("merkezid") Integer locationId);

    @f_2("sondurumlar/mini")
    b<ResourceList> getMiniConditions(@t("merkezid") String locationId);

    /**
     * pattern is sent as-is under "datetime"; the caller builds the string.
     */
    @f_2("tahminler/saatlik")
    b<ResourceList> getHourlyForecast(@t("merkezid") Integer locationId, @t("datetime") String pattern);

    @f_2("tahminler/gunluk")
    b<ResourceList> getDailyForecast(@t("merkezid") Integer locationId);

    @f_2("alarmlar")
    b<ResourceList> getAlerts();

    /**
     * Single-item endpoints return Resource; list endpoints return ResourceList or a bare List.
     */
    @f_2("alarmlar/detay")
    b<Resource> getAlertDetail(@t("alarmno") String id);

    @f_2("merkezler/lokasyon")
    b<Resource> getLocationByCoordinates(@t("enlem") String latitude, @t("boylam") String longitude);

    /**
     * centerId may be passed together with the search text under "merkezid".
     */
    @f_2("merkezler")
    b<ResourceList> searchLocations(@t("sorgu") String searchText,
                                              @t("limit") Integer count, @t("merkezid") Integer centerId);

    @f_2("merkezler/iller")
    b<List<WeatherLocation>> getProvinces();

    @f_2("duyurular")
    b<ResourceList> getAnnouncements();

    @f_2("ayarlar/android")
    b<Resource> getAppSettings();

    @f_2("denizrapor")
    b<ResourceList> getMarineReports(@t("bolgeNo") Integer regionId);

    @f_2("denizrapor/bolgeler")
    b<ResourceList> getMarineRegions();

    @f_2("yildirimtakip")
    b<ResourceList> getLightningTracking();

    @f_2("istasyonlar/il")
    b<List<WeatherLocation>> getStationsByProvince(@t("plaka") Integer plateCode);

    /**
     * The only method without a fixed path; the caller supplies the whole url.
     */
    @f_2
    b<d0> getUrl(@x String url);

    /**
     * The only method with a request body; the caller builds the b0 body.
     */
    @o("cihazlar/android")
    b<Resource> registerDevice(@j.w.a b0 body);

    @f_2("sondurumlar/kar")
    b<ResourceList> getSnowConditions();

    @f_2("sondurumlar/ilmerkezleri")
    b<List<CurrentForecast>> getCityForecasts();

    @f_2("meteoalarm/today")
    b<List<MeteoAlert>> getTodayWeatherAlerts();

    @f_2("meteoalarm/tomorrow")
    b<List<MeteoAlert>> getTomorrowWeatherAlerts();

    /**
     * Province endpoints are keyed by plate code ("ilPlaka", "plaka"), not by merkezid.
     */
    @f_2("sondurumlar/ilTumSondurum")
    b<List<CurrentForecast>> getAllProvinceConditions(@t("ilPlaka") Integer plateCode);

    @f_2("sondurumlar/denizler")
    b<ResourceList> getSeaConditions();
}
