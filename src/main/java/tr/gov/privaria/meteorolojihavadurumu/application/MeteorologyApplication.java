/*
 * Application subclass that installs MultiDex when the base context is attached. It keeps a
 * process-wide current location and location list in memory only, so both are lost when the
 * process ends.
 */
package tr.gov.privaria.meteorolojihavadurumu.application;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;

public class MeteorologyApplication extends Application {

  private WeatherLocation currentLocation;
  private WeatherLocationList locationList;

  public WeatherLocation getCurrentLocation() {
    return currentLocation;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    MultiDex.install(this);
  }

  public WeatherLocationList getLocationList() {
    // Never returns null: with no list set, each call returns a fresh WeatherLocationList that is
    // not stored, so changes to it are lost.
    if (locationList == null) return new WeatherLocationList();
    return locationList;
  }

  public void clearLocation() {
    currentLocation = null;
  }

  public void setLocation(Double latitude, Double longitude) {
    // A new object replaces the previous one, so earlier references to it are left unchanged.
    currentLocation = new WeatherLocation();
    currentLocation.enlem = latitude;
    currentLocation.boylam = longitude;
  }

  public void setLocationList(WeatherLocationList locationList) {
    this.locationList = locationList;
  }
}
