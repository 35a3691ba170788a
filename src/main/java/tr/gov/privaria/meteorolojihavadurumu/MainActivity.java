/*
 * Hosts every screen of the app in one activity: it swaps fragments into a single container,
 * restyles the app bar, and keeps a left navigation drawer plus a right drawer whose view changes
 * with the screen. The screen id in currentScreen is the shared state that showScreen,
 * onCreateOptionsMenu, onOptionsItemSelected, onBackPressed and the receivers all branch on.
 * Callers must set it and install the matching right menu before calling showScreen. Location
 * flows from GpsLocationCallback into the application object and out to other components as
 * LOCATION_CHANGED broadcasts. Fragments are told about toolbar actions through BACK_PRESSED,
 * LEGEND_ACTION, ALERT_SHARE and SWITCH_SHARE_METHOD broadcasts. At startup it also refreshes
 * saved locations in the background and copies server settings into preferences.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.api.ApiClient;
import app.api.WeatherService;
import app.config.AppPreferences;
import app.util.ErrorLogger;
import app.util.NetworkUtils;
import app.weather.adapter.LeftMenuAdapter;
import app.weather.fragments.AgriculturalFrostFragment;
import app.weather.fragments.AlertListFragment;
import app.weather.fragments.AlertsMapFragment2;
import app.weather.fragments.CurrentConditionsFragment;
import app.weather.fragments.LightningFragment;
import app.weather.fragments.MarineForecastFragment;
import app.weather.fragments.RadarImagesFragment;
import app.weather.fragments.SatelliteImagesFragment;
import app.weather.fragments.SeaTemperatureFragment;
import app.weather.fragments.SettingsFragment;
import app.weather.fragments.ShareWeatherFragment;
import app.weather.fragments.SnowThicknessFragment;
import app.weather.fragments.WeatherFragment;
import app.weather.fragments.WeatherMapFragment;
import app.location.LocationHelper;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocationList;
import tr.com.beldelin.meteoroloji.view.components.DrawerNavigationView;
import tr.com.beldelin.meteoroloji.view.components.RightMenuRadarSettings;
import tr.com.beldelin.meteoroloji.view.components.RightMenuSeaTemperatures;
import tr.com.beldelin.meteoroloji.view.components.RightMenuSnowThickness;
import tr.com.beldelin.meteoroloji.view.components.RightMenuWeatherLocation;
import tr.com.beldelin.meteoroloji.view.util.GeoDateHelper;
import tr.com.beldelin.meteoroloji.view.util.NotificationUtil;
import tr.com.beldelin.meteoroloji.view.util.RadioPlayerHelper;
import tr.gov.privaria.meteorolojihavadurumu.application.MeteorologyApplication;

/**
 * Screen ids used here are 0 weather, 1 current conditions, 2 satellite, 3 radar, 5 agricultural
 * frost, 6 regions, 7 sea temperatures, 8 snow thickness, 9 lightning, 12 share, 13 alerts, 14
 * meteo alarm, 15 settings and 17 forecast maps. Ids 4, 10, 11 and 16 open something outside the
 * fragment container instead.
 */
