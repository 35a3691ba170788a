/*
 * Keeps the app's user settings in two stores. Scalar values go to a private SharedPreferences
 * file: units, URL formats, notification, radar and satellite options, permission and rating
 * flags, and a start counter. The saved location list and the menu map are written as
 * Java-serialized objects to files in a private app directory. When a key was never set, getters
 * fall back to hard-coded values or to values from WeatherConfig, so a stored URL or coordinate
 * string overrides the configured one. Coordinate objects are kept as JSON strings through
 * JsonUtils and parsed back on each read; nothing is cached in fields.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.util.JsonUtils;

import tr.com.beldelin.meteoroloji.platform.model.LocationList;
import tr.com.beldelin.meteoroloji.platform.model.RadarLocation;
import tr.com.beldelin.meteoroloji.platform.model.RadarPreferences;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.SatellitePreferences;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;

public final class AppPreferences {

	/**
	 * Source of fallback URL formats, coordinate strings and API settings, used whenever
	 * SharedPreferences holds no value of its own for a key.
	 */
	private WeatherConfig defaults;
	private SharedPreferences preferences;
	private Context context;

	public AppPreferences(Context context) {
		this.context = context;
		// Scalar settings live here, while saveObject and loadObject use a directory that shares
		// this name, so the two are separate stores.
		this.preferences = context.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
		this.defaults = new WeatherConfig(context);
	}

	/**
	 * Replaces the named file with a Java-serialized copy of the value; append is false, so old
	 * contents are truncated. The value and everything it references must be Serializable. On any
	 * IOException the stack trace is printed and the method returns normally, so callers get no
	 * sign that the write failed.
	 */
	private void saveObject(String dosyaAdi, Object deger) {
		File f = new File(context.getDir("USER_PREFERENCES", Context.MODE_PRIVATE), dosyaAdi);

		try (FileOutputStream fos = new FileOutputStream(f, false);
				ObjectOutputStream out = new ObjectOutputStream(fos)) {
			out.writeObject(deger);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the deserialized object, or null when the file does not exist or reading fails
	 * through an I/O error or a class that cannot be found; callers must handle null and cast the
	 * result themselves.
	 */
	private Object loadObject(String dosyaAdi) {
		File f = new File(context.getDir("USER_PREFERENCES", Context.MODE_PRIVATE), dosyaAdi);
		Object o = null;

		if (f.exists()) {
			try (FileInputStream fis = new FileInputStream(f);
					ObjectInputStream in = new ObjectInputStream(fis)) {
				o = in.readObject();
				in.close();
			} catch (IOException | ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return o;
	}

	public String getSatelliteDisplay() {
		return preferences.getString("kSatelliteDisplayPreferenceKey", SatellitePreferences.DisplayType.DYNAMIC.getStringIndicator());
	}

	public Float getSatelliteTransparency() {
		return preferences.getFloat("kSatelliteTransparencyPreferenceKey", 0.75F);
	}

	/**
	 * Reads no preference: it returns the colored image type's URL indicator, which is also the
	 * value getSatelliteType falls back to.
	 */
	public String getSatelliteColoredUrlIndicator() {
		return SatellitePreferences.ImageType.COLORED.getUrlIndicator();
	}

	public String getSatelliteType() {
		return preferences.getString("kSatelliteTypePreferenceKey", SatellitePreferences.ImageType.COLORED.getUrlIndicator());
	}

	/**
	 * A format saved with setUyduMobileUrl wins over the one from WeatherConfig; the other URL
	 * getters follow the same override pattern.
	 */
	public String getUyduMobileUrl() {
		return preferences.getString("uyduURLMobileFormat", defaults.getSatelliteUrlFormat());
	}

	public String getUyduTimeUrl() {
		return preferences.getString("uyduZamanUrlFormat", defaults.getSatelliteTimeFormat());
	}

	public void setAgriculturalFrostUrl(String agriculturalFrostUrl) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// getter called right after sees the new value, but a disk failure is never reported.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("agriculturalFrostURLFormat", agriculturalFrostUrl);
		editor.apply();
	}

	public void setBackgroundPermissionAsked(boolean asked) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("kBackgroundPermissionAsked", asked);
		editor.apply();
	}

	/**
	 * The Integer is unboxed for putInt, so passing null throws NullPointerException; the same
	 * holds for the other setters taking Integer, Boolean or Float.
	 */
	public void setCurrentLocation(Integer id) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("fCurrentLocationKey", id);
		editor.apply();
	}

	public void setLastSubscribedTopic(String topic) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("kLastSubscribedTopicKey", topic);
		editor.apply();
	}

	/**
	 * Treats a location as already saved when an entry has the same merkezId and the same ilce,
	 * with a null ilce counted as empty; in that case nothing is written. Otherwise it inserts the
	 * location and rewrites the whole list file. It returns TRUE in both cases, and a failed save
	 * is not reported.
	 */
	public Boolean addLocation(WeatherLocation w, int index) {
		ArrayList<WeatherLocation> locations = getLocations();
		if (locations == null) {
			// A missing or unreadable file starts a fresh, empty list.
			locations = new WeatherLocationList();
		}

		for (WeatherLocation wl : locations) {
			if (wl.merkezId == w.merkezId) {
				String ilce = wl.ilce != null ? wl.ilce : "";
				String ilceFetched = w.ilce != null ? w.ilce : "";
				if (ilce.equals(ilceFetched)) {
					return Boolean.TRUE;
				}
			}
		}

		// A negative index appends. A non-negative index is used only when it is below the current
		// size; otherwise the location goes to the front. For example, with 3 saved locations,
		// index 1 inserts at position 1, but index 3 or 5 inserts at 0.
		if (index >= 0) {
			int addIndex = locations.size() > index ? index : 0;
			locations.add(addIndex, w);
		} else {
			locations.add(w);
		}

		saveObject("fLocationsKey", locations);

		return Boolean.TRUE;
	}

	public void setNotificationLocation(Integer nLoc) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("kNotificationLocation", nLoc);
		editor.apply();
	}

	public void setNotificationNewReceived(boolean is) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("kNotificationNewReceived", is);
		editor.apply();
	}

	public void setNotificationOngoing(Boolean on) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("kNotificationOngoing", on);
		editor.apply();
	}

	public void setNotificationPermissionAsked(boolean asked) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("kNotificationPermissionAsked", asked);
		editor.apply();
	}

	public void setNotificationUpdateInterval(Integer nOption) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("kNotificationUpdateInterval", nOption);
		editor.apply();
	}

	/**
	 * Stored as a JSON string, which getRadarCoordinates reads back through
	 * JsonUtils.parseResource.
	 */
	public void setRadarCoordinates(Object radarCoordinates) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("radarCoordinates", JsonUtils.toJson(radarCoordinates));
		editor.apply();
	}

	public void setRadarDisplay(String display) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("kRadarDisplayPreferenceKey", display);
		editor.apply();
	}

	public void setRadarRange(String range) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("kRadarRangePreferenceKey", range);
		editor.apply();
	}

	public void setRadarTransparency(Float transparency) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat("kRadarTransparencyPreferenceKey", transparency);
		editor.apply();
	}

	public void setRadarUrl(String radarUrl) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("radarURLFormat", radarUrl);
		editor.apply();
	}

	public void setRadarTimeUrl(String radarTimeUrl) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("radarZamanUrlFormat", radarTimeUrl);
		editor.apply();
	}

	public void setRadioUrl(String url) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("radyoURL", url);
		editor.apply();
	}

	public void setSatelliteDisplay(String display) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("kSatelliteDisplayPreferenceKey", display);
		editor.apply();
	}

	public void setSatelliteTransparency(Float transparency) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat("kSatelliteTransparencyPreferenceKey", transparency);
		editor.apply();
	}

	public void setSatelliteType(String type) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("kSatelliteTypePreferenceKey", type);
		editor.apply();
	}

	public void setUyduMobileUrl(String mobileUrl) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("uyduURLMobileFormat", mobileUrl);
		editor.apply();
	}

	public String getAgriculturalFrostUrl() {
		return preferences.getString("agriculturalFrostURLFormat", defaults.getFrostUrlFormat());
	}

	public void setUyduTimeUrl(String zamanUrlFormat) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("uyduZamanUrlFormat", zamanUrlFormat);
		editor.apply();
	}

	public boolean isBackgroundPermissionAsked() {
		return preferences.getBoolean("kBackgroundPermissionAsked", false);
	}

	public void setTvUrl(String tvUrl) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("tvURL", tvUrl);
		editor.apply();
	}

	/**
	 * Matches on merkezId alone, unlike addLocation, which also compares ilce, so any saved entry
	 * with that merkezId counts whatever its ilce.
	 */
	public Boolean isLocationSaved(WeatherLocation w) {
		ArrayList<WeatherLocation> locations = getLocations();
		if (locations == null) {
			return Boolean.FALSE;
		}

		for (WeatherLocation wl : locations) {
			if (wl.merkezId == w.merkezId) {
				return Boolean.TRUE;
			}
		}

		return Boolean.FALSE;
	}

	public void setTemperature(String temperature) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("kTemperaturePreferenceKey", temperature);
		editor.apply();
	}

	/**
	 * Only one announcement id is kept, and saving another replaces it;
	 * getDontShowAnnouncementWithId returns an empty string when none was saved.
	 */
	public void setDontShowAnnouncementWithId(String id) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("kDontShowAnnouncementWithId", id);
		editor.apply();
	}

	public void setTimezone(String timezone) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("timezone", timezone);
		editor.apply();
	}

	public String getDontShowAnnouncementWithId() {
		return preferences.getString("kDontShowAnnouncementWithId", "");
	}

	public void setUyduCoordinates(Object uyduCoordinates) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("uyduCoordinates", JsonUtils.toJson(uyduCoordinates));
		editor.apply();
	}

	public int getNumberOfStarts() {
		return preferences.getInt("kNumberOfStartKey", 0);
	}

	public void setWindSpeed(String windSpeed) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("kWindSpeedPreferenceKey", windSpeed);
		editor.apply();
	}

	/**
	 * Reads true until setInitializeDefaultLocations(false) has been stored.
	 */
	public boolean isInitializeDefaultLocations() {
		return preferences.getBoolean("kInitializeDefaultLocations", true);
	}

	public void setRatedApp(boolean ratedApp) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("kRatedAppKey", ratedApp);
		editor.apply();
	}

	public boolean isRatedApp() {
		return preferences.getBoolean("kRatedAppKey", false);
	}

	/**
	 * Builds a fresh map of all seven menu flags and overwrites the stored file, so every flag
	 * must be passed each time; getMenuPreferences reads this map back.
	 */
	public void setMenuPreferences(boolean currentForecast, boolean satellite, boolean radar, boolean thickness, boolean lightning, boolean temperature, boolean radio) {
		Resource map = new Resource();

		map.put("CurrentForecasts", currentForecast);
		map.put("Satellite", satellite);
		map.put("Radar", radar);
		map.put("Temperature", temperature);
		map.put("Thickness", thickness);
		map.put("Lightning", lightning);
		map.put("Radio", radio);

		saveObject("kMenuPreferenceKey", map);
	}

	public void incrementNumberOfStarts() {
		// Wraps to zero after 999999: a stored count of 999999 becomes (999999 + 1) % 1000000 = 0,
		// which keeps the value well inside int range.
		int number = (getNumberOfStarts() + 1) % 1000000;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("kNumberOfStartKey", number);
		editor.apply();
	}

	public void setWelcomeScreenShown() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("kWelcomeScreenKey", true);
		editor.apply();
	}

	public void setInitializeDefaultLocations(Boolean is) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("kInitializeDefaultLocations", is);
		editor.apply();
	}

	public String getTemperature() {
		return preferences.getString("kTemperaturePreferenceKey", "C");
	}

	/**
	 * Returns -1 when no current location id was ever stored.
	 */
	public Integer getCurrentLocation() {
		return preferences.getInt("fCurrentLocationKey", -1);
	}

	/**
	 * Returns null rather than a default when unset, as getLastSubscribedTopic does.
	 */
	public String getTimezone() {
		return preferences.getString("timezone", null);
	}

	public String getLastSubscribedTopic() {
		return preferences.getString("kLastSubscribedTopicKey", null);
	}

	/**
	 * The key and the server address the device registration is encrypted with.
	 */
	public String getApiKey() {
		return defaults.getAuthKey();
	}

	public String getApiUrl() {
		return defaults.getBaseUrl();
	}

	public String getTvUrl() {
		return preferences.getString("tvURL", defaults.getTvUrl());
	}

	public WeatherLocationList getLocations() {
		Object object = loadObject("fLocationsKey");
		// locations stored in the older LocationList format are converted and saved again
		if (object instanceof LocationList) {
			setLocations(WeatherLocationList.convertLocationListToWeatherLocationList((LocationList) object));
		}
		// saveObject writes synchronously, so this second read already sees the converted list.
		// The cast expects the file to hold a WeatherLocationList, and null comes back when the
		// file is absent or unreadable.
		return (WeatherLocationList) loadObject("fLocationsKey");
	}

	public void setLocations(WeatherLocationList locations) {
		saveObject("fLocationsKey", locations);
	}

	/**
	 * Reads the stored menu map and fills gaps with TRUE. With no stored map it writes six
	 * entries, all TRUE, with no Lightning entry. An existing map gains Radio or CurrentForecasts
	 * when that key is missing, and each addition is saved at once.
	 */
	public Resource getMenuPreferences() {
		Resource result = (Resource) loadObject("kMenuPreferenceKey");

		if (result == null) {
			result = new Resource();

			result.put("CurrentForecasts", Boolean.TRUE);
			result.put("Satellite", Boolean.TRUE);
			result.put("Radar", Boolean.TRUE);
			result.put("Temperature", Boolean.TRUE);
			result.put("Thickness", Boolean.TRUE);
			result.put("Radio", Boolean.TRUE);
			saveObject("kMenuPreferenceKey", result);
		} else {
			if (!result.containsKey("Radio")) {
				result.put("Radio", Boolean.TRUE);
				saveObject("kMenuPreferenceKey", result);
			}
			if (!result.containsKey("CurrentForecasts")) {
				result.put("CurrentForecasts", Boolean.TRUE);
				saveObject("kMenuPreferenceKey", result);
			}
		}

		return result;
	}

	public RadarLocation getUyduCoordinates() {
		// Parses the stored JSON, or WeatherConfig's coordinate string when none is stored, on
		// every call; if parsing yields null, an empty RadarLocation is returned instead of null.
		Resource json = JsonUtils.parseResource(preferences.getString("uyduCoordinates", defaults.getSatelliteCoordinates()));
		if (json == null) {
			return new RadarLocation();
		} else {
			return RadarLocation.generateFromResource(json);
		}
	}

	public Integer getNotificationLocation() {
		return preferences.getInt("kNotificationLocation", 0);
	}

	public String getWindSpeed() {
		return preferences.getString("kWindSpeedPreferenceKey", "KMH");
	}

	public Boolean getNotificationOngoing() {
		return preferences.getBoolean("kNotificationOngoing", true);
	}

	public boolean isNotificationPermissionAsked() {
		return preferences.getBoolean("kNotificationPermissionAsked", false);
	}

	public Integer getNotificationUpdateInterval() {
		return preferences.getInt("kNotificationUpdateInterval", 0);
	}

	public LinkedHashMap<String, RadarLocation> getRadarCoordinates() {
		// Uses the same fallback as getUyduCoordinates, but turns the parsed resource into a map
		// of RadarLocation values; an empty map replaces a null parse.
		Resource json = JsonUtils.parseResource(preferences.getString("radarCoordinates", defaults.getRadarCoordinates()));
		if (json == null) {
			return new LinkedHashMap<>();
		} else {
			return RadarLocation.convertToMap(json);
		}
	}

	public String getRadarDisplay() {
		return preferences.getString("kRadarDisplayPreferenceKey", RadarPreferences.DisplayType.DYNAMIC.getStringIndicator());
	}

	public String getRadarRange() {
		return preferences.getString("kRadarRangePreferenceKey", "0600");
	}

	public Float getRadarTransparency() {
		return preferences.getFloat("kRadarTransparencyPreferenceKey", 0.75F);
	}

	public String getRadarUrl() {
		return preferences.getString("radarURLFormat", defaults.getRadarUrlFormat());
	}

	public String getRadarTimeUrl() {
		return preferences.getString("radarZamanUrlFormat", defaults.getRadarTimeFormat());
	}

	public String getRadioUrl() {
		return preferences.getString("radyoURL", defaults.getRadioUrl());
	}
}
