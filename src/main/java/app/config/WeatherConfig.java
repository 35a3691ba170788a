/*
 * Loads config.properties from the app assets once into a static Properties table and hands out
 * its values through getters, each a plain lookup of one key. The first constructor call reads and
 * parses the file, and later instances reuse the same table, so a getter works only after some
 * instance has been built. Only getBaseUrl combines several keys. Every other getter returns its
 * key's value as is, or null when the key is absent.
 */
package app.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Read-only view over config.properties in the app assets. The parsed table is static, so every
 * instance shares a single load.
 */
public class WeatherConfig {

    /**
     * Shared by all instances. It stays null until a load succeeds, and while it is null the next
     * constructor call tries the load again.
     */
    private static Properties config;

    public WeatherConfig(Context context) {
        try {
            if (config == null) {
                InputStream inputStream = context.getResources().getAssets().open("config.properties");
                // Decodes as UTF-8 so non-ASCII values come through intact.
                Reader reader = new InputStreamReader(inputStream, "UTF-8");
                // The file is parsed into a local table and assigned to config only after load
                // returns, so config stays null if reading throws and a later instance retries.
                Properties properties = new Properties();
                properties.load(reader);
                reader.close();
                config = properties;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins protocol, "://", host, an optional ":" plus port, "/", endpoint and a closing "/".
     * With port 8080 the host is followed by ":8080"; with no port key the host runs straight into
     * the "/" before the endpoint. Only the port may be missing, and any other absent key is
     * joined as the text "null".
     */
    public String getBaseUrl() {
        String port = config.getProperty("mgm.server.port");
        return config.getProperty("mgm.server.protocol") + "://" + config.getProperty("mgm.server.host")
                + (port == null ? "" : ":" + port) + "/" + config.getProperty("mgm.server.endpoint") + "/";
    }

    public String getAuthKey() {
        return config.getProperty("mgm.secret.key");
    }

    public String getAuthSecret() {
        return config.getProperty("api.aes.token");
    }

    public String getSecret() {
        return config.getProperty("mgm.secret.iv");
    }

    public String getPushKey() {
        return config.getProperty("firebase.push.key");
    }

    public String getInstanceIdInfoUrl() {
        return config.getProperty("firebase.iid.info.url");
    }

    public String getIconBase64() {
        return config.getProperty("mgm.credit.background");
    }

    public String getRadioUrl() {
        return config.getProperty("mgm.radio.url");
    }

    public String getTvUrl() {
        return config.getProperty("mgm.tv.url");
    }

    public String getRadarUrlFormat() {
        return config.getProperty("mgm.radar.url.format");
    }

    public String getRadarTimeFormat() {
        return config.getProperty("mgm.radar.zaman.format");
    }

    public String getRadarCoordinates() {
        return config.getProperty("mgm.radar.coordinates");
    }

    public String getSatelliteUrlFormat() {
        return config.getProperty("mgm.satellite.url.format");
    }

    public String getSatelliteTimeFormat() {
        return config.getProperty("mgm.satellite.zaman.format");
    }

    public String getSatelliteCoordinates() {
        return config.getProperty("mgm.uydu.coordinates");
    }

    public String getFrostUrlFormat() {
        return config.getProperty("mgm.agricultural.frost.url.format");
    }

    public String getWeatherMapUrlFormat() {
        return config.getProperty("mgm.weather.map.url.format");
    }
}
