/*
 * Persists per-widget settings and cached forecasts, each keyed by a caller-supplied preference
 * name plus the app widget id. Small values (location as Jackson JSON, update period, background
 * and text colours, size) live in a SharedPreferences file named prefName under keys such as
 * "kText" + id. Forecasts are Java-serialized into files in a private directory also named
 * prefName, each file named prefName + key + id. The widget id list is a single dash-joined
 * string, while the GPS location is global and sits in its own fixed preferences file. Writes use
 * commit, so they finish before the call returns.
 */
package tr.gov.privaria.meteorolojihavadurumu.widget.render;

import android.content.Context;
import android.content.SharedPreferences;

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

public class WidgetPreferences {

  /**
   * The false flag truncates any existing file, so each write replaces the previous object. A
   * non-Serializable object raises an IOException subtype that is caught and printed, leaving the
   * file partly written.
   */
  private static void writeObjectFile(String prefName, String objectName, Context context, Object object) {
    File file = new File(context.getDir(prefName, Context.MODE_PRIVATE), prefName + objectName);
    ObjectOutputStream oos;
    try (FileOutputStream fos = new FileOutputStream(file, false)) {
      oos = new ObjectOutputStream(fos);
      oos.writeObject(object);
      oos.flush();
      oos.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /*
  Widget id silindiğinde tüm ilişkili olduğu object ler burada silinip temizleniyor.
   */
  public static void removeWidget(String prefName, Context context, int appWidgetId) {
    // Get all ids
    Set<Integer> set = getWidgetIds(prefName, context);
    SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = sp.edit();

    // The id list is rewritten only when the id is present; e.g. "3-7-9" minus 7 becomes "3-9".
    // Removing the last id stores null, which drops the key, and getWidgetIds then reads an empty
    // set.
    if (set.contains(appWidgetId)) {
      set.remove(appWidgetId);

      List<Integer> listInteger = new ArrayList<>(set);
      edit.putString("appWidgetIds", joinIds(listInteger, "-"));
    }

    // Settings keys and forecast files are cleared even when the id was not in the list, so data
    // for an unlisted id is still removed.
    edit.remove("kLocation" + appWidgetId);
    edit.remove("kUpdatePeriod" + appWidgetId);
    edit.remove("kBackground" + appWidgetId);
    edit.remove("kText" + appWidgetId);
    edit.remove("kSize" + appWidgetId);

    deleteFile(prefName, "kCurrentForecast" + appWidgetId, context);
    deleteFile(prefName, "kDailyForecast" + appWidgetId, context);
    deleteFile(prefName, "kHourlyForecast" + appWidgetId, context);

    // commit writes the new id list and all key removals together and blocks until they are
    // stored.
    edit.commit();
  }

  private static void deleteFile(String prefName, String objectName, Context context) {
    File file = new File(context.getDir(prefName, Context.MODE_PRIVATE), prefName + objectName);
    // A missing file is simply skipped.
    if (file.exists()) {
      file.delete();
    }
  }

  public static Set<Integer> getWidgetIds(String prefName, Context context) {
    SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    String widgetList = sp.getString("appWidgetIds", null);

    Set<Integer> widgetIds = new LinkedHashSet<>();
    if (widgetList != null) {
      // Each piece must parse as an int; an empty or malformed piece makes parseInt throw
      // NumberFormatException, which is not caught here. LinkedHashSet keeps stored order and
      // drops duplicates, e.g. "4-4-2" gives {4, 2}.
      String [] ids = widgetList.split("-");
      for (String id : ids) {
        widgetIds.add(Integer.parseInt(id));
      }
    }
    return widgetIds;
  }

  public static WeatherLocation getLocation(String prefName, Context context, int appWidgetId) {
    SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    // A missing key and unparseable JSON both yield null, so callers must handle a widget that has
    // no location.
    String obj = sp.getString("kLocation" + appWidgetId, null);
    WeatherLocation location = null;
    ObjectMapper mapper = new ObjectMapper();
    if (obj != null) {
      try {
        location = mapper.readValue(obj, WeatherLocation.class);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return location;
  }

  private static Object readObjectFile(String prefName, String objectName, Context context) {
    File file = new File(context.getDir(prefName, Context.MODE_PRIVATE), prefName + objectName);
    Object o = null;
    // Returns null when the file is absent, unreadable or holds a class not on the classpath;
    // callers receive a plain Object and must cast it.
    if (file.exists()) {
      ObjectInputStream ois;
      try (FileInputStream fis = new FileInputStream(file)) {
        ois = new ObjectInputStream(fis);
        o = ois.readObject();
        ois.close();
      } catch (IOException | ClassNotFoundException e) {
        e.printStackTrace();
      }
    }
    return o;
  }

  public static WeatherLocation getGpsLocation(Context context) {
    SharedPreferences sp =
        context.getSharedPreferences("tr.gov.privaria.meteorolojihavadurumu.widget.GPS", Context.MODE_PRIVATE);

    // Unlike the per-widget data, this key lives in one fixed preferences file shared by all
    // widgets.
    String locationString = sp.getString("kGpsLocation", null);
    WeatherLocation weatherLocation = null;
    ObjectMapper mapper = new ObjectMapper();

    if (locationString != null) {
      try {
        weatherLocation = mapper.readValue(locationString, WeatherLocation.class);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return weatherLocation;
  }

  // GPS konumunu küçük bir json olarak SharedPreference a kaydeder.
  public static void setGpsLocation(WeatherLocation weatherLocation, Context context) {
    SharedPreferences sp =
        context.getSharedPreferences("tr.gov.privaria.meteorolojihavadurumu.widget.GPS", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = sp.edit();

    String location = null;
    if (weatherLocation != null) {
      ObjectMapper mapper = new ObjectMapper();

      try {
        location = mapper.writeValueAsString(weatherLocation);
      } catch (JsonProcessingException e) {
        e.printStackTrace();
      }
    }
    // If weatherLocation is null or fails to serialize, null is stored, which removes the saved
    // GPS location.
    edit.putString("kGpsLocation", location);
    edit.commit();
  }

  public static int getUpdatePeriod(String prefName, Context context, int appWidgetId) {
    SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    // Falls back to 15 when no period has been saved; the unit is decided by the callers.
    return sp.getInt("kUpdatePeriod" + appWidgetId, 15);
  }

  public static int getBackground(String prefName, Context context, int appWidgetId, int defaultColor) {
    SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    return sp.getInt("kBackground" + appWidgetId, defaultColor);
  }

  public static int getText(String prefName, Context context, int appWidgetId, int defaultTextColor) {
    SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    return sp.getInt("kText" + appWidgetId, defaultTextColor);
  }

  public static float getSize(String prefName, Context context, int appWidgetId) {
    SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    // Defaults to 1f, which leaves dimension sizes unchanged when the value is used as a
    // multiplier.
    return sp.getFloat("kSize" + appWidgetId, 1f);
  }

  public static void setLocation(String prefName, Context context, int appWidgetId, WeatherLocation weatherLocation) {

    SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = sp.edit();

    String location = null;

    if (weatherLocation != null) {
      ObjectMapper mapper = new ObjectMapper();

      try {
        location = mapper.writeValueAsString(weatherLocation);
      } catch (JsonProcessingException e) {
        e.printStackTrace();
      }
    }
    // A null weatherLocation, or one that Jackson cannot write, removes the key, so getLocation
    // then returns null.
    edit.putString("kLocation" + appWidgetId, location);
    edit.commit();
  }

  public static void setUpdatePeriod(String prefName, Context context, int appWidgetId, int updatePeriod) {

    SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = sp.edit();

    edit.putInt("kUpdatePeriod" + appWidgetId, updatePeriod);

    edit.commit();
  }

  public static void setBackground(String prefName, Context context, int appWidgetId, int background) {
    SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = sp.edit();
    edit.putInt("kBackground" + appWidgetId, background);
    edit.commit();
  }

  public static void setText(String prefName, Context context, int appWidgetId, int textColor) {
    SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = sp.edit();
    edit.putInt("kText" + appWidgetId, textColor);
    edit.commit();
  }

  public static void setSize(String prefName, Context context, int appWidgetId, float size) {
    SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = sp.edit();
    edit.putFloat("kSize" + appWidgetId, size);
    edit.commit();
  }

  public static void setCurrentForecast(String prefName, Context context, int appWidgetId, Object object) {
    writeObjectFile(prefName, "kCurrentForecast" + appWidgetId, context, object);
  }

  public static Object getCurrentForecast(String prefName, Context context, int appWidgetId) {
    // Returns whatever setCurrentForecast last wrote for this id, or null when nothing readable is
    // stored.
    return readObjectFile(prefName, "kCurrentForecast" + appWidgetId, context);
  }

  public static void clearCurrentForecast(String prefName, Context context, int appWidgetId) {
    deleteFile(prefName, "kCurrentForecast" + appWidgetId, context);
  }

  public static void setDailyForecast(String prefName, Context context, int appWidgetId, Object object) {
    writeObjectFile(prefName, "kDailyForecast" + appWidgetId, context, object);
  }

  public static Object getDailyForecast(String prefName, Context context, int appWidgetId) {
    return readObjectFile(prefName, "kDailyForecast" + appWidgetId, context);
  }

  public static void clearDailyForecast(String prefName, Context context, int appWidgetId) {
    deleteFile(prefName, "kDailyForecast" + appWidgetId, context);
  }

  public static void setHourlyForecast(String prefName, Context context, int appWidgetId, Object object) {
    writeObjectFile(prefName, "kHourlyForecast" + appWidgetId, context, object);
  }

  public static Object getHourlyForecast(String prefName, Context context, int appWidgetId) {
    return readObjectFile(prefName, "kHourlyForecast" + appWidgetId, context);
  }

  public static void clearHourlyForecast(String prefName, Context context, int appWidgetId) {
    deleteFile(prefName, "kHourlyForecast" + appWidgetId, context);
  }

  private static String joinIds(List<Integer> collection, String delimiter) {
    // An empty list gives null rather than "", so storing it drops the key; "" would split into
    // one empty piece that getWidgetIds cannot parse.
    if (collection.isEmpty()) return null;
    StringBuilder sb = new StringBuilder(String.valueOf(collection.get(0)));
    for (int i = 1; i < collection.size(); i++) {
      sb.append(delimiter);
      sb.append(collection.get(i));
    }
    String output = sb.toString();
    if (output.equals("")) return null;
    return sb.toString();
  }
}
