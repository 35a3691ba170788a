/*
 * Keeps the app's user settings in two stores opened from the application context.
 * SharedPreferences holds single values such as units, display choices, notification options and
 * server-supplied URL formats. Java-serialized files in a private directory hold the saved
 * location list and the menu visibility map. Getters for URL formats and coordinates return a
 * saved override first and otherwise fall back to the matching Config value, so remote values take
 * effect once their save method runs. Preference saves go through apply, which writes
 * asynchronously, while serialized files are written synchronously by writeResource and read back
 * by readResource.
 */
package tr.com.beldelin.meteoroloji.platform.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

import tr.com.beldelin.meteoroloji.platform.model.LocationList;
import tr.com.beldelin.meteoroloji.platform.model.RadarLocation;
import tr.com.beldelin.meteoroloji.platform.model.RadarPreferences;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.SatellitePreferences;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;
import tr.com.beldelin.meteoroloji.util.JacksonUtil;

public final class DataManager {

    /*********************************
     **** MENU AND UNIT CONSTANTS ****
     *********************************/
    public static final String RADAR = "Radar";
    /**
     * These menu strings, with RADAR above, also serve as the keys of the map built by
     * menuPreferences and setMenuPreferences.
     */
    public static final String SATELLITE = "Satellite";
    public static final String AGRICULTURAL_FROST = "AgriculturalFrost";
    public static final String MARINE = "Marine";
    public static final String TEMPERATURE = "Temperature";
    public static final String CURRENT_FORECASTS = "CurrentForecasts";
    public static final String THICKNESS = "Thickness";
    public static final String RADIO = "Radio";
    public static final String TV = "Tv";

    /**
     * Unit codes stored by the temperature setter; C is returned when nothing was saved.
     */
    public static final String TEMPERATURE_C = "C";
    public static final String TEMPERATURE_F = "F";

    /**
     * Wind unit codes; windSpeedPreference returns KMH when nothing was saved.
     */
    public static final String WIND_MS = "MS";
    public static final String WIND_KMH = "KMH";
    public static final String WIND_KNOT = "KNOT";

    /**********************************
     **** USER PREFERENCE CONSTANTS ***
     **********************************/

    private static final String fLocationsKey = "fLocationsKey";
    /**
     * The string values, not the constant names, are what gets stored. They are SharedPreferences
     * keys, or for fLocationsKey and kMenuPreferenceKey the file names in the private directory,
     * so changing one makes data saved under the old string unreachable.
     */
    private static final String kInitializeDefaultLocations = "kInitializeDefaultLocations";
    private static final String kCurrentLocationKey = "fCurrentLocationKey";
    private static final String kNumberOfStartKey = "kNumberOfStartKey";
    private static final String kTemperaturePreferenceKey = "kTemperaturePreferenceKey";
    private static final String kWindSpeedPreferenceKey = "kWindSpeedPreferenceKey";

    private static final String kWelcomeScreenKey = "kWelcomeScreenKey";
    private static final String kRatedAppKey = "kRatedAppKey";
    private static final String kMenuPreferenceKey = "kMenuPreferenceKey";
    private static final String klastSubscribedTopic = "kLastSubscribedTopicKey";
    private static final String kSatelliteTypePreferenceKey = "kSatelliteTypePreferenceKey";
    private static final String kSatelliteDisplayPreferenceKey = "kSatelliteDisplayPreferenceKey";
    private static final String kSatelliteTransparencyPreferenceKey = "kSatelliteTransparencyPreferenceKey";
    private static final String kRadarDisplayPreferenceKey = "kRadarDisplayPreferenceKey";
    private static final String kRadarTransparencyPreferenceKey = "kRadarTransparencyPreferenceKey";
    private static final String kRadarRangePreferenceKey = "kRadarRangePreferenceKey";
    private static final String kNotificationNewReceived = "kNotificationNewReceived";
    private static final String kNotificationUpdateInterval = "kNotificationUpdateInterval";
    private static final String kNotificationOngoing = "kNotificationOngoing";
    private static final String kNotificationLocation = "kNotificationLocation";