public class MainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView titleText;
    private MenuItem rightMenuItem, leftMenuItem;
    private AppBarLayout appBar;
    private View appBarDivider;

    private ListView leftMenuList;
    /**
     * The layout holds the left drawer at Gravity.START and, on screens 0, 2, 3, 5, 7 and 8, a
     * right drawer at Gravity.END. The right drawer is removed and added again by hand whenever
     * the screen changes.
     */
    DrawerLayout drawerLayout;
    /**
     * The declared type is the common base, but screens 0, 7 and 8 cast it to their own subclass.
     * The actual class must therefore match currentScreen whenever showScreen or
     * onCreateOptionsMenu runs.
     */
    DrawerNavigationView rightMenu;
    /**
     * Filled in onCreate, each scaled to one square size taken from a dimension resource. Any of
     * them stays null if its drawable resource cannot be loaded.
     */
    private BitmapDrawable manageLocationIcon, emptyIcon, manageLocationBlueIcon, backIcon, cameraOnIcon, screenshotOnIcon;
    private BitmapDrawable searchIcon, questionMarkIcon, satelliteImagesIcon, radarImagesIcon, snowThicknessIcon, skiingIcon, listViewIcon, pictureIcon;
    /**
     * SRC_ATOP filters that recolor the toolbar navigation icon: white over the transparent
     * weather bar, and the primary color over the white bars of the other screens.
     */
    private PorterDuffColorFilter whiteFilter, primaryColorFilter;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Last menu preferences the left menu was built from. loadLeftMenu compares against it and
     * skips rebuilding when nothing changed.
     */
    private Resource currentResource;
    /**
     * Drives the options menu switch and back handling. Screens 6 and 15 store -1 here, so their
     * options menu falls to the default case with both items disabled.
     */
    int currentScreen;

    /**
     * True only while the meteo alarm screen was opened with an alert number, city and color all
     * present. onBackPressed reads it to decide whether back goes to the fragment.
     */
    public Boolean colorCodeActive;
    /**
     * Filled from launch or new-intent extras and consumed by showScreen for screens 13 and 14,
     * which clear the values after passing them on.
     */
    private String pendingAlertNo = null, pendingCity = null, pendingColor = null;
    AppPreferences prefs;

    /**
     * Registered in onResume and unregistered in onPause, so it listens only while the activity is
     * in the foreground.
     */
    private ConnectivityReceiver connectivityReceiver = null;
    private ProvidersChangedReceiver providersReceiver;
    /**
     * Created lazily by startLocationUpdates and the connectivity receiver, and created afresh
     * each onResume. stopLocationUpdates sets it back to null.
     */
    LocationHelper locationHelper = null;
    /**
     * onResume and an in-border fix set this to false. An out-of-border fix shows the toast only
     * while it is false, then sets it true, so the toast appears once until the next resume or
     * in-border fix.
     */
    boolean canShowGpsToast = true;
    /**
     * Set by GpsLocationCallback. When true, the weather screen shows the active location icon
     * even with no saved locations.
     */
    boolean inBorders = false;
    /**
     * Kept only in memory, so the fine location request is made at most once per activity
     * instance. After that onResume goes on to start updates even if the request was denied.
     */
    boolean locationPermissionAsked = false;
    SlidingUpPanelLayout slidingPanel;

    private boolean isCameraMode = true;

    /**
     * Flips between camera and screenshot sharing. It updates the right item's icon and
     * accessibility title to match the new mode and then tells listeners to switch.
     */
    private void toggleShareMethod() {
        if (isCameraMode) {
            isCameraMode = false;
            rightMenuItem.setIcon(screenshotOnIcon);
            rightMenuItem.setTitle(getResources().getString(R.string.cntdes_screenshot));
        } else {
            isCameraMode = true;
            rightMenuItem.setIcon(cameraOnIcon);
            rightMenuItem.setTitle(getResources().getString(R.string.cntdes_camera));
        }
        // The intent carries no extra, so a listener learns only that a switch happened, not which
        // mode is now active.
        sendBroadcast(new Intent("tr.com.beldelin.meteoroloji.SWITCH_SHARE_METHOD"));
    }

    /**
     * Set to false when the launch intent carries an alert, so onCreate opens screen 13 or 14
     * instead of the weather screen.
     */
    private boolean showDefaultLocation = true;
    /**
     * Written by showScreen(0) and the connectivity receiver, and read by onCreateOptionsMenu to
     * choose the location icon on screen 0.
     */
    boolean networkAvailable = true;

    /**
     * True while a fragment has taken over the toolbar with a back arrow through one of the
     * showTitleWithBack methods. In that state back goes to the default or the fragment instead of
     * returning to weather.
     */
    private boolean inSubScreen = false;
    /**
     * Set by onNewIntent and cleared by onResume once the new intent's alert extras have been
     * handled.
     */
    private boolean newIntentReceived = false;
    /**
     * Toggled by the legend action on the snow screen. It selects the left item's icon and is
     * passed to the snow fragment and the snow right menu.
     */
    private boolean snowLegendMode = false;
    /**
     * Remembers which icon updateRadarIcon last chose, so a rebuilt options menu on screen 1 shows
     * the same one.
     */
    private boolean radarAlternateView = false;

    /**
     * Applies only from API 30 (R). Below that the method does nothing. When the platform says a
     * rationale should be shown, the request waits for the user to confirm the dialog. Cancel
     * dismisses it without requesting. The result comes back under code 1002, which
     * onRequestPermissionsResult has no branch for.
     */
    public void requestBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_requirement)
                        .setMessage(R.string.permission_requirement_info)
                        .setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 1002);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 1002);
            }
        }
    }

    public void requestFineLocationPermission() {
        // Code 1000. A grant in onRequestPermissionsResult starts location updates.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1000);
    }

    public void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that
        // nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1003);
        }
    }

    /**
     * Below API 33 notifications need no runtime grant, so the method reports true and onResume
     * skips the notification request.
     */
    public boolean hasNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Builds three parallel lists, one entry per drawer row at the same index in each: ten main
     * rows, then four extra rows appended after them. The adapter is installed only when the
     * asynchronous alert request finishes, whether it succeeds or fails, so until then the list
     * keeps its previous adapter.
     */
    void loadLeftMenu() {
        Resource appSettings = this.prefs.getMenuPreferences();
        // On the first call currentResource is null, so the menu is always built once. Later calls
        // rebuild only when the stored menu preferences differ by equals.
        if (this.currentResource == null || !this.currentResource.equals(appSettings)) {
            this.currentResource = appSettings;
            // The order of add calls across the three lists may differ inside a row, as with the
            // meteo alarm row. Only the per-list order has to line up.
            List titles = new ArrayList();
            List iconIds = new ArrayList();
            List screenIds = new ArrayList();
            titles.add(getResources().getString(R.string.weather));
            iconIds.add(R.drawable.home);
            // These ids are what onItemClick dispatches on through LeftMenuAdapter.getIdAt. The 17
            // for the map row must match the branch for 17 there and in showScreen.
            screenIds.add(0);
            titles.add(getResources().getString(R.string.current_conditions));
            iconIds.add(R.drawable.current_conditions);
            screenIds.add(1);
            titles.add(getResources().getString(R.string.weather_map_view));
            iconIds.add(R.drawable.ic_picture);
            screenIds.add(17);
            titles.add(getResources().getString(R.string.radar_images));
            iconIds.add(R.drawable.radar_images);
            screenIds.add(3);
            titles.add(getResources().getString(R.string.satellite_images));
            iconIds.add(R.drawable.satellite_images);
            screenIds.add(2);
            titles.add(getResources().getString(R.string.lightning_tracker));
            iconIds.add(R.drawable.lightning);
            screenIds.add(9);
            titles.add(getResources().getString(R.string.snow_thickness));
            iconIds.add(R.drawable.snow_thickness);
            screenIds.add(8);
            titles.add(getResources().getString(R.string.sea_temperatures));
            iconIds.add(R.drawable.sea_temperatures);
            screenIds.add(7);
            titles.add(getResources().getString(R.string.meteo_alarm));
            screenIds.add(14);
            iconIds.add(R.drawable.meteoalaram);
            titles.add(getResources().getString(R.string.alerts));
            screenIds.add(13);
            iconIds.add(R.drawable.meteorological_alerts);
            // The share, radio, other applications and settings rows come after the main rows.
            List extraTitles = new ArrayList();
            List extraIconIds = new ArrayList();
            List extraScreenIds = new ArrayList();
            extraTitles.add(getResources().getString(R.string.share_weather));
            extraScreenIds.add(12);
            extraIconIds.add(R.drawable.share_weather);
            extraTitles.add(getResources().getString(R.string.radio));
            extraIconIds.add(R.drawable.c_radio_icon);
            extraScreenIds.add(11);
            extraTitles.add(getResources().getString(R.string.our_other_applications));
            extraScreenIds.add(16);
            extraIconIds.add(R.drawable.other_applications);
            extraTitles.add(getResources().getString(R.string.settings));
            extraScreenIds.add(15);
            extraIconIds.add(R.drawable.settings);
            // Taken before the extras are appended, so it is the index of the last main row: ten
            // main ids give 9. The same value goes to the adapter for two parameters.
            final int size = screenIds.size() - 1;
            iconIds.addAll(extraIconIds);
            titles.addAll(extraTitles);
            screenIds.addAll(extraScreenIds);

            // Retrofit on Android delivers these callbacks on the main thread, so setting the
            // adapter there is allowed.
            ApiClient.getService(getApplicationContext())
                    .getAlerts()
                    .enqueue(new Callback<ResourceList>() {
                        @Override
                        public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                            // True only for a non-null, non-empty body. A failed request passes
                            // false instead.
                            boolean hasMeteoAlarms = response.body() != null && !response.body().isEmpty();

                            MainActivity.this.leftMenuList.setAdapter(new LeftMenuAdapter(getApplicationContext(), iconIds, titles, screenIds, size, size, hasMeteoAlarms));
                        }

                        @Override
                        public void onFailure(Call<ResourceList> call, Throwable t) {
                            t.printStackTrace();
                            // On failure the menu is still built, only with the meteo alarm flag
                            // false.
                            MainActivity.this.leftMenuList.setAdapter(new LeftMenuAdapter(getApplicationContext(), iconIds, titles, screenIds, size, size, false));
                        }
                    });
        }
    }

    /**
     * Swaps in the fragment for screenId and restyles the app bar. Every id sent here has a
     * branch below; an id without one would leave fragment null. Callers set currentScreen and
     * install the matching right menu first, since ids 0, 7 and 8 cast rightMenu to their own menu
     * type.
     */
    void showScreen(int screenId) {
        // Stays null for any id without a branch below.
        Fragment fragment = null;
        // Every screen starts outside a sub-screen and without the color-code state. Only the
        // screen 14 branch sets the latter again.
        this.inSubScreen = false;
        this.colorCodeActive = false;
        if (screenId == 0) {
            // Assumes the network is up, then lowers the flag if the online check fails.
            // onCreateOptionsMenu reads the result to pick the location icon.
            this.networkAvailable = true;
            if (getSupportActionBar() != null) {
                this.titleText.setText("");
            }
            // Screen 0 draws under a transparent app bar with the divider gone. Every other screen
            // uses white with the divider visible.
            this.appBar.setBackgroundColor(Color.TRANSPARENT);
            this.appBarDivider.setVisibility(View.GONE);
            ((RightMenuWeatherLocation) this.rightMenu).loadLocations();
            // Online shows the white location icon and white navigation tint over the transparent
            // bar. Offline shows the blue icon and primary tint.
            if (NetworkUtils.isOnline(this)) {
                showActiveLocationIcons();
            } else {
                this.networkAvailable = false;
                showInactiveLocationIcons();
            }
            fragment = new WeatherFragment();
        } else {
            // The sea and snow right menus load their lists before the fragment is built. The
            // casts rely on the caller having installed the matching menu.
            if (screenId == 7) {
                ((RightMenuSeaTemperatures) this.rightMenu).loadSeaLocations();
            }
            if (screenId == 8) {
                ((RightMenuSnowThickness) this.rightMenu).loadSnowLocations(this.snowLegendMode);
            }
            // Primary tint so the navigation icon stays visible on the white bar every non-weather
            // screen uses.
            if (this.toolbar.getNavigationIcon() != null) {
                this.toolbar.getNavigationIcon().setColorFilter(this.primaryColorFilter);
            }
            this.appBar.setBackgroundColor(Color.WHITE);
            this.appBarDivider.setVisibility(View.VISIBLE);
            if (screenId == 1) {
                this.titleText.setText(getResources().getString(R.string.current_conditions));
                fragment = new CurrentConditionsFragment();
            } else if (screenId == 17) {
                this.titleText.setText(getResources().getString(R.string.forecast_maps));
                fragment = new WeatherMapFragment();
            } else if (screenId == 2) {
                this.titleText.setText(getResources().getString(R.string.satellite_images));
                fragment = new SatelliteImagesFragment();
            } else if (screenId == 3) {
                this.titleText.setText(getResources().getString(R.string.radar_images));
                fragment = new RadarImagesFragment();
            } else if (screenId == 5) {
                this.titleText.setText(getResources().getString(R.string.agricultural_frost));
                fragment = new AgriculturalFrostFragment();
            } else if (screenId == 6) {
                this.titleText.setText(getResources().getString(R.string.regions));
                fragment = new MarineForecastFragment();
            } else if (screenId == 7) {
                this.titleText.setText(getResources().getString(R.string.sea_temperatures_header));
                fragment = new SeaTemperatureFragment();
            } else if (screenId == 8) {
                this.titleText.setText(getResources().getString(R.string.snow_thickness_header));
                fragment = SnowThicknessFragment.newInstance(this.snowLegendMode);
            } else if (screenId == 9) {
                this.titleText.setText(getResources().getString(R.string.lightning_tracker));
                fragment = new LightningFragment();
            } else if (screenId == 12) {
                this.titleText.setText(getResources().getString(R.string.share_weather));
                fragment = new ShareWeatherFragment();
            } else if (screenId == 13) {
                this.titleText.setText(getResources().getString(R.string.alerts));
                // A null pending number opens the plain list. After use it is cleared so a later
                // visit from the drawer opens the list without a preselected alert.
                fragment = AlertListFragment.newInstance(this.pendingAlertNo);
                this.pendingAlertNo = null;
            } else if (screenId == 14) {
                // The meteo alarm screen hides the divider even though the white bar was just set.
                this.appBarDivider.setVisibility(View.GONE);
                this.titleText.setText(R.string.meteo_alarm);
                // All three values are needed for the color-code view. If any is missing the plain
                // map opens and the pending values are left as they are.
                if (this.pendingAlertNo == null || this.pendingCity == null || this.pendingColor == null) {
                    fragment = new AlertsMapFragment2();
                } else {
                    this.colorCodeActive = true;
                    fragment = AlertsMapFragment2.newInstance(this.pendingAlertNo, this.pendingCity, this.pendingColor);
                    this.pendingAlertNo = null;
                    this.pendingCity = null;
                    this.pendingColor = null;
                }
            } else if (screenId == 15) {
                this.titleText.setText(getResources().getString(R.string.settings));
                fragment = new SettingsFragment();
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Clears every back-stack entry so the new screen starts with no sub-screens underneath.
        // The exception the fragment manager raises when its state is already saved is ignored,
        // and the replace below still runs.
        try {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
        }
        // replace removes whatever fragment was in the container before adding the new one.
        transaction.replace(R.id.view_container, fragment);
        transaction.commit();
        // Picking a screen from the drawer also closes the drawer.
        this.drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Starts updates every 15000 ms, never faster than every 5000 ms, at high accuracy. With
     * location services off no updates are requested. On the weather screen the icon then depends
     * only on whether any locations are saved.
     */
    void startLocationUpdates() {
        if (this.locationHelper == null) {
            this.locationHelper = new LocationHelper(this);
        }
        LocationRequest request = new LocationRequest();
        request.setInterval(15000L);
        request.setFastestInterval(5000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        Log.d("GpsTest", "Location Registered");
        // The callback is registered only while location is enabled. The connectivity receiver
        // calls this method again when providers change.
        if (this.locationHelper.isLocationEnabled()) {
            this.locationHelper.requestCallbackUpdates(new GpsLocationCallback(), request);
        } else if (this.currentScreen == 0) {
            ArrayList locations = this.prefs.getLocations();
            if (locations == null || locations.size() <= 0) {
                showInactiveLocationIcons();
            } else {
                showActiveLocationIcons();
            }
        }
    }

    /**
     * The blue location icon with primary tint. Screen 0 uses it when there is nothing to show a
     * location for.
     */
    public void showInactiveLocationIcons() {
        if (this.rightMenuItem != null) {
            this.rightMenuItem.setIcon(this.manageLocationBlueIcon);
        }
        if (this.leftMenuItem != null) {
            this.leftMenuItem.setIcon(this.emptyIcon);
        }
        if (this.toolbar.getNavigationIcon() != null) {
            this.toolbar.getNavigationIcon().setColorFilter(this.primaryColorFilter);
        }
    }

    /**
     * The white location icon with white tint, for the transparent weather bar. The left item gets
     * the empty icon in both states.
     */
    public void showActiveLocationIcons() {
        if (this.rightMenuItem != null) {
            this.rightMenuItem.setIcon(this.manageLocationIcon);
        }
        if (this.leftMenuItem != null) {
            this.leftMenuItem.setIcon(this.emptyIcon);
        }
        if (this.toolbar.getNavigationIcon() != null) {
            this.toolbar.getNavigationIcon().setColorFilter(this.whiteFilter);
        }
    }

    /**
     * Clearing the helper makes the next start create a fresh one.
     */
    void stopLocationUpdates() {
        if (this.locationHelper != null) {
            this.locationHelper.removeCallbackUpdates();
            this.locationHelper = null;
        }
    }

    /**
     * Restores the drawer indicator and white bar for the alert list, and blanks and disables the
     * right item, which screen 13 has no use for.
     */
    public void showAlertsTitle() {
        this.titleText.setText(getResources().getString(R.string.alerts));
        this.drawerToggle.setDrawerIndicatorEnabled(true);
        if (this.toolbar.getNavigationIcon() != null) {
            this.toolbar.getNavigationIcon().setColorFilter(this.primaryColorFilter);
        }
        this.appBar.setBackgroundColor(Color.WHITE);
        this.appBarDivider.setVisibility(View.VISIBLE);
        if (this.rightMenuItem != null) {
            this.rightMenuItem.setEnabled(false);
            this.rightMenuItem.setIcon(this.emptyIcon);
        }
        this.inSubScreen = false;
    }

    /**
     * Like showAlertsTitle, but leaves the right item untouched.
     */
    public void showRegionsTitle() {
        this.titleText.setText(getResources().getString(R.string.regions));
        this.drawerToggle.setDrawerIndicatorEnabled(true);
        if (this.toolbar.getNavigationIcon() != null) {
            this.toolbar.getNavigationIcon().setColorFilter(this.primaryColorFilter);
        }
        this.appBar.setBackgroundColor(Color.WHITE);
        this.appBarDivider.setVisibility(View.VISIBLE);
        this.inSubScreen = false;
    }

    /**
     * Replaces the drawer indicator with the scaled back icon and marks a sub-screen, so
     * onBackPressed falls through to the default behavior.
     */
    public void showTitleWithBackNavigation(String title) {
        this.titleText.setText(title);
        this.appBar.setBackgroundColor(Color.WHITE);
        this.appBarDivider.setVisibility(View.VISIBLE);
        this.drawerToggle.setDrawerIndicatorEnabled(false);
        this.drawerToggle.setHomeAsUpIndicator(this.backIcon);
        this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Calls the inherited onBackPressed directly, skipping this class's override and
                // its drawer and screen checks.
                MainActivity.super.onBackPressed();
            }
        });
        this.inSubScreen = true;
    }

    /**
     * The map view shows the list icon and any other mode shows the picture icon, so the icon
     * names the mode a tap switches to. The flag keeps the choice for menu rebuilds. rightMenuItem
     * must already exist.
     */
    public void updateRadarIcon(CurrentConditionsFragment.ViewMode mode) {
        if (mode == CurrentConditionsFragment.ViewMode.MAP_VIEW) {
            this.radarAlternateView = false;
            this.rightMenuItem.setIcon(this.listViewIcon);
            return;
        }
        this.radarAlternateView = true;
        this.rightMenuItem.setIcon(this.pictureIcon);
    }

    /**
     * Like showTitleWithBackNavigation, but the back arrow sends BACK_PRESSED for the fragment to
     * handle, and the right item is blanked and disabled.
     */
    public void showTitleWithBackBroadcast(String title) {
        this.titleText.setText(title);
        this.appBar.setBackgroundColor(Color.WHITE);
        this.appBarDivider.setVisibility(View.VISIBLE);
        if (this.rightMenuItem != null) {
            this.rightMenuItem.setEnabled(false);
            this.rightMenuItem.setIcon(this.emptyIcon);
        }
        this.drawerToggle.setDrawerIndicatorEnabled(false);
        this.drawerToggle.setHomeAsUpIndicator(this.backIcon);
        this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent("tr.com.beldelin.meteoroloji.BACK_PRESSED");
                MainActivity.this.sendBroadcast(intent);
            }
        });
        this.inSubScreen = true;
    }

    /**
     * Returns from a current-conditions sub-screen to the main bar, with the right item enabled
     * and showing the picture icon.
     */
    public void showCurrentConditionsTitle() {
        this.titleText.setText(getResources().getString(R.string.current_conditions));
        this.drawerToggle.setDrawerIndicatorEnabled(true);
        if (this.rightMenuItem != null) {
            this.rightMenuItem.setEnabled(true);
            this.rightMenuItem.setIcon(this.pictureIcon);
        }
        if (this.toolbar.getNavigationIcon() != null) {
            this.toolbar.getNavigationIcon().setColorFilter(this.primaryColorFilter);
        }
        this.appBar.setBackgroundColor(Color.WHITE);
        this.appBarDivider.setVisibility(View.VISIBLE);
        this.inSubScreen = false;
    }

    /**
     * Order matters: the checks on the drawers at Gravity.START and Gravity.END come
     * first. A meteo alarm not opened from a notification, and a current-conditions
     * sub-screen, pass back to their fragment by broadcast. Only the weather screen and
     * sub-screens fall through to the default behavior. Every other screen returns to weather by
     * rebuilding the location right menu, the same way selecting the first drawer item does.
     */
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawer(Gravity.START);
        } else if (this.drawerLayout.isDrawerOpen(Gravity.END)) {
            this.drawerLayout.closeDrawer(Gravity.END);
        } else if (this.currentScreen == 14 && !this.colorCodeActive) {
            sendBroadcast(new Intent("tr.com.beldelin.meteoroloji.BACK_PRESSED"));
        } else if (this.currentScreen == 1 && this.inSubScreen) {
            sendBroadcast(new Intent("tr.com.beldelin.meteoroloji.BACK_PRESSED"));
        } else if (this.currentScreen == 0 || this.inSubScreen) {
            super.onBackPressed();
        } else {
            // Builds a fresh weather right menu and installs it before switching to screen 0,
            // because showScreen(0) casts rightMenu to RightMenuWeatherLocation.
            this.drawerLayout.removeView(this.rightMenu);
            this.rightMenu = (RightMenuWeatherLocation) getLayoutInflater().inflate(R.layout.right_menu, this.drawerLayout, false);
            try {
                ViewGroup.LayoutParams layoutParams = this.rightMenu.getLayoutParams();
                double width = getResources().getDisplayMetrics().widthPixels;
                // The drawer is 85 percent of the screen width: 1080 pixels give 918. A failure
                // here is logged and the inflated width is kept.
                layoutParams.width = (int) (width * 0.85d);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.rightMenuItem.setEnabled(true);
            this.leftMenuItem.setEnabled(false);
            this.leftMenuItem.setIcon(this.emptyIcon);
            this.drawerLayout.addView(this.rightMenu);
            // currentScreen is set before showScreen so the options menu rebuild sees screen 0.
            this.currentScreen = 0;
            // Called after addView so the menu is attached to the drawer it sets itself up with.
            this.rightMenu.setupWithDrawer(this.drawerLayout);
            showScreen(0);
        }
    }

    /**
     * Order matters: the icons and pending alert extras come first, then the toolbar and drawers,
     * then preferences, which loadLeftMenu and showScreen read. Only then is the first screen
     * shown, followed by the server requests and the providers receiver.
     */
    protected void onCreate(Bundle savedInstanceState) {
        Drawable skiingDrawable;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DeviceTokenRegistrar.registerDeviceToken(getApplicationContext());
        try {
            // A failure to initialize maps is logged and startup continues.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Width and height come from the same dimension, so every scaled icon is square.
        int rightMenuIconSize = getResources().getDimensionPixelSize(R.dimen.actionMenuRightDimen);
        int rightMenuIconHeight = getResources().getDimensionPixelSize(R.dimen.actionMenuRightDimen);
        // SRC_ATOP recolors only the icon's opaque pixels and keeps its shape.
        this.whiteFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        this.primaryColorFilter = new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        Drawable iconDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.manage_location, getTheme());
        if (iconDrawable != null) {
            // The cast requires the resource to be a bitmap drawable. Scaling with filter false
            // uses nearest-neighbor sampling.
            Bitmap bitmapManageIcon = Bitmap.createScaledBitmap(((BitmapDrawable) iconDrawable).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false);
            this.manageLocationIcon = new BitmapDrawable(getResources(), bitmapManageIcon);
        }
        iconDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.manage_location_blue, getTheme());
        if (iconDrawable != null) {
            Bitmap bitmapManageLocationBlueIcon = Bitmap.createScaledBitmap(((BitmapDrawable) iconDrawable).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false);
            this.manageLocationBlueIcon = new BitmapDrawable(getResources(), bitmapManageLocationBlueIcon);
        }
        iconDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back, getTheme());
        if (iconDrawable != null) {
            Bitmap bitmapBackIcon = Bitmap.createScaledBitmap(((BitmapDrawable) iconDrawable).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false);
            this.backIcon = new BitmapDrawable(getResources(), bitmapBackIcon);
        }
        iconDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.share_weather, getTheme());
        if (iconDrawable != null) {
            new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(((BitmapDrawable) iconDrawable).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false));
        }
        Drawable dCameraOn = ResourcesCompat.getDrawable(getResources(), R.drawable.c_share_weather_camera_on, getTheme());
        if (dCameraOn != null) {
            Bitmap bitmapCameraOn = Bitmap.createScaledBitmap(((BitmapDrawable) dCameraOn).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false);
            this.cameraOnIcon = new BitmapDrawable(getResources(), bitmapCameraOn);
        }
        Drawable dScreenshot = ResourcesCompat.getDrawable(getResources(), R.drawable.c_share_weather_screenshot_on, getTheme());
        if (dScreenshot != null) {
            Bitmap bitmapScreenshot = Bitmap.createScaledBitmap(((BitmapDrawable) dScreenshot).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false);
            this.screenshotOnIcon = new BitmapDrawable(getResources(), bitmapScreenshot);
        }
        iconDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.empty_icon, getTheme());
        if (iconDrawable != null) {
            Bitmap bitmapEmptyIcon = Bitmap.createScaledBitmap(((BitmapDrawable) iconDrawable).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false);
            this.emptyIcon = new BitmapDrawable(getResources(), bitmapEmptyIcon);
        }
        iconDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_search_holo_dark, getTheme());
        if (iconDrawable != null) {
            Bitmap bitmapSearchIcon = Bitmap.createScaledBitmap(((BitmapDrawable) iconDrawable).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false);
            this.searchIcon = new BitmapDrawable(getResources(), bitmapSearchIcon);
        }
        iconDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_question_mark, getTheme());
        if (iconDrawable != null) {
            Bitmap bitmapQuestionMarkIcon = Bitmap.createScaledBitmap(((BitmapDrawable) iconDrawable).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false);
            this.questionMarkIcon = new BitmapDrawable(getResources(), bitmapQuestionMarkIcon);
        }
        iconDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.satellite_images, getTheme());
        if (iconDrawable != null) {
            Bitmap bitmapSatelliteIcon = Bitmap.createScaledBitmap(((BitmapDrawable) iconDrawable).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false);
            this.satelliteImagesIcon = new BitmapDrawable(getResources(), bitmapSatelliteIcon);
        }
        iconDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.radar_images, getTheme());
        if (iconDrawable != null) {
            Bitmap bitmapRadarIcon = Bitmap.createScaledBitmap(((BitmapDrawable) iconDrawable).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false);
            this.radarImagesIcon = new BitmapDrawable(getResources(), bitmapRadarIcon);
        }
        iconDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.snow_thickness, getTheme());
        if (iconDrawable != null) {
            Bitmap bitmapSnowThicknessIcon = Bitmap.createScaledBitmap(((BitmapDrawable) iconDrawable).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false);
            this.snowThicknessIcon = new BitmapDrawable(getResources(), bitmapSnowThicknessIcon);
        }
        skiingDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.skiing, getTheme());
        if (skiingDrawable != null) {
            Bitmap bitmapSkiingIcon = Bitmap.createScaledBitmap(((BitmapDrawable) skiingDrawable).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false);
            this.skiingIcon = new BitmapDrawable(getResources(), bitmapSkiingIcon);
        }
        skiingDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_list_view, getTheme());
        if (skiingDrawable != null) {
            Bitmap bitmapListViewIcon = Bitmap.createScaledBitmap(((BitmapDrawable) skiingDrawable).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false);
            this.listViewIcon = new BitmapDrawable(getResources(), bitmapListViewIcon);
        }
        skiingDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_picture, getTheme());
        if (skiingDrawable != null) {
            Bitmap bitmapPictureIcon = Bitmap.createScaledBitmap(((BitmapDrawable) skiingDrawable).getBitmap(), rightMenuIconSize, rightMenuIconHeight, false);
            this.pictureIcon = new BitmapDrawable(getResources(), bitmapPictureIcon);
        }
        // An alert number from a notification selects the alert list. The extra is removed from
        // the intent so it is consumed once.
        String alertNo = getIntent().getStringExtra("alertNo");
        if (alertNo != null) {
            this.pendingAlertNo = alertNo;
            getIntent().removeExtra("alertNo");
            this.showDefaultLocation = false;
        }
        // A meteo alarm extra overwrites any alert number read above. Its city and color decide
        // later whether screen 14 or 13 opens.
        String meteoAlarmNo = getIntent().getStringExtra("meteoAlarmNo");
        if (meteoAlarmNo != null) {
            this.pendingCity = getIntent().getStringExtra("city");
            this.pendingColor = getIntent().getStringExtra("color");
            this.pendingAlertNo = meteoAlarmNo;
            getIntent().removeExtra("meteoAlarmNo");
            getIntent().removeExtra("city");
            getIntent().removeExtra("color");
            this.showDefaultLocation = false;
        }
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            // The home button is shown, and the title lives in the separate titleText view instead
            // of the action bar's own title.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        this.titleText = (TextView) findViewById(R.id.title_bar);
        this.appBar = (AppBarLayout) findViewById(R.id.appBarLayout);
        this.appBarDivider = findViewById(R.id.appbar_divider);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The left drawer is inflated with the drawer layout as parent, so it gets drawer layout
        // params, but it is added by hand at 85 percent of the screen width.
        NavigationView leftMenu = (NavigationView) getLayoutInflater().inflate(R.layout.left_menu, this.drawerLayout, false);
        try {
            ViewGroup.LayoutParams leftMenuParams = leftMenu.getLayoutParams();
            double screenWidth = getResources().getDisplayMetrics().widthPixels;
            leftMenuParams.width = (int) (screenWidth * 0.85d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.drawerLayout.addView(leftMenu);
        this.slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // A zero panel height and shadow hide the radio panel until RadioPlayerHelper shows it.
        this.slidingPanel.setPanelHeight(0);
        this.slidingPanel.setShadowHeight(0);
        RadioPlayerHelper.setupControls(this, this.slidingPanel);
        // Whenever a drawer starts being dragged or settling, the left menu is reloaded if it is
        // not already open, and the options menu is rebuilt so its icons match the current state.
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_SETTLING || newState == DrawerLayout.STATE_DRAGGING) {
                    if (!MainActivity.this.drawerLayout.isDrawerOpen(Gravity.START)) {
                        MainActivity.this.loadLeftMenu();
                    }
                    MainActivity.this.invalidateOptionsMenu();
                }
            }
        };
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        // syncState puts the indicator in step with the drawer's current open state.
        this.drawerToggle.syncState();
        if (this.toolbar.getNavigationIcon() != null) {
            this.toolbar.getNavigationIcon().setColorFilter(this.primaryColorFilter);
        }
        TextView versionText = (TextView) leftMenu.findViewById(R.id.left_menu_version_text);
        try {
            // A missing package entry is only logged, and the text keeps its layout value.
            versionText.setText("Meteoroloji v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e3) {
            e3.printStackTrace();
        }
        leftMenu.findViewById(R.id.left_menu_link).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.weather-agency.example"));
                MainActivity.this.startActivity(intent);
            }
        });
        this.leftMenuList = (ListView) leftMenu.findViewById(R.id.left_menu_first_list_view);
        // Screens with their own right menu (0, 2, 3, 5, 7, 8) swap the right drawer before
        // showing the screen. Reselecting the current one only reshows it. Screens without one
        // just remove the right drawer. Ids 4, 10, 11 and 16 leave the fragment container alone.
        this.leftMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The id comes from the adapter, so it is the screen id given in loadLeftMenu
                // rather than the row position.
                long selectedItemId = ((LeftMenuAdapter) adapterView.getAdapter()).getIdAt(position);
                if (selectedItemId == 0) {
                    // The weather menu is rebuilt only when coming from another screen. Screen 0
                    // is reshown either way.
                    if (MainActivity.this.currentScreen != 0) {
                        MainActivity.this.drawerLayout.removeView(MainActivity.this.rightMenu);
                        MainActivity.this.rightMenu = (RightMenuWeatherLocation) MainActivity.this.getLayoutInflater().inflate(R.layout.right_menu, MainActivity.this.drawerLayout, false);
                        try {
                            ViewGroup.LayoutParams rightMenuParams = MainActivity.this.rightMenu.getLayoutParams();
                            double screenWidth = MainActivity.this.getResources().getDisplayMetrics().widthPixels;
                            rightMenuParams.width = (int) (screenWidth * 0.85d);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity.this.drawerLayout.addView(MainActivity.this.rightMenu);
                        MainActivity.this.currentScreen = 0;
                        MainActivity.this.rightMenu.setupWithDrawer(MainActivity.this.drawerLayout);
                    }
                    MainActivity.this.showScreen(0);
                } else if (selectedItemId == 1) {
                    // currentScreen is set before showScreen so the options menu invalidation that
                    // follows matches the new screen.
                    MainActivity.this.currentScreen = 1;
                    MainActivity.this.drawerLayout.removeView(MainActivity.this.rightMenu);
                    MainActivity.this.showScreen(1);
                } else if (selectedItemId == 17) {
                    MainActivity.this.currentScreen = 17;
                    MainActivity.this.drawerLayout.removeView(MainActivity.this.rightMenu);
                    MainActivity.this.showScreen(17);
                } else if (selectedItemId == 3) {
                    if (MainActivity.this.currentScreen == 3) {
                        MainActivity.this.showScreen(3);
                        return;
                    }
                    MainActivity.this.drawerLayout.removeView(MainActivity.this.rightMenu);
                    // Assigning the field without MainActivity.this reaches the same field.
                    rightMenu = (DrawerNavigationView) MainActivity.this.getLayoutInflater().inflate(R.layout.right_menu_radar_images_settings, MainActivity.this.drawerLayout, false);
                    MainActivity.this.drawerLayout.addView(MainActivity.this.rightMenu);
                    MainActivity.this.currentScreen = 3;
                    MainActivity.this.rightMenu.setupWithDrawer(MainActivity.this.drawerLayout);
                    MainActivity.this.showScreen(3);
                } else if (selectedItemId == 2) {
                    if (MainActivity.this.currentScreen == 2) {
                        MainActivity.this.showScreen(2);
                        return;
                    }
                    MainActivity.this.drawerLayout.removeView(MainActivity.this.rightMenu);
                    rightMenu = (DrawerNavigationView) MainActivity.this.getLayoutInflater().inflate(R.layout.right_menu_satellite_images_settings, MainActivity.this.drawerLayout, false);
                    MainActivity.this.drawerLayout.addView(MainActivity.this.rightMenu);
                    MainActivity.this.currentScreen = 2;
                    MainActivity.this.rightMenu.setupWithDrawer(MainActivity.this.drawerLayout);
                    MainActivity.this.showScreen(2);
                } else if (selectedItemId == 4) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://farm.weather-agency.example"));
                    MainActivity.this.startActivity(intent);
                } else if (selectedItemId == 5) {
                    if (MainActivity.this.currentScreen == 5) {
                        MainActivity.this.showScreen(5);
                        return;
                    }
                    MainActivity.this.drawerLayout.removeView(MainActivity.this.rightMenu);
                    // Agricultural frost reuses the radar settings layout for its right drawer.
                    rightMenu = (DrawerNavigationView) MainActivity.this.getLayoutInflater().inflate(R.layout.right_menu_radar_images_settings, MainActivity.this.drawerLayout, false);
                    MainActivity.this.drawerLayout.addView(MainActivity.this.rightMenu);
                    MainActivity.this.currentScreen = 5;
                    MainActivity.this.rightMenu.setupWithDrawer(MainActivity.this.drawerLayout);
                    MainActivity.this.showScreen(5);
                } else if (selectedItemId == 6) {
                    // -1 instead of 6 so the options menu shows the default disabled items.
                    MainActivity.this.currentScreen = -1;
                    MainActivity.this.drawerLayout.removeView(MainActivity.this.rightMenu);
                    MainActivity.this.showScreen(6);
                } else if (selectedItemId == 8) {
                    if (MainActivity.this.currentScreen == 8) {
                        MainActivity.this.showScreen(8);
                        return;
                    }
                    MainActivity.this.drawerLayout.removeView(MainActivity.this.rightMenu);
                    rightMenu = (DrawerNavigationView) MainActivity.this.getLayoutInflater().inflate(R.layout.right_menu_snow_thickness, MainActivity.this.drawerLayout, false);
                    MainActivity.this.drawerLayout.addView(MainActivity.this.rightMenu);
                    MainActivity.this.currentScreen = 8;
                    MainActivity.this.rightMenu.setupWithDrawer(MainActivity.this.drawerLayout);
                    MainActivity.this.showScreen(8);
                } else if (selectedItemId == 9) {
                    MainActivity.this.currentScreen = 9;
                    drawerLayout.removeView(MainActivity.this.rightMenu);
                    MainActivity.this.showScreen(9);
                } else if (selectedItemId == 7) {
                    if (MainActivity.this.currentScreen == 7) {
                        MainActivity.this.showScreen(7);
                        return;
                    }
                    drawerLayout.removeView(MainActivity.this.rightMenu);
                    rightMenu = (DrawerNavigationView) MainActivity.this.getLayoutInflater().inflate(R.layout.right_menu_sea_temperatures, MainActivity.this.drawerLayout, false);
                    MainActivity.this.drawerLayout.addView(MainActivity.this.rightMenu);
                    MainActivity.this.currentScreen = 7;
                    MainActivity.this.rightMenu.setupWithDrawer(MainActivity.this.drawerLayout);
                    MainActivity.this.showScreen(7);
                } else if (selectedItemId == 10) {
                    // Opens a separate activity with a fade, so the drawer is closed here because
                    // showScreen is not called.
                    MainActivity.this.drawerLayout.closeDrawer(Gravity.START);
                    MainActivity.this.startActivity(new Intent(MainActivity.this, FullScreenTvActivity.class));
                    MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else if (selectedItemId == 13) {
                    MainActivity.this.currentScreen = 13;
                    drawerLayout.removeView(MainActivity.this.rightMenu);
                    MainActivity.this.showScreen(13);
                } else if (selectedItemId == 14) {
                    MainActivity.this.currentScreen = 14;
                    drawerLayout.removeView(MainActivity.this.rightMenu);
                    MainActivity.this.showScreen(14);
                } else if (selectedItemId == 12) {
                    MainActivity.this.currentScreen = 12;
                    drawerLayout.removeView(MainActivity.this.rightMenu);
                    MainActivity.this.showScreen(12);
                } else if (selectedItemId == 15) {
                    MainActivity.this.currentScreen = -1;
                    drawerLayout.removeView(MainActivity.this.rightMenu);
                    MainActivity.this.showScreen(15);
                } else if (selectedItemId == 11) {
                    MainActivity.this.drawerLayout.closeDrawer(Gravity.START);
                    // The radio URL was stored by the app settings response in onCreate.
                    RadioPlayerHelper.startRadio(MainActivity.this, MainActivity.this.prefs.getRadioUrl(), MainActivity.this.slidingPanel);
                } else if (selectedItemId == 16) {
                    MainActivity.this.drawerLayout.closeDrawer(Gravity.START);
                    MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
                }
            }
        });
        leftMenu.findViewById(R.id.mgm_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent mgmIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.weather-agency.example"));
                MainActivity.this.startActivity(mgmIntent);
            }
        });
        leftMenu.findViewById(R.id.csb_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent csbIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.ministry.example"));
                MainActivity.this.startActivity(csbIntent);
            }
        });
        // Must exist before loadLeftMenu and showScreen below, which read menu preferences and
        // saved locations from it.
        this.prefs = new AppPreferences(getApplicationContext());
        // Refreshes the saved locations on a background thread and writes them back when done.
        new LocationSyncTask().execute(new Context[0]);
        NotificationUtil.refreshNotification(this);
        loadLeftMenu();
        // A normal launch starts on the weather screen with its right menu. A notification launch
        // opens the alert screens instead, with no right drawer.
        if (this.showDefaultLocation) {
            this.rightMenu = (RightMenuWeatherLocation) getLayoutInflater().inflate(R.layout.right_menu, this.drawerLayout, false);
            try {
                ViewGroup.LayoutParams rightMenuDefaultParams = this.rightMenu.getLayoutParams();
                double screenWidth = getResources().getDisplayMetrics().widthPixels;
                rightMenuDefaultParams.width = (int) (screenWidth * 0.85d);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.drawerLayout.addView(this.rightMenu);
            this.rightMenu.setupWithDrawer(this.drawerLayout);
            ((RightMenuWeatherLocation) this.rightMenu).loadLocations();
            this.currentScreen = 0;
            showScreen(0);
        } else {
            // Screen 14 needs both a city and a color. For example alertNo alone gives 13, while a
            // meteo alarm number with city and color gives 14.
            this.currentScreen = (this.pendingCity == null || this.pendingColor == null) ? 13 : 14;
            showScreen(this.currentScreen);
        }
        WeatherService service = ApiClient.getService(getApplicationContext());
        // An empty or missing alert list clears the flag that records a newly received
        // notification. A failure leaves it unchanged.
        service.getAlerts()
                .enqueue(new Callback<ResourceList>() {
                    @Override
                    public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                        try {
                            ResourceList alerts = response.body();
                            if (alerts == null || alerts.size() == 0) {
                                MainActivity.this.prefs.setNotificationNewReceived(false);
                            }
                        } catch (Exception ex) {
                            ErrorLogger.logException(ex);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResourceList> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
        // Each setting is copied only when its key is present, so keys the server leaves out keep
        // their stored values. A null or empty body stores nothing.
        service.getAppSettings()
                .enqueue(new Callback<Resource>() {
                    @Override
                    public void onResponse(Call<Resource> call, Response<Resource> response) {
                        try {
                            Resource appSettings = response.body();
                            if (appSettings != null && appSettings.size() != 0) {
                                MainActivity.this.prefs.setRadioUrl("https://radio-stream.example:6227/stream");
                                if (appSettings.containsKey("tvURL")) {
                                    // Most values are cast to String, and a value of another type
                                    // throws ClassCastException, which the catch below logs. The
                                    // two coordinate entries are passed on without a cast.
                                    MainActivity.this.prefs.setTvUrl((String) appSettings.get("tvURL"));
                                }
                                if (appSettings.containsKey("radarURLFormat")) {
                                    MainActivity.this.prefs.setRadarUrl((String) appSettings.get("radarURLFormat"));
                                }
                                if (appSettings.containsKey("radarZamanUrlFormat")) {
                                    MainActivity.this.prefs.setRadarTimeUrl((String) appSettings.get("radarZamanUrlFormat"));
                                }
                                if (appSettings.containsKey("agriculturalFrostURLFormat")) {
                                    MainActivity.this.prefs.setAgriculturalFrostUrl((String) appSettings.get("agriculturalFrostURLFormat"));
                                }
                                if (appSettings.containsKey("uyduURLMobileFormat")) {
                                    MainActivity.this.prefs.setUyduMobileUrl((String) appSettings.get("uyduURLMobileFormat"));
                                }
                                if (appSettings.containsKey("uyduZamanUrlFormat")) {
                                    MainActivity.this.prefs.setUyduTimeUrl((String) appSettings.get("uyduZamanUrlFormat"));
                                }
                                if (appSettings.containsKey("radarCoordinates")) {
                                    MainActivity.this.prefs.setRadarCoordinates(appSettings.get("radarCoordinates"));
                                }
                                if (appSettings.containsKey("uyduCoordinates")) {
                                    MainActivity.this.prefs.setUyduCoordinates(appSettings.get("uyduCoordinates"));
                                }
                                if (appSettings.containsKey("timezone")) {
                                    MainActivity.this.prefs.setTimezone((String) appSettings.get("timezone"));
                                }
                            }
                        } catch (Exception ex) {
                            ErrorLogger.logException(ex);
                        }
                    }

                    @Override
                    public void onFailure(Call<Resource> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
        // Registered for the activity's whole lifetime and unregistered in onDestroy, unlike the
        // connectivity receiver.
        this.providersReceiver = new ProvidersChangedReceiver();
        registerReceiver(this.providersReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    /**
     * Item 0 of the inflated menu is the left action and item 1 the right one. This runs again on
     * every invalidateOptionsMenu, so each case sets the icon, title and enabled state it needs.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        this.rightMenuItem = menu.getItem(1);
        this.leftMenuItem = menu.getItem(0);
        switch (this.currentScreen) {
            case 0:
                // The location list is not reloaded while the right drawer is open, so a list the
                // user is looking at is not rebuilt under them.
                if (!this.drawerLayout.isDrawerOpen(Gravity.END)) {
                    ((RightMenuWeatherLocation) this.rightMenu).loadLocations();
                }
                this.rightMenuItem.setTitle(getResources().getString(R.string.cntdes_open_add_location));
                // Starts from the inactive icons, then switches to active when the checks below
                // allow it.
                showInactiveLocationIcons();
                this.rightMenuItem.setEnabled(true);
                this.leftMenuItem.setEnabled(false);
                ArrayList locations = this.prefs.getLocations();
                // Offline, the active icon needs a position inside the borders or at least one
                // saved location. Online, it needs a saved location. For example, offline with
                // none saved but inBorders true shows the active icon.
                if (!this.networkAvailable) {
                    if (this.inBorders || (locations != null && locations.size() > 0)) {
                        showActiveLocationIcons();
                        break;
                    }
                } else if (locations != null && locations.size() > 0) {
                    showActiveLocationIcons();
                    break;
                }
                showInactiveLocationIcons();
                break;
            case 1:
                this.leftMenuItem.setEnabled(false);
                this.rightMenuItem.setEnabled(true);
                // Uses the icon updateRadarIcon chose last.
                this.rightMenuItem.setIcon(this.radarAlternateView ? this.pictureIcon : this.listViewIcon);
                this.leftMenuItem.setIcon(this.emptyIcon);
                break;
            case 2:
                this.rightMenuItem.setTitle(getResources().getString(R.string.cntdes_satellite_image_settings));
                this.leftMenuItem.setEnabled(true);
                this.rightMenuItem.setEnabled(true);
                this.rightMenuItem.setIcon(this.satelliteImagesIcon);
                this.leftMenuItem.setIcon(this.questionMarkIcon);
                break;
            case 3:
                this.rightMenuItem.setTitle(getResources().getString(R.string.cntdes_radar_image_settings));
                this.leftMenuItem.setEnabled(true);
                this.leftMenuItem.setIcon(this.questionMarkIcon);
                this.rightMenuItem.setEnabled(true);
                this.rightMenuItem.setIcon(this.radarImagesIcon);
                ((RightMenuRadarSettings) this.rightMenu).checkSelectedLocation();
                break;
            case 7:
                this.rightMenuItem.setTitle(getResources().getString(R.string.cntdes_search_sea));
                if (!this.drawerLayout.isDrawerOpen(Gravity.END)) {
                    ((RightMenuSeaTemperatures) this.rightMenu).loadSeaLocations();
                }
                this.rightMenuItem.setEnabled(true);
                this.rightMenuItem.setIcon(this.searchIcon);
                this.leftMenuItem.setEnabled(false);
                this.leftMenuItem.setIcon(this.emptyIcon);
                break;
            case 8:
                this.rightMenuItem.setTitle(getResources().getString(R.string.cntdes_search_snow));
                if (!this.drawerLayout.isDrawerOpen(Gravity.END)) {
                    ((RightMenuSnowThickness) this.rightMenu).loadSnowLocations(this.snowLegendMode);
                }
                this.rightMenuItem.setEnabled(true);
                this.leftMenuItem.setEnabled(true);
                // The left item shows the legend the next tap switches to: skiing while the flag
                // is false, snow thickness while it is true.
                BitmapDrawable legendIcon = this.skiingIcon;
                if (this.snowLegendMode) {
                    legendIcon = this.snowThicknessIcon;
                }
                this.leftMenuItem.setIcon(legendIcon);
                this.rightMenuItem.setIcon(this.searchIcon);
                break;
            case 12:
                this.rightMenuItem.setTitle(getResources().getString(R.string.cntdes_camera));
                this.rightMenuItem.setEnabled(true);
                this.leftMenuItem.setEnabled(false);
                this.leftMenuItem.setIcon(this.emptyIcon);
                this.rightMenuItem.setIcon(this.cameraOnIcon);
                // Every rebuild of the menu puts the flag back to camera mode along with the icon.
                this.isCameraMode = true;
                break;
            case 14:
                this.rightMenuItem.setTitle(getResources().getString(R.string.cntdes_color_code));
                this.leftMenuItem.setEnabled(false);
                this.leftMenuItem.setIcon(this.emptyIcon);
                this.rightMenuItem.setEnabled(true);
                this.rightMenuItem.setIcon(this.questionMarkIcon);
                break;
            // Covers screens 5, 6, 9, 13, 15 and 17 (the last three as 13, -1 and 17), where
            // neither toolbar item has an action.
            default:
                this.rightMenuItem.setEnabled(false);
                this.leftMenuItem.setEnabled(false);
                this.leftMenuItem.setIcon(this.emptyIcon);
                this.rightMenuItem.setIcon(this.emptyIcon);
                break;
        }
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        try {
            // A failure while hiding the player is logged so the receiver is still unregistered.
            RadioPlayerHelper.hideRadioPlayer(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.providersReceiver != null) {
            unregisterReceiver(this.providersReceiver);
        }
    }

    /**
     * Only records the new intent. onResume, which runs after it, reads the alert extras and opens
     * the matching screen.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.newIntentReceived = true;
        setIntent(intent);
    }

    /**
     * The left item carries action_legend and the right item action_openRight. Both return true
     * for themselves, and other ids, including home, go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_legend) {
            Intent legendIntent;
            // Exact class comparison, so only a right menu of exactly that class toggles the snow
            // legend mode. The broadcast below goes out on every screen.
            if (this.rightMenu.getClass() == RightMenuSnowThickness.class) {
                this.snowLegendMode = !this.snowLegendMode;
                BitmapDrawable legendIcon = this.skiingIcon;
                if (this.snowLegendMode) {
                    legendIcon = this.snowThicknessIcon;
                }
                item.setIcon(legendIcon);
            }
            legendIntent = new Intent("tr.com.beldelin.meteoroloji.LEGEND_ACTION");
            sendBroadcast(legendIntent);
        } else if (id == R.id.action_openRight) {
            Intent intent;
            // On these four screens the right item is an action, not a drawer opener: share
            // toggles the camera, 13 shares the alert, and 1 and 14 show their legend.
            if (this.currentScreen == 12 || this.currentScreen == 13 || this.currentScreen == 14 || this.currentScreen == 1) {
                if (this.currentScreen == 12) {
                    // Below API 23 (M) camera access is granted at install, so the toggle runs
                    // directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        toggleShareMethod();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 1001);
                    }
                } else {
                    if (this.currentScreen == 1) {
                        intent = new Intent("tr.com.beldelin.meteoroloji.LEGEND_ACTION");
                    } else if (this.currentScreen == 14) {
                        intent = new Intent("tr.com.beldelin.meteoroloji.LEGEND_ACTION");
                    } else {
                        intent = new Intent("tr.com.beldelin.meteoroloji.ALERT_SHARE");
                    }
                    sendBroadcast(intent);
                }
            } else if (this.currentScreen == 0 || NetworkUtils.isOnline(this)) {
                this.drawerLayout.openDrawer(Gravity.END);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume. The field is cleared so the next resume
        // registers a new instance.
        unregisterReceiver(this.connectivityReceiver);
        this.connectivityReceiver = null;
        stopLocationUpdates();
    }

    /**
     * Request codes are chosen by the app and must match the requests: 1000 is fine location, 1001
     * is camera.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty grant arrays, as when the request is interrupted, count as a denial.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            }
        } else if (requestCode == 1001) {
            Intent intent;
            // The switch to screenshot mode happens only for a grant that arrives while the share
            // screen is still in camera mode. Every other outcome goes to the dialog check.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || this.currentScreen != 12 || !this.isCameraMode) {
                // When no rationale should be shown, the system will not prompt again, so the
                // dialog sends the user to the app's settings page instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.camera_access_denied));
                    builder.setMessage(getResources().getString(R.string.enable_access_camera));
                    builder.setPositiveButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent appSettingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            appSettingsIntent.addCategory("android.intent.category.DEFAULT");
                            // The package: URI makes the details screen open for this app.
                            appSettingsIntent.setData(Uri.parse("package:" + MainActivity.this.getPackageName()));
                            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            MainActivity.this.startActivity(appSettingsIntent);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    builder.show();
                }
            } else {
                // Same effect as toggleShareMethod from camera mode, without changing the item's
                // title.
                isCameraMode = false;
                rightMenuItem.setIcon(screenshotOnIcon);
                intent = new Intent("tr.com.beldelin.meteoroloji.SWITCH_SHARE_METHOD");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * At most one permission request is made per resume: notifications first, once ever through
     * preferences, then background location, once ever, then fine location, once per instance.
     * Location updates start only on a resume that requests none of these.
     */
    protected void onResume() {
        super.onResume();
        this.connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        registerReceiver(this.connectivityReceiver, new IntentFilter("tr.com.beldelin.meteoroloji.SERVICE_CHANGED"));
        // Replaces any helper left from before. canShowGpsToast is lowered so an out-of-border fix
        // can toast again.
        this.locationHelper = new LocationHelper(this);
        this.canShowGpsToast = false;
        if (!hasNotificationPermission() && !this.prefs.isNotificationPermissionAsked()) {
            requestNotificationPermission();
            this.prefs.setNotificationPermissionAsked(true);
        } else if (this.locationHelper.hasLocationPermission() || this.locationPermissionAsked) {
            // Background location is asked for only after fine location is granted, and only once
            // across launches.
            if (this.locationHelper.hasLocationPermission() && !this.locationHelper.hasBackgroundLocationPermission() && !this.prefs.isBackgroundPermissionAsked()) {
                requestBackgroundLocationPermission();
                this.prefs.setBackgroundPermissionAsked(true);
            } else {
                startLocationUpdates();
            }
        } else {
            requestFineLocationPermission();
            this.locationPermissionAsked = true;
        }
        // Handles alert extras from onNewIntent the same way onCreate does for launch extras,
        // removing the right drawer because screens 13 and 14 have none. If both extras are
        // present, screen 14 is shown last.
        if (this.newIntentReceived) {
            if (getIntent().getStringExtra("alertNo") != null) {
                this.pendingAlertNo = getIntent().getStringExtra("alertNo");
                getIntent().removeExtra("alertNo");
                this.drawerLayout.removeView(this.rightMenu);
                this.currentScreen = 13;
                showScreen(13);
            }
            String meteoAlarmNo = getIntent().getStringExtra("meteoAlarmNo");
            if (meteoAlarmNo != null) {
                this.pendingAlertNo = meteoAlarmNo;
                this.pendingCity = getIntent().getStringExtra("city");
                this.pendingColor = getIntent().getStringExtra("color");
                getIntent().removeExtra("meteoAlarmNo");
                getIntent().removeExtra("city");
                getIntent().removeExtra("color");
                this.drawerLayout.removeView(this.rightMenu);
                this.currentScreen = 14;
                showScreen(14);
            }
            this.newIntentReceived = false;
            // Rebuilds the options menu for the screen just switched to.
            invalidateOptionsMenu();
        }
        // -2 marks an absent extra, and only ids of 0 or more select a location. The match stores
        // its position in the saved list, not the id. For saved ids [5, 9] and an extra of 9 the
        // current location becomes index 1. The extra is removed so the next resume does not
        // repeat this.
        int locationId = getIntent().getIntExtra("location", -2);
        getIntent().removeExtra("location");
        if (locationId > -1) {
            int index = 0;
            Iterator it = this.prefs.getLocations().iterator();
            while (it.hasNext()) {
                if (((WeatherLocation) it.next()).merkezId == locationId) {
                    this.prefs.setCurrentLocation(index);
                    sendBroadcast(new Intent("tr.com.beldelin.meteoroloji.SAVE_LOCATION"));
                    // Stops at the first match, so with duplicate ids the earliest saved entry
                    // wins.
                    return;
                }
                index++;
            }
        }
    }

    public class ConnectivityReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Intent updateLocationIntent;
            // SERVICE_CHANGED comes from ProvidersChangedReceiver. With location on, updates
            // restart. With it off, updates stop, the stored position is cleared, and listeners
            // are told through LOCATION_CHANGED.
            if (action != null && action.equalsIgnoreCase("tr.com.beldelin.meteoroloji.SERVICE_CHANGED")) {
                if (MainActivity.this.locationHelper == null) {
                    MainActivity.this.locationHelper = new LocationHelper(MainActivity.this);
                }
                if (MainActivity.this.locationHelper.isLocationEnabled()) {
                    MainActivity.this.startLocationUpdates();
                    return;
                }
                MainActivity.this.stopLocationUpdates();
                Log.d("LocationChanged", "Location services are closed");
                ((MeteorologyApplication) MainActivity.this.getApplication()).clearLocation();
                updateLocationIntent = new Intent("tr.com.beldelin.meteoroloji.LOCATION_CHANGED");
                MainActivity.this.sendBroadcast(updateLocationIntent);
                if (MainActivity.this.currentScreen == 0) {
                    ArrayList locations = MainActivity.this.prefs.getLocations();
                    if (locations == null || locations.size() <= 0) {
                        MainActivity.this.showInactiveLocationIcons();
                    } else {
                        MainActivity.this.showActiveLocationIcons();
                    }
                }
            } else if (action != null && action.equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (MainActivity.this.currentScreen == 0) {
                    ArrayList locations = MainActivity.this.prefs.getLocations();
                    if (NetworkUtils.isOnline(MainActivity.this.getApplicationContext())) {
                        if (!MainActivity.this.inBorders && (locations == null || locations.size() <= 0)) {
                            MainActivity.this.showInactiveLocationIcons();
                        } else {
                            MainActivity.this.showActiveLocationIcons();
                        }
                    } else {
                        MainActivity.this.networkAvailable = false;
                    }
                }
                // On any screen, losing the network closes an open right drawer.
                if (!NetworkUtils.isOnline(MainActivity.this.getApplicationContext()) && MainActivity.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                    MainActivity.this.drawerLayout.closeDrawer(Gravity.END);
                }
            }
        }
    }

    /**
     * Turns a change of the location providers into SERVICE_CHANGED, which ConnectivityReceiver
     * and the radar screen act on.
     */
    class ProvidersChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.sendBroadcast(new Intent("tr.com.beldelin.meteoroloji.SERVICE_CHANGED"));
        }
    }

    /**
     * Queries the service for each saved location and saves the refreshed list, keeping the stored
     * entry when every attempt fails. Position and count are preserved, so the current-location
     * index stays valid.
     */
    class LocationSyncTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... contexts) {
            ArrayList existingLocations = prefs.getLocations();
            WeatherLocationList updatedLocations = new WeatherLocationList();
            // With nothing saved it iterates an empty list and writes an empty list back.
            if (existingLocations == null) {
                existingLocations = updatedLocations;
            }
            Iterator it = existingLocations.iterator();
            while (it.hasNext()) {
                WeatherLocation location = (WeatherLocation) it.next();
                WeatherLocation freshLocation = null;
                int attempts = 0;
                // Up to three attempts per location; falls back to the stored one
                while (freshLocation == null && attempts < 3) {
                    freshLocation = fetchWeatherLocation(location);
                    attempts++;
                }
                if (freshLocation == null) {
                    freshLocation = location;
                }
                // Keeps the stored value of this field over the one from the fetch, including when
                // the fetch succeeded.
                freshLocation.ilce = location.ilce;
                updatedLocations.add(freshLocation);
            }
            // Written once after the loop, so a failure on one location does not drop the others.
            prefs.setLocations(updatedLocations);
            return null;
        }

        /**
         * Synchronous execute is allowed here because it runs on the task's background thread.
         * Returns null for an exception, an unsuccessful response or an empty result, which makes
         * the caller retry. Only the first result is used.
         */
        private WeatherLocation fetchWeatherLocation(WeatherLocation location) {
            try {
                Response<ResourceList> response = ApiClient.getService(getApplicationContext())
                        .searchLocations(null, 1, location.merkezId).execute();
                if (response.isSuccessful()) {
                    ResourceList results = response.body();
                    if (results != null && results.size() > 0) {
                        return WeatherLocation.createLocationFromResource(results.get(0));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Each fix is checked with GeoDateHelper.isInTurkey. Inside, the position is stored in the
     * application, and outside it is cleared. LOCATION_CHANGED is broadcast in both cases, and on
     * the weather screen the location icon is updated.
     */
    class GpsLocationCallback extends LocationCallback {
        GpsLocationCallback() {
        }

        @Override
        public void onLocationResult(LocationResult result) {
            Location location = null;
            Log.d("GpsTest", "Location Update Received");
            boolean inBorder = false;
            // A null result leaves location null and takes the same path as location services
            // being off at the end.
            if (result != null) {
                Location lastLocation = result.getLastLocation();
                double latitude = lastLocation.getLatitude();
                double longitude = lastLocation.getLongitude();
                inBorder = GeoDateHelper.isInTurkey(latitude, longitude);
                location = lastLocation;
            }
            if (location != null) {
                Log.d("GpsTest", "Location Found");
                // Lowering canShowGpsToast means the next out-of-border fix will show the toast
                // again.
                if (inBorder) {
                    MainActivity.this.canShowGpsToast = false;
                    MainActivity.this.inBorders = true;
                    ((MeteorologyApplication) MainActivity.this.getApplication()).setLocation(location.getLatitude(), location.getLongitude());
                    Intent locationChangedIntent = new Intent("tr.com.beldelin.meteoroloji.LOCATION_CHANGED");
                    MainActivity.this.sendBroadcast(locationChangedIntent);
                    // Icons are touched only on the weather screen, where they show location
                    // state.
                    if (MainActivity.this.currentScreen == 0) {
                        MainActivity.this.showActiveLocationIcons();
                        return;
                    }
                    return;
                }
                // The toast shows once, then the flag is raised so later out-of-border fixes stay
                // silent.
                if (!MainActivity.this.canShowGpsToast) {
                    Toast.makeText(MainActivity.this, R.string.toast_gps_open_not_in_borders, Toast.LENGTH_LONG).show();
                    MainActivity.this.canShowGpsToast = true;
                }
                MainActivity.this.inBorders = false;
                ((MeteorologyApplication) MainActivity.this.getApplication()).clearLocation();
                Intent locationChangedIntent = new Intent("tr.com.beldelin.meteoroloji.LOCATION_CHANGED");
                MainActivity.this.sendBroadcast(locationChangedIntent);
                if (MainActivity.this.currentScreen != 0) {
                    return;
                }
                // Off the borders, the weather screen still shows the active icon when there are
                // saved locations to display.
                ArrayList locations = MainActivity.this.prefs.getLocations();
                if (locations == null || locations.size() <= 0) {
                    MainActivity.this.showInactiveLocationIcons();
                    return;
                } else {
                    MainActivity.this.showActiveLocationIcons();
                    return;
                }
            }
            // Reached only for a null result: the stored position is cleared and listeners are
            // told, as when location services are turned off.
            Log.d("LocationChanged", "Location services are closed");
            MainActivity.this.inBorders = false;
            ((MeteorologyApplication) MainActivity.this.getApplication()).clearLocation();
            Intent locationChangedIntent = new Intent("tr.com.beldelin.meteoroloji.LOCATION_CHANGED");
            MainActivity.this.sendBroadcast(locationChangedIntent);
            if (MainActivity.this.currentScreen != 0) {
                return;
            }
            ArrayList locations = MainActivity.this.prefs.getLocations();
            if (locations == null || locations.size() <= 0) {
                MainActivity.this.showInactiveLocationIcons();
            } else {
                MainActivity.this.showActiveLocationIcons();
            }
        }
    }
}
