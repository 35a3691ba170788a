/*
 * Loads the config.properties asset once into a static Properties object shared by every Config
 * instance. Each getter then returns the raw property value, or null when the key is absent. A
 * Config must be constructed before any getter is used, since the getters read the static field
 * directly. serverUrl builds a base address from four separate properties.
 */
package tr.com.beldelin.meteoroloji.platform.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class Config {

    /**
     * Shared by all instances and filled only on the first successful open; later constructors
     * skip loading.
     */
    private static Properties config;

    /**
     * If opening the asset throws, config stays null, so a later construction tries again. An
     * exception during load leaves the partly filled Properties in place, and no later
     * construction loads again.
     */
    public Config(Context context) {
        try {
            if (config == null) {
                Resources resources = context.getResources();
                AssetManager assetManager = resources.getAssets();

                InputStream inputStream = assetManager.open("config.properties");
                // A UTF-8 reader lets values hold characters outside Latin-1, which
                // Properties.load(InputStream) would read as ISO 8859-1.
                Reader reader = new InputStreamReader(inputStream, "UTF-8");
                config = new Properties();
                config.load(reader);
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    String radioUrl() {
        return config.getProperty("mgm.radio.url");
    }

    String tvUrl() {
        return config.getProperty("mgm.tv.url");
    }

    String radarUrlFormat() {
        return config.getProperty("mgm.radar.url.format");
    }

    String agriculturalFrostUrlFormat() {
        return config.getProperty("mgm.agricultural.frost.url.format");
    }

    String radarZamanUrlFormat() {
        return config.getProperty("mgm.radar.zaman.format");
    }

    String satelliteUrlFormat() {
        return config.getProperty("mgm.satellite.url.format");
    }

    String satelliteZamanUrlFormat() {
        return config.getProperty("mgm.satellite.zaman.format");
    }

    String radarCoordinates() {
        return config.getProperty("mgm.radar.coordinates");
    }

    String uyduCoordinates() {
        return config.getProperty("mgm.uydu.coordinates");
    }

    private String serverProtocol() {
        return config.getProperty("mgm.server.protocol");
    }

    private String serverHost() {
        return config.getProperty("mgm.server.host");
    }

    private String serverPort() {
        return config.getProperty("mgm.server.port");
    }

    private String serverEndpoint() {
        return config.getProperty("mgm.server.endpoint");
    }

    public String serverUrl() {
        if (serverPort() == null) {
            return serverProtocol() + "://" + serverHost() + "/" + serverEndpoint() + "/";
        } else {
            return serverProtocol() + "://" + serverHost() + ":" + serverPort() + "/" + serverEndpoint() + "/";
        }
    }

    public String secretKey() {
        return config.getProperty("mgm.secret.key");
    }

    public String secretInitialVector() {
        return config.getProperty("mgm.secret.iv");
    }

    public String creditLogoBase64() {
        return config.getProperty("mgm.credit.background");
    }

    public String firebaseProjectNumber() {
        return config.getProperty("firebase.project.number");
    }

    public String aesTargetToken() {
        return config.getProperty("api.aes.token");
    }

}