    /**
     * Keys for server-supplied values kept in SharedPreferences. Their getters fall back to Config
     * when nothing was saved, except timezone, which has no fallback.
     */
    public static final String kRemoteSatelliteUrlFormat = "uyduURLMobileFormat";
    public static final String kRemoteSatelliteZamanUrlFormat = "uyduZamanUrlFormat";
    public static final String kRemoteRadarUrlFormat = "radarURLFormat";
    public static final String kRemoteRadarZamanUrlFormat = "radarZamanUrlFormat";
    public static final String kRemoteAgriculturalFrostUrlFormat = "agriculturalFrostURLFormat";
    public static final String kRemoteRadioUrl = "radyoURL";
    public static final String kRemoteTvUrl = "tvURL";
    public static final String kRemoteCoordinates = "radarCoordinates";
    public static final String kUyduCoordinates = "uyduCoordinates";
    public static final String kRemoteTimezone = "timezone";


    /****************************
     **** MANAGER PROPERTIES ****
     ****************************/
    // data file name
    private static final String userPreferencesDir = "USER_PREFERENCES";
    /**
     * Same text as userPreferencesDir, but a separate store: this names the SharedPreferences
     * file, while userPreferencesDir names the directory of serialized objects.
     */
    private static final String preferencesName = "USER_PREFERENCES";

    // application context
    private Context applicationContext;

    // user preferences
    private SharedPreferences userPreferences;
    /**
     * Holds the bundled defaults; creating it loads config.properties if no earlier Config has
     * loaded it.
     */
    private Config config;

    /**
     * Opens the SharedPreferences file and creates Config at once. The context is kept and used by
     * every later file read and write.
     */
    public DataManager(Context applicationContext) {
        super();

        this.applicationContext = applicationContext;
        this.userPreferences = applicationContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        this.config = new Config(applicationContext);
    }

    // Public Methods
    public Boolean saveLocation(WeatherLocation weatherLocation, int sequence) {
        // A location counts as already saved when both merkezId and ilce match, with a null ilce
        // treated as empty; in that case the method returns true without writing. Otherwise a
        // sequence inside the list inserts at that index, a sequence at or past the size inserts
        // at the front, and a negative sequence appends. With three saved locations, sequence 1
        // inserts at index 1, sequence 3 inserts at index 0 and sequence -1 adds at index 3.
        WeatherLocationList locations = locations();
        // A missing or unreadable locations file yields null, so the first save starts a new list.
        if (locations == null) {
            locations = new WeatherLocationList();
        }
        else {
            for (WeatherLocation location : locations) {
                // merkezId is compared with ==, which compares values for a primitive field and
                // references for a boxed one.
                if ((location.merkezId == weatherLocation.merkezId) &&
                        ((location.ilce == null) ? "" : location.ilce).equals((weatherLocation.ilce == null) ? "" : weatherLocation.ilce)) {
                    return true;
                }
            }
        }
        if (sequence >= 0) {
            if (locations.size() > sequence) {
                locations.add(sequence, weatherLocation);
            } else {
                locations.add(0, weatherLocation);
            }
        }
        else {
            locations.add(weatherLocation);
        }

        // The whole list is serialized again. A write failure is only printed, so the method still
        // returns true.
        writeResource(fLocationsKey, locations);
        return true;
    }

    /**
     * Looks for an entry with the same merkezId, then removes the passed object through the list's
     * remove(Object), so equality decides which element goes. The list is rewritten even when
     * nothing matched.
     */
    public Boolean removeLocation(WeatherLocation weatherLocation) {
        WeatherLocationList locations = locations();
        for (WeatherLocation location : locations) {
            if (location.merkezId == weatherLocation.merkezId) {
                locations.remove(weatherLocation);
                // Stopping right after the removal avoids continuing a for-each over a list just
                // changed, which throws ConcurrentModificationException for the usual java.util
                // lists.
                break;
            }
        }

        writeResource(fLocationsKey, locations);
        return true;
    }

    /**
     * Replaces the stored list as a whole; to reorder or edit, callers pass the full list.
     */
    public void updateLocationList(WeatherLocationList weatherLocationList) {
        writeResource(fLocationsKey, weatherLocationList);
    }

