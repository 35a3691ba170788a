/*
 * Persists per-widget settings and cached forecasts for home-screen widgets. Scalar settings go
 * into a SharedPreferences file chosen by the caller's tag, with each key suffixed by the widget
 * id so several widgets can share one file. Forecasts are Java-serialized into files named tag
 * plus key, inside a private directory that is also named by the tag. The last GPS location is
 * kept as Jackson JSON in its own fixed preferences file. A dash-joined list of registered widget
 * ids lives in the tag's file, and deleteAppWidgetIdPref clears that id's keys and forecast files,
 * so callers must pass the same tag when saving, loading and deleting a widget's data.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;

public class PreferenceUtil {
    /**
     * Fixed preferences file for the GPS location, keyed by neither tag nor widget id, so only one
     * GPS location is kept at a time.
     */
    private static final String GPS_LOCATION_PREF = "tr.gov.privaria.meteorolojihavadurumu.widget.GPS";

    private static final String kGPS_LOCATION = "kGpsLocation";

    /**
     * Key prefixes that are concatenated with an appWidgetId; for example, kLOCATION with id 12
     * gives the key "kLocation12".
     */
    private static final String kLOCATION = "kLocation";
    private static final String kUPDATE_PERIOD = "kUpdatePeriod";
    private static final String kBACKGROUND = "kBackground";
    private static final String kTEXT = "kText";
    private static final String kSIZE = "kSize";

    /**
     * Prefixes for forecast file names rather than for preference keys; see writeResource.
     */
    private static final String kCURRENT_FORECAST = "kCurrentForecast";
    private static final String kDAILY_FORECAST = "kDailyForecast";
    private static final String kHOURLY_FORECAST = "kHourlyForecast";

    /**
     * Serializes the location to JSON and commits it synchronously. A null location, or one that
     * Jackson fails to serialize, leaves the string null, and putString with null removes the key,
     * so loadLastGpsLocation then returns null.
     */
    public static void saveLastGpsLocation(WeatherLocation weatherLocation, Context context) {
        SharedPreferences sp = context.getSharedPreferences(GPS_LOCATION_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String weatherLocationString = null;

        if (weatherLocation != null) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                weatherLocationString = objectMapper.writeValueAsString(weatherLocation);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        editor.putString(kGPS_LOCATION, weatherLocationString);
        editor.commit();
    }

    /**
     * Returns null when nothing is stored or when the stored JSON no longer parses into a
     * WeatherLocation; parse errors are only printed.
     */
    public static WeatherLocation loadLastGpsLocation(Context context) {
        WeatherLocation weatherLocation = null;
        SharedPreferences sp = context.getSharedPreferences(GPS_LOCATION_PREF, Context.MODE_PRIVATE);
        String temp = sp.getString(kGPS_LOCATION, null);

        if (temp != null) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                weatherLocation = objectMapper.readValue(temp, WeatherLocation.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return weatherLocation;
    }

    /**
     * Uses the same JSON scheme as saveLastGpsLocation, but writes to the caller-named preferences
     * file under kLocation plus the widget id; null or unserializable input removes that widget's
     * entry.
     */
    public static void saveLocationPref(String locationString, Context context, int appWidgetId, WeatherLocation location) {
        SharedPreferences sp = context.getSharedPreferences(locationString, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String locationAsString = null;
        if (location != null) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                locationAsString = objectMapper.writeValueAsString(location);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        editor.putString(kLOCATION + appWidgetId, locationAsString);
        editor.commit();
    }

    /**
     * Reads the entry written by saveLocationPref; tag must match the locationString used there,
     * otherwise a different file is read and null comes back.
     */
    public static WeatherLocation loadLocationPref(String tag, Context context, int appWidgetId) {
        WeatherLocation weatherLocation = null;
        SharedPreferences sp = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        String temp = sp.getString(kLOCATION + appWidgetId, null);
        if (temp != null) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                weatherLocation = objectMapper.readValue(temp, WeatherLocation.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return weatherLocation;
    }

    public static void saveUpdatePeriodPref(String tag, Context context, int appWidgetId, int period) {
        SharedPreferences sp = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(kUPDATE_PERIOD + appWidgetId, period);
        editor.commit();
    }

    /**
     * Falls back to 60 when no period was saved for this widget.
     */
    public static int loadUpdatePeriodPref(String tag, Context context, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        return sp.getInt(kUPDATE_PERIOD + appWidgetId, 60);
    }

    public static void saveColorPref(String tag, Context context, int appWidgetId, int color) {
        SharedPreferences sp = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(kBACKGROUND + appWidgetId, color);
        editor.commit();
    }

    public static int loadColorPref(String tag, Context context, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        // Returns 0x54000000 when this widget has no saved background.
        return sp.getInt(kBACKGROUND + appWidgetId, 0x54000000);
    }

    public static void saveTextColorPref(String tag, Context context, int appWidgetId, int color) {
        SharedPreferences sp = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(kTEXT + appWidgetId, color);
        editor.commit();
    }

    public static int loadTextColorPref(String tag, Context context, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        // Returns 0xFFFFFFFF when no text color was saved for this widget.
        return sp.getInt(kTEXT + appWidgetId, 0xFFFFFFFF);
    }

    public static void saveSizePref(String tag, Context context, int appWidgetId, float size) {
        SharedPreferences sp = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(kSIZE + appWidgetId, size);
        editor.commit();
    }

    public static float loadSizePref(String tag, Context context, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        // Returns 1f when no size was saved for this widget.
        return sp.getFloat(kSIZE + appWidgetId, 1f);
    }

    /**
     * Forecast objects are stored with Java serialization, so the object must be Serializable;
     * each save overwrites the previous file.
     */
    public static void saveCurrentForecast(String tag, Context context, int appWidgetId, Object object) {
        writeResource(tag, kCURRENT_FORECAST + appWidgetId, context, object);
    }

    /**
     * Returns null when no file exists or when it cannot be deserialized; callers cast the result
     * to the type they saved.
     */
    public static Object loadCurrentForecast(String tag, Context context, int appWidgetId) {
        return readResource(tag, kCURRENT_FORECAST + appWidgetId, context);
    }

    public static void removeCurrentForecast(String tag, Context context, int appWidgetId) {
        deleteResource(tag, kCURRENT_FORECAST + appWidgetId, context);
    }

    public static void saveHourlyForecast(String tag, Context context, int appWidgetId, Object object) {
        writeResource(tag, kHOURLY_FORECAST + appWidgetId, context, object);
    }

    public static Object loadHourlyForecast(String tag, Context context, int appWidgetId) {
        return readResource(tag, kHOURLY_FORECAST + appWidgetId, context);
    }

    public static void removeHourlyForecast(String tag, Context context, int appWidgetId) {
        deleteResource(tag, kHOURLY_FORECAST + appWidgetId, context);
    }

    public static void saveDailyForecast(String tag, Context context, int appWidgetId, Object object) {
        writeResource(tag, kDAILY_FORECAST + appWidgetId, context, object);
    }

    public static Object loadDailyForecast(String tag, Context context, int appWidgetId) {
        return readResource(tag, kDAILY_FORECAST + appWidgetId, context);
    }

    public static void removeDailyForecast(String tag, Context context, int appWidgetId) {
        deleteResource(tag, kDAILY_FORECAST + appWidgetId, context);
    }

    /**
     * Read-modify-write of the id registry: the LinkedHashSet drops a duplicate id and keeps
     * first-insertion order. For example, stored "3-7" plus 7 stays "3-7", and stored "3-7" plus 9
     * becomes "3-7-9".
     */
    public static void saveAppWidgetIdPref(String locationString, Context context, int appWidgetId) {
        Set<Integer> appWidgetIds = loadAppWidgetIdsPref(locationString, context);
        appWidgetIds.add(appWidgetId);
        SharedPreferences sp = context.getSharedPreferences(locationString, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("appWidgetIds", mkString(new ArrayList<Integer>(appWidgetIds), "-"));
        editor.commit();
    }

    /**
     * Parses the dash-joined string back into ids; a missing key yields an empty, modifiable set,
     * which the save and delete methods mutate and write back.
     */
    public static Set<Integer> loadAppWidgetIdsPref(String locationString, Context context) {
        SharedPreferences sp = context.getSharedPreferences(locationString, Context.MODE_PRIVATE);
        String temp = sp.getString("appWidgetIds", null);
        Set<Integer> appWidgetIds = new LinkedHashSet<>();
        if (temp != null) {
            String[] split = temp.split("-");
            for (String s : split) {
                appWidgetIds.add(Integer.parseInt(s));
            }
        }
        return appWidgetIds;
    }

    /**
     * Removes one widget from the registry and wipes its settings keys and its three forecast
     * files. Key removals are only staged on the editor; the single commit at the end applies them
     * together with the updated id string.
     */
    public static void deleteAppWidgetIdPref(String locationString, Context context, int appWidgetId) {
        Set<Integer> appWidgetIds = loadAppWidgetIdsPref(locationString, context);
        SharedPreferences sp = context.getSharedPreferences(locationString, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The id string is rewritten only when the id was registered; if the set becomes empty,
        // mkString returns null and putString with null drops the key.
        if (appWidgetIds.contains(appWidgetId)) {
            appWidgetIds.remove(appWidgetId);
            editor.putString("appWidgetIds", mkString(new ArrayList<Integer>(appWidgetIds), "-"));
        }

        editor.remove(kLOCATION + appWidgetId)
                .remove(kUPDATE_PERIOD + appWidgetId)
                .remove(kBACKGROUND + appWidgetId)
                .remove(kTEXT + appWidgetId)
                .remove(kSIZE + appWidgetId);
        // Forecast files live outside SharedPreferences, so they are deleted immediately rather
        // than waiting for the commit.
        deleteResource(locationString, kCURRENT_FORECAST + appWidgetId, context);
        deleteResource(locationString, kDAILY_FORECAST + appWidgetId, context);
        deleteResource(locationString, kHOURLY_FORECAST + appWidgetId, context);

        editor.commit();
    }

    /**
     * Joins ids with the delimiter, so [3, 7, 9] with "-" gives "3-7-9"; an empty list gives null,
     * which makes the stored key be removed instead of written.
     */
    private static String mkString(@NonNull List<Integer> list, String delimiter) {
        if (list.isEmpty()) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder().append(list.get(0));
        for (int i = 1; i < list.size(); i++) {
            stringBuilder.append(delimiter).append(list.get(i));
        }
        return !stringBuilder.toString().equals("") ? stringBuilder.toString() : null;
    }

    private static void writeResource(String tag, String key, Context context, Object object) {
        // getDir with MODE_PRIVATE creates the directory if needed. The file name is the tag
        // followed by the key.
        File fileZ = new File(context.getDir(tag, Context.MODE_PRIVATE), tag + key);
        // Opening the stream with append false truncates any earlier content. Errors, including a
        // non-Serializable object, are only printed, so the caller is not told that the save
        // failed.
        ObjectOutputStream oos;
        try (FileOutputStream fos = new FileOutputStream(fileZ, false)) {
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same path as writeResource and returns null for a missing file, an unreadable
     * stream or an unknown class. The finally block closes the file stream even when constructing
     * the ObjectInputStream or reading from it throws.
     */
    private static Object readResource(String tag, String key, Context context) {
        Object object = null;
        File fileZ = new File(context.getDir(tag, Context.MODE_PRIVATE), tag + key);
        if (fileZ.exists()) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(fileZ);
                ObjectInputStream oin = new ObjectInputStream(fin);
                object = oin.readObject();
                oin.close();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return object;
    }

    /**
     * Missing files are ignored, and the result of delete is not checked.
     */
    private static void deleteResource(String tag, String key, Context context) {
        File fileZ = new File(context.getDir(tag, Context.MODE_PRIVATE), tag + key);
        if (fileZ.exists()) {
            fileZ.delete();
        }
    }
}
