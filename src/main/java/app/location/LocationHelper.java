/*
 * Wraps the fused location provider from Google Play services to check location permissions and
 * provider state, and to start and stop location updates. Updates go either into a PendingIntent
 * or into a callback run on the calling thread's looper. One client reference is shared by all
 * methods. The remove methods clear it and the request methods rebuild it when null, so updates
 * can be requested again after a removal. At most one callback is tracked at a time.
 */
package app.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

public class LocationHelper {

    private final Context context;
    /**
     * Client used to request and remove location updates.
     */
    private com.google.android.gms.location.FusedLocationProviderClient fusedClient;

    /**
     * Callback for Location events.
     */
    private com.google.android.gms.location.LocationCallback callback;

    /**
     * The client is created here, but a remove call can clear it later, and the request methods
     * then build a new one.
     */
    public LocationHelper(Context context) {
        this.context = context;
        fusedClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Sets up the location request.
     */
    private LocationRequest createLocationRequest() {
        // Asks for a single high-accuracy fix. setNumUpdates(1) ends the request after the first
        // location, and the request expires after 15000 ms (15 s) if no fix arrives.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setNumUpdates(1);
        mLocationRequest.setExpirationDuration(15000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    /**
     * From API 30, both background and fine location must be granted. On API 23 to 29 only fine
     * location is checked. Below API 23 the result is true, since permissions are granted at
     * install. A null context gives false.
     */
    public boolean hasLocationPermission() {
        if (context == null)
            return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return androidx.core.content.ContextCompat.checkSelfPermission(context,
                    "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    /**
     * Background location is a permission of its own from API 29; below that fine location
     * covers it.
     */
    public boolean hasBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED;
        }
        return hasFineLocationPermission();
    }

    /**
     * Same checks as hasLocationPermission, without the background permission. A null context
     * gives false, and below API 23 the result is true.
     */
    public boolean hasFineLocationPermission() {
        if (context == null)
            return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } return true;
    }

    /**
     * Uses the single-fix request from createLocationRequest. The Context argument is only used to
     * rebuild the client after a remove call has cleared it. Returns false without requesting
     * anything when fine location is not granted.
     */
    public boolean requestPendingUpdates(Context c, PendingIntent pendingIntent) {
        if (hasFineLocationPermission()) {
            if (fusedClient == null)
                fusedClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(c);
            fusedClient.requestLocationUpdates(createLocationRequest(), pendingIntent);
            return true;
        }
        return false;
    }

    public boolean requestCallbackUpdates(com.google.android.gms.location.LocationCallback callback, LocationRequest request) {

        // A callback that is already registered is removed first, so only one callback gets
        // updates. This also clears fusedClient, which is rebuilt just below.
        if (this.callback != null)
            removeCallbackUpdates();

        if (hasFineLocationPermission()) {
            if (fusedClient == null)
                fusedClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);
            this.callback = callback;
            // Updates are delivered on the looper of the thread that calls this method. The
            // callback is stored so removeCallbackUpdates can find it.
            fusedClient.requestLocationUpdates(request, callback, Looper.myLooper());
            return true;
        }

        return false;
    }

    /**
     * Returns true only when fine location is granted and either the GPS or the network provider
     * is enabled. An exception from either provider query counts as that provider being disabled.
     */
    public boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // test for fine location permission
        if (!hasFineLocationPermission())
            return false;

        // check GPS location provider
        boolean enabled = false;
        try {
            enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        // check network location provider
        boolean networkLocationEnabled = false;
        try {
            networkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        return enabled || networkLocationEnabled;
    }

    /**
     * Does nothing unless a callback was registered through requestCallbackUpdates. Afterwards
     * both fields are null, so the next request builds a new client. Exceptions are printed and
     * swallowed.
     */
    public void removeCallbackUpdates() {
        // Remove location updates only when these variables are correctly set
        try {
            if (fusedClient != null && callback != null) {
                fusedClient.removeLocationUpdates(callback);
                callback = null;
                fusedClient = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removal is matched by PendingIntent, so pass one equal to the one given to
     * requestPendingUpdates. The client is created if needed and dropped afterwards. Failures are
     * printed, not thrown.
     */
    public void removePendingUpdates(PendingIntent pendingIntent) {
        try {
            if (fusedClient == null)
                fusedClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);
            fusedClient.removeLocationUpdates(pendingIntent);
            fusedClient = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