    /**
     * Stored data may be an older LocationList. Such data is converted and written back in the new
     * form, then the file is read again so the returned value is the converted list. Returns null
     * when the file is absent or cannot be read.
     */
    public WeatherLocationList locations () {
        Object locations = readResource(fLocationsKey);
        if (locations instanceof  LocationList) {
            this.updateLocationList(WeatherLocationList.convertLocationListToWeatherLocationList((LocationList)locations));
        }

        return  (WeatherLocationList)readResource(fLocationsKey);
    }

    public void saveLastLocationIndex(Integer index) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putInt(kCurrentLocationKey, index);
        editor.apply();
    }

    /**
     * -1 means no index has been saved.
     */
    public Integer lastLocationIndex() {
        return userPreferences.getInt(kCurrentLocationKey,-1);
    }

    public void saveTemperaturePreference(String temperature) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kTemperaturePreferenceKey, temperature);
        editor.apply();
    }

    /**
     * Null until saveLastSubscribedTopic stores a topic.
     */
    public String lastSubscribedTopic() {
        return userPreferences.getString(klastSubscribedTopic,null);
    }

    public void saveLastSubscribedTopic(String locationTopic) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(klastSubscribedTopic, locationTopic);
        editor.apply();
    }

    /**
     * Returns TEMPERATURE_C when nothing was saved. The stored string is not checked against the
     * unit constants.
     */
    public String temperaturePreference() {
        return userPreferences.getString(kTemperaturePreferenceKey,TEMPERATURE_C);
    }

    public void saveWindSpeedPreference(String windSpeed) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kWindSpeedPreferenceKey, windSpeed);
        editor.apply();
    }

    /**
     * Returns WIND_KMH when nothing was saved.
     */
    public String windSpeedPreference() {
        return userPreferences.getString(kWindSpeedPreferenceKey,WIND_KMH);
    }

    /**
     * The stored value is not read back, because satelliteTypePreference below ignores it.
     */
    public void saveSatelliteTypePreference(String satelliteTypePreference) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kSatelliteTypePreferenceKey, satelliteTypePreference);
        editor.apply();
    }

    /**
     * Returns the COLORED type's URL indicator in every case, whatever was saved.
     */
    public String satelliteTypePreference() {
        return SatellitePreferences.ImageType.COLORED.getUrlIndicator();
    }

    public void saveSatelliteDisplayPreference(String satelliteDisplayPreference) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kSatelliteDisplayPreferenceKey, satelliteDisplayPreference);
        editor.apply();
    }

    /**
     * Returns the DYNAMIC display type's indicator when nothing was saved.
     */
    public String satelliteDisplayPreference() {
        return userPreferences.getString(kSatelliteDisplayPreferenceKey, SatellitePreferences.DisplayType.DYNAMIC.getStringIndicator());
    }

    /**
     * Unboxing a null Float here throws NullPointerException before anything is stored.
     */
    public void saveSatelliteTransparencyPreference(Float satelliteTransparencyPreference) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putFloat(kSatelliteTransparencyPreferenceKey, satelliteTransparencyPreference);
        editor.apply();
    }

    /**
     * Returns 0.75 when nothing was saved.
     */
    public Float satelliteTransparencyPreference() {
        return userPreferences.getFloat(kSatelliteTransparencyPreferenceKey, .75f);
    }

    public void saveRadarDisplayPreference(String radarDisplayPreference) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kRadarDisplayPreferenceKey, radarDisplayPreference);
        editor.apply();
    }

    /**
     * Returns the DYNAMIC display type's indicator when nothing was saved.
     */
    public String radarDisplayPreference() {
        return userPreferences.getString(kRadarDisplayPreferenceKey, RadarPreferences.DisplayType.DYNAMIC.getStringIndicator());
    }

    public void saveRadarTransparencyPreference(Float radarTransparencyPreference) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putFloat(kRadarTransparencyPreferenceKey, radarTransparencyPreference);
        editor.apply();
    }

    /**
     * Returns 0.75 when nothing was saved, matching the satellite default.
     */
    public Float radarTransparencyPreference() {
        return userPreferences.getFloat(kRadarTransparencyPreferenceKey, .75f);
    }

    public void saveRadarRangePreference(String radarRangePreference) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kRadarRangePreferenceKey, radarRangePreference);
        editor.apply();
    }

    /**
     * Returns the string 0600 when nothing was saved.
     */
    public String radarRangePreference() {
        return userPreferences.getString(kRadarRangePreferenceKey, "0600");
    }

    public void saveNotificationNewReceived(boolean notificationNewReceived) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putBoolean(kNotificationNewReceived, notificationNewReceived);
        editor.apply();
    }

    /**
     * False until saveNotificationNewReceived(true) runs.
     */
    public boolean notificationNewReceived() {
        return userPreferences.getBoolean(kNotificationNewReceived, false);
    }

    /**
     * A null Integer throws NullPointerException on unboxing in putInt.
     */
    public void saveNotificationLocation(Integer location) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putInt(kNotificationLocation, location);
        editor.apply();
    }

    /**
     * Returns 0 when nothing was saved.
     */
    public Integer notificationLocation() {
        return userPreferences.getInt(kNotificationLocation, 0);
    }

    public void saveNotificationUpdateInterval(Integer notificationUpdateInterval) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putInt(kNotificationUpdateInterval, notificationUpdateInterval);
        editor.apply();
    }

    /**
     * Returns 0 until an interval is saved.
     */
    public Integer notificationUpdateInterval() {
        return userPreferences.getInt(kNotificationUpdateInterval, 0);
    }

    public void saveNotificationOngoing(Boolean notificationOngoing) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putBoolean(kNotificationOngoing, notificationOngoing);
        editor.apply();
    }

    /**
     * Unlike the other notification flags, this one returns true when nothing was saved.
     */
    public Boolean notificationOngoing() {
        return userPreferences.getBoolean(kNotificationOngoing, true);
    }

    /**
     * A saved server value wins; otherwise the bundled Config value is used, which is null if its
     * property is missing. The URL getters that follow use the same order.
     */
    public String satelliteUrlFormat() {
        return userPreferences.getString(kRemoteSatelliteUrlFormat, config.satelliteUrlFormat());
    }

    public String satelliteZamanUrlFormat() {
        return userPreferences.getString(kRemoteSatelliteZamanUrlFormat, config.satelliteZamanUrlFormat());
    }

    public String radarUrlFormat() {
        return userPreferences.getString(kRemoteRadarUrlFormat, config.radarUrlFormat());
    }

    public String radarZamanUrlFormat() {
        return userPreferences.getString(kRemoteRadarZamanUrlFormat, config.radarZamanUrlFormat());
    }

    public String agriculturalFrostUrlFormat() {
        return userPreferences.getString(kRemoteAgriculturalFrostUrlFormat, config.agriculturalFrostUrlFormat());
    }

    public String radioUrl() {
        return userPreferences.getString(kRemoteRadioUrl, config.radioUrl());
    }

    public String tvUrl() {
        return userPreferences.getString(kRemoteTvUrl, config.tvUrl());
    }

    /**
     * The saved string, or the Config string when none was saved, is parsed by JacksonUtil. A null
     * result gives an empty map rather than null, so callers can iterate without a check.
     */
    public LinkedHashMap<String, RadarLocation> radarCoordinates() {
        Resource radarCoordinates = JacksonUtil.convertToMap(userPreferences.getString(kRemoteCoordinates, config.radarCoordinates()));
        if (radarCoordinates == null)
            return new LinkedHashMap<>();
        else
            return RadarLocation.convertToMap(radarCoordinates);
    }

    /**
     * Uses the same lookup order as radarCoordinates but builds a single RadarLocation; a null
     * parse result gives a new RadarLocation.
     */
    public RadarLocation uyduCoordinates() {
        Resource uyduCoordinates = JacksonUtil.convertToMap(userPreferences.getString(kUyduCoordinates, config.uyduCoordinates()));
        if (uyduCoordinates == null)
            return new RadarLocation();
        else
            return RadarLocation.generateFromResource(uyduCoordinates);
    }

    /**
     * Has no Config fallback, so it returns null until saveTimezone runs.
     */
    public String timezone() {
        return userPreferences.getString(kRemoteTimezone, null);
    }

    /**
     * From now on satelliteUrlFormat returns this value instead of the Config default.
     */
    public void saveSatelliteUrlFormat(String satelliteUrlFormat) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kRemoteSatelliteUrlFormat, satelliteUrlFormat);
        editor.apply();
    }

    public void saveSatelliteZamanUrlFormat(String satelliteZamanUrlFormat) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kRemoteSatelliteZamanUrlFormat, satelliteZamanUrlFormat);
        editor.apply();
    }

    public void saveRadarUrlFormat(String radarUrlFormat) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kRemoteRadarUrlFormat, radarUrlFormat);
        editor.apply();
    }

    public void saveRadarZamanUrlFormat(String radarZamanUrlFormat) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kRemoteRadarZamanUrlFormat, radarZamanUrlFormat);
        editor.apply();
    }

    public void saveAgriculturalFrostUrlFormat(String agriculturalFrostUrlFormat) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kRemoteAgriculturalFrostUrlFormat, agriculturalFrostUrlFormat);
        editor.apply();
    }

    public void saveRadioUrl(String radioUrl) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kRemoteRadioUrl, radioUrl);
        editor.apply();
    }

    public void saveTVUrl(String tvUrl) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kRemoteTvUrl, tvUrl);
        editor.apply();
    }

    /**
     * Turns the object into a string with JacksonUtil, so radarCoordinates can parse it back.
     */
    public void saveRadarCoordinates(Object radarCoordinates) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kRemoteCoordinates, JacksonUtil.convertToString(radarCoordinates));
        editor.apply();
    }

    /**
     * Stored as a string, which uyduCoordinates parses back into a single RadarLocation.
     */
    public void saveUyduCoordinates(Object uyduCoordinates) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kUyduCoordinates, JacksonUtil.convertToString(uyduCoordinates));
        editor.apply();
    }

    public void saveTimezone(String timezone) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(kRemoteTimezone, timezone);
        editor.apply();
    }

    /**
     * False until setWelcomeScreenShown runs; nothing here sets it back.
     */
    public Boolean hasWelcomeScreenShown() {
        return userPreferences.getBoolean(kWelcomeScreenKey,false);
    }

    public void setWelcomeScreenShown() {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putBoolean(kWelcomeScreenKey,true);
        editor.apply();
    }

    /**
     * The count kept by increaseNumberOfStartKey; 0 when it was never increased.
     */
    public int getNumberOfStart() {
        return userPreferences.getInt(kNumberOfStartKey,0);
    }

    public void increaseNumberOfStartKey() {
        // Wraps at one million, so a stored 999999 becomes 0 and the count stays far below int
        // overflow.
        int numberOfStart = (getNumberOfStart() + 1) % 1000000;
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putInt(kNumberOfStartKey,numberOfStart);
        editor.apply();
    }

    /**
     * Stores the flag read by hasInitializeDefaultLocations.
     */
    public void initializeDefaultLocations(Boolean isInitializeDefaultLocations) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putBoolean(kInitializeDefaultLocations, isInitializeDefaultLocations);
        editor.apply();
    }

    /**
     * With no saved value this returns true, so defaults are reported as still needed until
     * initializeDefaultLocations(false) is saved.
     */
    public boolean hasInitializeDefaultLocations() {
        return userPreferences.getBoolean(kInitializeDefaultLocations, true);
    }

    /**
     * False until setHasRatedApp(true) is saved.
     */
    public boolean hasRatedApp() {
        return userPreferences.getBoolean(kRatedAppKey,false);
    }

    public void setHasRatedApp(boolean hasRatedApp) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putBoolean(kRatedAppKey, hasRatedApp);
        editor.apply();
    }

    /**
     * Reads the serialized menu map; if none exists, it builds one with every entry true and saves
     * it. An existing map is filled in by groups: RADIO and MARINE, then TV and CURRENT_FORECASTS,
     * then AGRICULTURAL_FROST. Both keys of a pair are set true when either is missing, so a map
     * with TV false and no CURRENT_FORECASTS comes back with TV true as well. SATELLITE, RADAR,
     * TEMPERATURE and THICKNESS are never filled in.
     */
    public Resource menuPreferences() {
        // Null covers both a missing file and a read failure, and either case resets the map to
        // all true.
        Resource currentPreferences = (Resource) readResource(kMenuPreferenceKey);
        if (currentPreferences == null) {
            currentPreferences = new Resource();
            currentPreferences.put(CURRENT_FORECASTS, true);
            currentPreferences.put(SATELLITE, true);
            currentPreferences.put(RADAR, true);
            currentPreferences.put(AGRICULTURAL_FROST, true);
            currentPreferences.put(MARINE, true);
            currentPreferences.put(TEMPERATURE, true);
            currentPreferences.put(THICKNESS, true);
            currentPreferences.put(RADIO, true);
            currentPreferences.put(TV, true);
            writeResource(kMenuPreferenceKey, currentPreferences);
        }
        else {
            if (!currentPreferences.containsKey(RADIO) || !currentPreferences.containsKey(MARINE)) {
                currentPreferences.put(MARINE, true);
                currentPreferences.put(RADIO, true);
                writeResource(kMenuPreferenceKey, currentPreferences);
            }
            if (!currentPreferences.containsKey(TV) || !currentPreferences.containsKey(CURRENT_FORECASTS)) {
                currentPreferences.put(TV, true);
                currentPreferences.put(CURRENT_FORECASTS, true);
                writeResource(kMenuPreferenceKey, currentPreferences);
            }
            if (!currentPreferences.containsKey(AGRICULTURAL_FROST)) {
                currentPreferences.put(AGRICULTURAL_FROST, true);
                writeResource(kMenuPreferenceKey, currentPreferences);
            }
        }
        return currentPreferences;
    }

    /**
     * Replaces the whole stored map with the nine flags. The parameter order differs from the
     * order of the put calls (thickness before temperature, tv before radio), so callers must pass
     * arguments by parameter position.
     */
    public void setMenuPreferences(boolean currentForecasts, boolean satellite, boolean radar, boolean agriculturalFrost, boolean marine, boolean thickness, boolean temperature, boolean tv, boolean radio) {
        Resource currentPreferences = new Resource();
        currentPreferences.put(CURRENT_FORECASTS, currentForecasts);
        currentPreferences.put(SATELLITE, satellite);
        currentPreferences.put(RADAR, radar);
        currentPreferences.put(AGRICULTURAL_FROST, agriculturalFrost);
        currentPreferences.put(MARINE, marine);
        currentPreferences.put(TEMPERATURE, temperature);
        currentPreferences.put(THICKNESS, thickness);
        currentPreferences.put(TV, tv);
        currentPreferences.put(RADIO, radio);
        writeResource(kMenuPreferenceKey, currentPreferences);
    }

    /**
     * Writes the object with Java serialization to a file named by the key inside the private
     * USER_PREFERENCES directory, replacing any earlier content. The object must be Serializable.
     * NotSerializableException and any other IOException are only printed, so callers do not learn
     * that the write failed.
     */
    private void writeResource(String relatedFilePath, Object object) {
        File file = new File(applicationContext.getDir(userPreferencesDir, Context.MODE_PRIVATE), relatedFilePath);
        try (FileOutputStream fos = new FileOutputStream(file, false);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(object);
            oos.flush();
            // The try-with-resources block closes both streams again afterwards; closing an
            // already closed stream has no effect.
            oos.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns the deserialized object, or null when the file does not exist or reading fails with
     * IOException or ClassNotFoundException. Callers cannot tell these cases apart.
     */
    private Object readResource(String relatedFilePath) {
        Object resource = null;
        File file = new File(applicationContext.getDir(userPreferencesDir, Context.MODE_PRIVATE), relatedFilePath);
        // getDir creates the directory when needed, so only the file itself can be missing.
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                resource = ois.readObject();
                ois.close();
            } catch (IOException | ClassNotFoundException exception) {
                exception.printStackTrace();
            }
        }
        return resource;
    }
}
